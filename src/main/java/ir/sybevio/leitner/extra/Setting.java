/*
 * Keeps app settings in one private SharedPreferences file named by SETTINGS_NAME, behind a
 * process-wide singleton with typed getters and setters for font size, theme, reading and ordering
 * modes, the daily new-card count, two alarm times and per-alarm flags. getInstance builds the
 * instance from the application context when init was never called; init replaces any existing
 * instance. The preferences handle is resolved lazily and can stay null. In that case, getters
 * guarded by isSharedOk return their defaults and guarded setters do nothing. Daily added-card
 * counts are kept in separate preference files, one per deck id.
 */
package ir.sybevio.leitner.extra;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import ir.sybevio.inside.sharedlibs.AppBase;
import ir.sybevio.leitner.R;

import java.util.Calendar;

public class Setting {

    public static final String TYPEFACE_SANS_MOBILE = "IRANSansMobile(FaNum).ttf";
    public static final String TYPEFACE_DEFAULT = TYPEFACE_SANS_MOBILE;

    /**
     * These values are stored under AddNewCardMODE and ShowNew_PerCardsMode, and both keys default
     * to the newest-first value 0.
     */
    public static final int ADD_NEW_CARD_NEWEST_FIRST = 0;
    public static final int ADD_NEW_CARD_RANDOM = 1;
    public static final int SHOW_NEW_PER_CARD_NEWST_FIRST = 0;
    public static final int SHOW_NEW_PER_CARD_RANDOM = 1;

    private static Setting instance = null;
    private SharedPreferences shp;
    private Context context;


    private static final String SETTINGS_NAME="SETTING";
    public static void init(Context context){
        instance = new Setting(context);
    }
    public static Setting getInstance(){
        if(instance == null)
            instance = new Setting(AppBase.getAppContext());
        return  instance;
    }
    private Setting(Context c){
        context = c;
        this.shp = getSharedPref();
    }


    @Nullable
    public SharedPreferences getSharedPref() {
        // The context is looked up first from the stored context and then from the application
        // context. If both are null, shp stays null and a later call tries again.
        if(shp == null) {
            Context c = context;
            if (c == null)
                c = AppBase.getAppContext();

            if (c != null)
                shp = c.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        }
        return shp;
    }
    public boolean isSharedOk(){
        if(shp==null)
            shp = getSharedPref();

        return shp != null;
    }

    /**
     * The first call that finds preferences reads the default true and stores false, so every
     * later call returns false. Without preferences, it returns true on each call.
     */
    public boolean isFirst(){
        boolean ret = true;
        if(isSharedOk()){
            ret = shp.getBoolean("ISFRST",true);
            shp.edit().putBoolean("ISFRST",false).apply();
        }

        return ret;
    }

    public int  getFontSize(){
        return  isSharedOk() ?
                shp.getInt("FSIZE",25) : 25;
    }

    /**
     * The stored and returned value is offset by 20, so size 5 stores and returns 25. That is also
     * the default getFontSize gives when nothing is stored.
     */
    public int setFontSize(int size){
        int va = size+20;
        if(isSharedOk())
            shp.edit().putInt("FSIZE", va).apply();

        return va;
    }

    public int getTheme(){
        return  isSharedOk() ?
                shp.getInt("THEME", R.style.AppTheme) : R.style.AppTheme;
    }

    public void setTheme(int theme){
        if(isSharedOk())
            shp.edit().putInt("THEME", theme).apply();
    }

    public int getReadMode(){
        return  isSharedOk() ?
                shp.getInt("RMODE",1) : 1;
    }

    public void setReadMode(int Mode){
        if(isSharedOk())
            shp.edit().putInt("RMODE", Mode).apply();
    }

    public int getAddNewCardMode(){
        return  shp.getInt("AddNewCardMODE", ADD_NEW_CARD_NEWEST_FIRST);
    }
    public void setAddNewCardMode(int Mode){
        if(isSharedOk())
            shp.edit().putInt("AddNewCardMODE", Mode).apply();
    }
    public int getShowNew_PerCardsMode(){
        return  shp.getInt("ShowNew_PerCardsMode",SHOW_NEW_PER_CARD_NEWST_FIRST);
    }
    public void setShowNew_PerCardsMode(int Mode){
        if(isSharedOk())
            shp.edit().putInt("ShowNew_PerCardsMode", Mode).apply();
    }

    public int getNumberOfEveryDayNewCard(){

        return   shp.getInt("NUMBERNEWCARD",20);
    }

    public void setNumberOfEveryDayNewCard(int number){

        shp.edit().putInt("NUMBERNEWCARD",number).apply();
    }

    public void setAlarm1(int hour, int min){
        if(isSharedOk()){
            shp.edit().putInt("Alarm1:H", hour).putInt("Alarm1:M", min).apply();
        }
    }

    /**
     * Returns {hour, minute}. The defaults are 10:00 here and 22:00 in getAlarm2.
     */
    public int[] getAlarm1(){
        int[] clock = new int[2];
        clock[0] = shp.getInt("Alarm1:H", 10);
        clock[1] = shp.getInt("Alarm1:M", 0);
        return  clock;
    }

    public void setAlarm2(int hour, int min){
        if(isSharedOk()){
            shp.edit().putInt("Alarm2:H", hour).putInt("Alarm2:M", min).apply();
        }
    }

    public int[] getAlarm2(){
        int[] clock = new int[2];
        clock[0] = shp.getInt("Alarm2:H", 22);
        clock[1] = shp.getInt("Alarm2:M", 0);
        return  clock;
    }

    /**
     * The key is the alarm code appended, e.g. AlaramCode1 uses "Alarm:status100878".
     * isActiveAlarm treats a missing key as active.
     */
    public void ActiveAlarm(boolean active, int alarm){
        if(isSharedOk()){
            shp.edit().putBoolean("Alarm:status"+alarm, active).apply();
        }
    }

    public boolean isActiveAlarm(int alarm){
        return shp.getBoolean("Alarm:status"+alarm, true);
    }

    /**
     * The deck's whole preference file is cleared before writing, so at most one day's count is
     * kept per deck. The key is year-month-day from Calendar fields, and MONTH is zero-based, so
     * January is 0. Both writes use commit, so they finish before the method returns.
     */
    public void setTodayAddedCard(int dkid,int updatedCardCount){
        String today = Calendar.getInstance().get(Calendar.YEAR)+"-"+Calendar.getInstance().get(Calendar.MONTH)+
                "-"+Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        context.getSharedPreferences("adddCard:"+dkid, Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("adddCard:"+dkid, Context.MODE_PRIVATE).edit().putInt(today,updatedCardCount).commit();
    }

    /**
     * Builds the same day key as setTodayAddedCard, so a count saved on an earlier day is not
     * found and 0 is returned.
     */
    public int getTodayAddedCard(int dkid){
        String today = Calendar.getInstance().get(Calendar.YEAR)+"-"+Calendar.getInstance().get(Calendar.MONTH)+
                "-"+Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        return context.getSharedPreferences("adddCard:"+dkid,Context.MODE_PRIVATE).getInt(today,0);
    }

}
