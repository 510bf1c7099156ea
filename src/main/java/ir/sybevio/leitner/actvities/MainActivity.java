/*
 * Shows the app's home screen, with the list of decks and their due-card counts, and hosts the
 * settings, backup and restore, and deck-creation dialogs. Each refresh opens the database, gives
 * every deck a study count and rebinds the list adapter. The static helpers combine the cards due
 * for review with new cards released from the Taaligh level (TALIGH). That release is limited by a
 * daily quota times the days since the deck was last opened, and the count already added today is
 * held in Setting. The settings dialog writes each change to the Setting singleton at once, and
 * closing it recreates the activity so the new theme and font take effect.
 */
package ir.sybevio.leitner.actvities;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.folderselector.FileChooserDialog;
import com.afollestad.materialdialogs.folderselector.FolderChooserDialog;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import info.semsamot.actionbarrtlizer.ActionBarRtlizer;
import info.semsamot.actionbarrtlizer.RtlizeEverything;

import ir.sybevio.leitner.DBAdapter;
import ir.sybevio.leitner.R;
import ir.sybevio.leitner.alarm.AlarmManagerBroadcastReceiver;
import ir.sybevio.leitner.backup.BackupAndRestore;
import ir.sybevio.leitner.extra.Setting;
import ir.sybevio.leitner.extra.TimeFormatter;
import ir.sybevio.leitner.obj_adapter.Card;
import ir.sybevio.leitner.obj_adapter.Deck;
import ir.sybevio.leitner.obj_adapter.MainRcAdapter;

import java.io.File;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity implements the intro, checkbox, file and folder callbacks itself, so it passes
 * itself as the listener to the radio buttons, MaterialIntroView and both chooser dialogs.
 */
public class MainActivity extends AppCompatActivity implements MaterialIntroListener, CompoundButton.OnCheckedChangeListener, FileChooserDialog.FileCallback, FolderChooserDialog.FolderCallback {
    /**
     * One adapter shared by every method here; callers open it before queries and close it
     * afterwards, as rfrsh and AddDeck do.
     */
    DBAdapter db;
    RecyclerView rc;
    /**
     * Holds the most recently shown settings dialog so ThemeClick can find the colour swatches
     * inside it; ThemeClick relies on alertSetting having run first.
     */
    MaterialDialog md_setting;

    /**
     * Returns the number of cards to study now in a deck: earlier cards whose nextStudy time has
     * come, plus new cards. New cards are those that may still be released from Taaligh today plus
     * those already moved to EXIEDFROMTALIGH. The database must already be open, as it is inside
     * rfrsh.
     */
    public static int getAllNeedReedCard(DBAdapter db, Deck thisDeck) {
        // Candidate review cards for this deck, filtered by the deck_id column.
        List<Card> perCards = db.findOldCards("" + thisDeck.id, "deck_id", null);

        // Cards already let out of Taaligh (level -1) are to be studied now too.
        int newcardsCNT = Math.max(calculateNewExitFromTaaligh(db, thisDeck), 0)
                + db.findCardsSpcfLvl("" + thisDeck.id, "deck_id", null, Card.EXIEDFROMTALIGH).size();

        //pre cards
        int percardsCNT = 0;
        // A card counts as due when TimeFormatter reports that its nextStudy string has been
        // reached.
        for (Card c : perCards) {
            if (TimeFormatter.CompareStringDateWNow(c.nextStudy))
                percardsCNT++;
        }
        return (newcardsCNT + percardsCNT > 0) ? newcardsCNT + percardsCNT : 0;
    }

    /**
     * Moves the new cards allowed for this deck out of the Taaligh level into EXIEDFROMTALIGH,
     * then records how many of them belong to today. Nothing changes when the allowance is zero or
     * negative.
     */
    public static void ExitNewCard2TalighFromDB(DBAdapter db, Deck thisDeck) {
        int newStdCardCount = calculateNewExitFromTaaligh(db, thisDeck);
        if (newStdCardCount > 0) {
            String mode;
            // The newest-first setting sorts by ID ascending; any other setting lets the database
            // pick cards in random order.
            if (Setting.getInstance().getAddNewCardMode() == Setting.ADD_NEW_CARD_NEWEST_FIRST)
                mode = "ID ASC";
            else
                mode = " RANDOM() ";
            // Moves up to newStdCardCount cards of this deck from TALIGH to EXIEDFROMTALIGH in the
            // chosen order.
            db.updateCardsLvl(thisDeck.id, Card.TALIGH, Card.EXIEDFROMTALIGH, newStdCardCount, mode);

            // Every gap day except today is assumed to use a full daily quota. Whatever is left
            // over is added to today's count. For example, a 3-day gap with 10 per day and 30
            // cards moved gives 30 - 2*10 = 10 for today.
            int diffDay = getDifDays(thisDeck);
            if (diffDay == 0)
                diffDay = 0;
            else
                diffDay--;
            int numberOfEveryDayNewCard = Setting.getInstance().getNumberOfEveryDayNewCard();
            int todayAddCard = newStdCardCount - (diffDay * numberOfEveryDayNewCard);
            // This stored per-deck count is the value calculateNewExitFromTaaligh subtracts, so
            // raising it here lowers what later calls on the same day report.
            Setting.getInstance().setTodayAddedCard(thisDeck.id, Setting.getInstance().getTodayAddedCard(thisDeck.id) + todayAddCard);
        }
    }

    /**
     * Works out how many new cards may still leave Taaligh: the daily quota times the day gap,
     * capped by the cards actually in Taaligh, minus those already added today. For example, a
     * 2-day gap, 10 per day, 50 cards in Taaligh and 5 added today give min(50, 20) - 5 = 15.
     */
    private static int calculateNewExitFromTaaligh(DBAdapter db, Deck thisDeck) {
        int difDays = getDifDays(thisDeck);
        // A gap of 0, meaning the deck was opened today or never, still earns one day's quota.
        if (difDays == 0) difDays = 1;
        int todayAddCard = Setting.getInstance().getTodayAddedCard(thisDeck.id);
        // Number of this deck's cards still at the Taaligh level.
        int talighCount = db.getAllTalighDkCards(thisDeck.id);

        //مقدار های مورد نیاز کارت های تازه از کل کارت های در تاریخچه
        int MustStdCardCount = difDays * Setting.getInstance().getNumberOfEveryDayNewCard();
        // Same as min(talighCount, MustStdCardCount) - todayAddCard; the result can be negative,
        // and callers handle that.
        return ((talighCount > MustStdCardCount) ? MustStdCardCount : talighCount) - todayAddCard;
    }

    /**
     * Days since the deck's lastclick as TimeFormatter measures them. A deck never opened
     * (lastclick null) gives 0, and any gap above 3 is capped at 3, so a long absence releases at
     * most three days of new cards.
     */
    private static int getDifDays(Deck thisDeck) {
        int difDays = 0;
        if (thisDeck.lastclick != null)
            difDays = TimeFormatter.DaysBetweenStringDateWNow(thisDeck.lastclick);
        if (difDays > 3)
            difDays = 3;
        return difDays;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved theme is applied before setContentView so that the inflated views use it.
        super.setTheme(Setting.getInstance().getTheme());
        setContentView(R.layout.activity_main);
        // Creating the adapter does not open it; each use below opens and closes it explicitly.
        db = new DBAdapter(this);


        rc = findViewById(R.id.rc);
        rc.setLayoutManager(new LinearLayoutManager(this));


        // Must run before rfrsh so that on the first run the default deck is already in the list.
        initFrst();
        rfrsh();

        showHelp();
        // Re-registers or cancels both reminder alarms to match the stored settings each time the
        // screen is created.
        setAlarm();
    }

    /**
     * When Setting reports the first run, inserts a default deck with a preset title and a lastSee
     * text instead of a date.
     */
    private void initFrst() {

        if (Setting.getInstance().isFirst()) {
            Deck DefDk = new Deck();
            DefDk.title = "لغات (جعبه پیش فرض)";
            DefDk.lastSee = "نداشتید";
            db.open();
            db.insertDeck(DefDk);
            db.close();


        }
    }


    /**
     * Reloads every deck, fills in each deck's study count through getAllNeedReedCard while the
     * database is open, and swaps in a new adapter. Called from onCreate, onResume and after a
     * deck is saved.
     */
    private void rfrsh() {


        db.open();

        List<Deck> dks = db.getAllDecks();
        List<Card> cards = db.getAllCardsWithoutTalighs();

        // Drops cards whose nextStudy has not been reached; the index is stepped back after each
        // removal so the element that shifts into slot i is not skipped.
        for (int i = 0; i < cards.size(); i++) {

            Card thisCard = cards.get(i);
            if (!TimeFormatter.CompareStringDateWNow(thisCard.nextStudy)) {
                cards.remove(i);
                i--;
            }
        }
        for (int i = 0; i < dks.size(); i++) {
            Deck thisDks = dks.get(i);
            // The counts are computed while the database is still open, because getAllNeedReedCard
            // queries it.
            thisDks.stdCardCnd = getAllNeedReedCard(db, thisDks);
        }
        db.close();


        MainRcAdapter Adapter = new MainRcAdapter(this, dks);


        rc.setAdapter(Adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs again whenever the activity comes back into view, so counts change after cards are
        // studied or added elsewhere. On first launch this follows the call in onCreate.
        rfrsh();
    }
    //region Init

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context with Calligraphy lets the custom fonts apply to the views of this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    //endregion

    //region Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // Mirrors the action bar and its home view into right-to-left layout before the menu is
        // inflated.
        ActionBarRtlizer rtlizer = new ActionBarRtlizer(this);

        ViewGroup actionBarView = rtlizer.getActionBarView();
        ViewGroup homeView = (ViewGroup) rtlizer.getHomeView();
        rtlizer.flipActionBarUpIconIfAvailable(homeView);

        RtlizeEverything.rtlize(actionBarView);
        RtlizeEverything.rtlize(homeView);

        getMenuInflater().inflate(R.menu.m_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.m_setting:
                alertSetting();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the settings dialog and connects every control to the Setting singleton, so each
     * change is saved at once. The dialog can be closed only through its button, and its dismiss
     * listener recreates the activity so theme and font changes take effect.
     */
    private void alertSetting() {


        md_setting = new MaterialDialog.Builder(this)
                .title("تنظیمات")
                .positiveText("بستن")
                .typeface("IRANSansMobile(FaNum).ttf", "IRANSansMobile(FaNum).ttf")
                .customView(R.layout.setting, true)
                .cancelable(false)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        recreate();
                    }
                })
                .show();


        // The bar's value is the font size minus 20; onProgressChanged passes it to setFontSize
        // and sizes the preview text with whatever that returns.
        SeekBar seekbar = (SeekBar) md_setting.findViewById(R.id.font_size);

        final TextView txt_size = (TextView) md_setting.findViewById(R.id.txt_size);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txt_size.setTextSize(Setting.getInstance().setFontSize(progress));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Set after the listener is attached, so the preview shows the stored size; for example, a
        // stored size of 24 puts the bar at 4.
        seekbar.setProgress(Setting.getInstance().getFontSize() - 20);


        RadioButton rd_rand = (RadioButton) md_setting.findViewById(R.id.rd_rand);
        RadioButton rd_ghad = (RadioButton) md_setting.findViewById(R.id.rd_ghad);
        RadioButton rd_newst = (RadioButton) md_setting.findViewById(R.id.rd_newst);

        RadioButton rd_newcard_frstnewst = (RadioButton) md_setting.findViewById(R.id.rd_newcard_frstnewst);
        RadioButton rd_newcard_rand = (RadioButton) md_setting.findViewById(R.id.rd_newcard_rand);

        RadioButton rd_seemode_frstnewst = (RadioButton) md_setting.findViewById(R.id.rd_seemode_frstnewst);
        RadioButton rd_seemode_rand = (RadioButton) md_setting.findViewById(R.id.rd_seemode_rand);


        // All seven radio buttons report to this activity's onCheckedChanged, which saves the
        // chosen mode.
        rd_rand.setOnCheckedChangeListener(this);
        rd_ghad.setOnCheckedChangeListener(this);
        rd_newst.setOnCheckedChangeListener(this);

        rd_newcard_frstnewst.setOnCheckedChangeListener(this);
        rd_newcard_rand.setOnCheckedChangeListener(this);

        rd_seemode_frstnewst.setOnCheckedChangeListener(this);
        rd_seemode_rand.setOnCheckedChangeListener(this);

        // Read modes map as 0 to rd_ghad, 1 to rd_rand and 2 to rd_newst, the same mapping
        // onCheckedChanged writes back. Any other value leaves all three unchecked.
        int rm = Setting.getInstance().getReadMode();
        if (rm == 0)
            rd_ghad.setChecked(true);
        else if (rm == 1)
            rd_rand.setChecked(true);
        else if (rm == 2)
            rd_newst.setChecked(true);


        int ancmm = Setting.getInstance().getAddNewCardMode();
        if (ancmm == Setting.ADD_NEW_CARD_NEWEST_FIRST)
            rd_newcard_frstnewst.setChecked(true);
        else if (ancmm == Setting.ADD_NEW_CARD_RANDOM)
            rd_newcard_rand.setChecked(true);


        int anpcmm = Setting.getInstance().getShowNew_PerCardsMode();
        if (anpcmm == Setting.SHOW_NEW_PER_CARD_NEWST_FIRST)
            rd_seemode_frstnewst.setChecked(true);
        else if (anpcmm == Setting.SHOW_NEW_PER_CARD_RANDOM)
            rd_seemode_rand.setChecked(true);

        TextView plus = (TextView) md_setting.findViewById(R.id.plus);
        TextView mines = (TextView) md_setting.findViewById(R.id.mines);
        final TextView numberofnewcard = (TextView) md_setting.findViewById(R.id.numberofnewcard);
        // The count shown is parsed back from this text on each plus or minus tap, so the field
        // and Setting stay in step.
        numberofnewcard.setText("" + Setting.getInstance().getNumberOfEveryDayNewCard());
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adad = Integer.parseInt(numberofnewcard.getText().toString());
                adad++;
                numberofnewcard.setText("" + adad);
                Setting.getInstance().setNumberOfEveryDayNewCard(adad);
            }
        });
        mines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adad = Integer.parseInt(numberofnewcard.getText().toString());
                adad--;
                // The daily new-card count never drops below 1; a tap at 1 changes nothing.
                if (adad > 0) {
                    numberofnewcard.setText("" + adad);
                    Setting.getInstance().setNumberOfEveryDayNewCard(adad);
                }
            }
        });

        CheckBox chk_alaram1 = (CheckBox) md_setting.findViewById(R.id.chk_alaram1);
        final CheckBox chk_alaram2 = (CheckBox) md_setting.findViewById(R.id.chk_alaram2);
        final Button btn_alarm1 = (Button) md_setting.findViewById(R.id.btn_alarm1);
        final Button btn_alarm2 = (Button) md_setting.findViewById(R.id.btn_alarm2);
        // Each alarm checkbox turns its time button on or off and saves whether that alarm is
        // active.
        chk_alaram1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                btn_alarm1.setEnabled(isChecked);
                Setting.getInstance().ActiveAlarm(isChecked, AlarmManagerBroadcastReceiver.AlaramCode1);

            }
        });
        chk_alaram2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                btn_alarm2.setEnabled(isChecked);
                Setting.getInstance().ActiveAlarm(isChecked, AlarmManagerBroadcastReceiver.AlaramCode2);
            }
        });

        // The listeners are attached first, so restoring the saved state also saves that same
        // value again and sets the button's enabled state.
        chk_alaram1.setChecked(Setting.getInstance().isActiveAlarm(AlarmManagerBroadcastReceiver.AlaramCode1));
        chk_alaram2.setChecked(Setting.getInstance().isActiveAlarm(AlarmManagerBroadcastReceiver.AlaramCode2));


        // Set directly as well, because setChecked calls the listener only when the checkbox state
        // actually changes.
        btn_alarm1.setEnabled(Setting.getInstance().isActiveAlarm(AlarmManagerBroadcastReceiver.AlaramCode1));
        btn_alarm2.setEnabled(Setting.getInstance().isActiveAlarm(AlarmManagerBroadcastReceiver.AlaramCode2));


        Button btn_backup = (Button) md_setting.findViewById(R.id.btn_backup);
        Button btn_restore = (Button) md_setting.findViewById(R.id.btn_restore);
        btn_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // On API 23 and later, a denied storage permission starts the request flow and
                // stops here; the user must tap Backup again once it is granted.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        requestStoragePermission();


                        return;
                    }
                }
                // Create a new instance of FolderChooserDialog


                new FolderChooserDialog.Builder(MainActivity.this)
                        .typeface("IRANSansMobile(FaNum).ttf", "IRANSansMobile(FaNum).ttf")
                        .cancelButton(R.string.alrt_cansel).chooseButton(R.string.alrt_slct)
                        .goUpLabel("عقب").show(MainActivity.this);

            }
        });
        btn_restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (Build.VERSION.SDK_INT >= 23) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        requestStoragePermission();


                        return;
                    }
                }
                // Offers only files ending in .dolphin; the selection reaches onFileSelection.
                new FileChooserDialog.Builder(MainActivity.this)
                        .typeface("IRANSansMobile(FaNum).ttf", "IRANSansMobile(FaNum).ttf")
                        .extensionsFilter(".dolphin")
                        .cancelButton(R.string.alrt_cansel)
                        .goUpLabel("عقب")
                        .show(MainActivity.this);
            }
        });
    }

    /**
     * Opens a 24-hour time picker preset to the stored time of the alarm that was tapped;
     * btn_alarm1 means alarm 1 and any other view means alarm 2. The chosen time is saved and
     * setAlarm then re-registers both alarms.
     */
    public void onAlarmBtnClick(final View view) {
        int nowH, nowM;
        if (view.getId() == R.id.btn_alarm1) {
            int[] clock = Setting.getInstance().getAlarm1();
            nowH = clock[0];
            nowM = clock[1];
        } else {
            int[] clock = Setting.getInstance().getAlarm2();
            nowH = clock[0];
            nowM = clock[1];
        }


        TimePickerDialog mTimePicker;
        // The listener checks the same view ID again, so the time is saved to the alarm whose
        // button opened the picker.
        mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                if (view.getId() == R.id.btn_alarm1)
                    Setting.getInstance().setAlarm1(selectedHour, selectedMinute);

                else
                    Setting.getInstance().setAlarm2(selectedHour, selectedMinute);

                setAlarm();
            }
        }, nowH, nowM, true);//24 hour time
        mTimePicker.setTitle("انتخاب زمان");


        mTimePicker.show();
    }

    @Override
    public void onFileSelection(@NonNull FileChooserDialog dialog, @NonNull File file) {
        // Restores the app data from the chosen backup file.
        new BackupAndRestore(this).Restore(file.getPath());
    }

    @Override
    public void onFileChooserDismissed(@NonNull FileChooserDialog dialog) {

    }

    @Override
    public void onFolderSelection(@NonNull FolderChooserDialog dialog, @NonNull File folder) {
        // Writes a backup into the chosen folder.
        new BackupAndRestore(this).Backup(folder.getPath());
    }

    @Override
    public void onFolderChooserDismissed(@NonNull FolderChooserDialog dialog) {

    }


    /**
     * Resets all four theme swatches to plain colour, then marks the tapped one with its
     * highlighted image and saves its theme. The view's tag decides the theme, and an unknown tag
     * only resets the swatches. The new theme shows after the dialog closes and the activity is
     * recreated.
     */
    public void ThemeClick(View view) {


        ImageView rd = (ImageView) md_setting.findViewById(R.id.s_red);
        ImageView app = (ImageView) md_setting.findViewById(R.id.s_app);
        ImageView blu = (ImageView) md_setting.findViewById(R.id.s_blue);
        ImageView grn = (ImageView) md_setting.findViewById(R.id.s_green);
        rd.setImageResource(R.color.red_error);
        app.setImageResource(R.color.colorPrimaryDark);
        blu.setImageResource(R.color.blue_normal);
        grn.setImageResource(R.color.holo_green_light);

        switch (view.getTag().toString().trim()) {
            case "red":
                Setting.getInstance().setTheme(R.style.RedTheme);
                ((ImageView) view).setImageResource(R.mipmap.rd_color);

                break;
            case "blue":
                Setting.getInstance().setTheme(R.style.BlueTheme);
                ((ImageView) view).setImageResource(R.mipmap.blue_color);

                break;
            case "green":
                Setting.getInstance().setTheme(R.style.GreenTheme);
                ((ImageView) view).setImageResource(R.mipmap.grn_color);

                break;
            case "asli":
                Setting.getInstance().setTheme(R.style.AppTheme);
                ((ImageView) view).setImageResource(R.mipmap.app_color);
                break;


        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking a radio button also unchecks its neighbour, which calls this again with false;
        // only the checked call saves anything.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.rd_ghad:
                    Setting.getInstance().setReadMode(0);
                    break;
                case R.id.rd_rand:
                    Setting.getInstance().setReadMode(1);
                    break;
                case R.id.rd_newst:
                    Setting.getInstance().setReadMode(2);
                    break;
                case R.id.rd_newcard_frstnewst:
                    Setting.getInstance().setAddNewCardMode(Setting.ADD_NEW_CARD_NEWEST_FIRST);
                    break;
                case R.id.rd_newcard_rand:
                    Setting.getInstance().setAddNewCardMode(Setting.ADD_NEW_CARD_RANDOM);
                    break;
                case R.id.rd_seemode_frstnewst:
                    Setting.getInstance().setShowNew_PerCardsMode(Setting.SHOW_NEW_PER_CARD_NEWST_FIRST);
                    break;
                case R.id.rd_seemode_rand:
                    Setting.getInstance().setShowNew_PerCardsMode(Setting.SHOW_NEW_PER_CARD_RANDOM);
                    break;


            }
        }
    }

    /**
     * Starts deck creation: no existing deck and no preset name.
     */
    public void AddDeck(final View view) {
        AddDeck(false, null);
    }

    /**
     * Asks for a deck name of 3 to 30 characters, then a colour, and saves the deck. When editing,
     * the name field starts with the current title and the same Deck object is updated.
     */
    public void AddDeck(boolean isEdit, Deck dk4Edit) {
        String DkName = null;
        final Deck deck;


        if (isEdit) {
            deck = dk4Edit;
            DkName = deck.title;
        } else {
            deck = new Deck();

        }


        new MaterialDialog.Builder(this)
                .title("افزودن جعبه جدید")
                .content("نام جعبه جدید خود را وارد کنید")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText("مرحله بعد")
                .neutralText("انصراف")
                .typeface("IRANSansMobile(FaNum).ttf", "IRANSansMobile(FaNum).ttf")
                .inputRange(3, 30)
                .input("نام جعبه", DkName, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // The title is written to the deck now, but nothing is stored until a
                        // colour is saved; cancelling the colour picker leaves the database
                        // unchanged.
                        deck.title = dialog.getInputEditText().getText().toString();

                        View view = dialog.getCurrentFocus();
                        // Hide the soft keyboard before showing the color picker
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        ColorPickerDialogBuilder
                                .with(MainActivity.this)
                                .setTitle("انتخاب رنگ")
                                .noSliders()
                                .setPositiveButton("ذخیره", new ColorPickerClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                        // The whole deck is saved only on this positive click,
                                        // with the database opened just for the write.
                                        deck.color = selectedColor;
                                        db.open();
                                        if (isEdit) {
                                            db.updateFullDeck(deck);
                                            rfrsh();
                                        } else {
                                            deck.lastSee = "نداشتید";
                                            // A new deck has no lastclick, so getDifDays gives 0
                                            // and the deck's first day still gets one quota of new
                                            // cards.
                                            deck.lastclick = null;
                                            db.insertDeck(deck);
                                        }


                                        db.close();
                                        // Rebuilds the list so the new or edited deck appears with
                                        // its colour.
                                        rfrsh();
                                    }
                                })
                                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                                .density(10)
                                .build()
                                .show();
                    }
                }).show();

    }

    public void Add1Card(View view) {
        Intent next = new Intent(this, AddCardActivity.class);
        startActivity(next);
        // Passing 0 for both animations switches screens without a transition.
        overridePendingTransition(0, 0);
    }

    private void showHelp() {
        // Points the help intro at the cntr view under usage ID "A10"; onUserClicked matches that
        // same ID.
        showIntro(findViewById(R.id.cntr), "A10", "برای مدیریت و ویرایش یک جعبه و کارتهای آن می بایست روی آن کلیک طولانی کنید. برای رفتن این پیغام روی نقطه بزنید.", Focus.MINIMUM);
    }

    @Override
    public void onUserClicked(String usageId) {
        // When the user dismisses the A10 intro, the cntr view it pointed at is hidden.
        if ("A10".equals(usageId))

            findViewById(R.id.cntr).setVisibility(View.GONE);
    }

    public void showIntro(View view, String id, String text, Focus focusitem) {
        // Shows an intro overlay on the given view after 200 ms, focused on the right, with fade
        // and dot animations. This activity receives the click callback, and tapping the target
        // does not click it.
        new MaterialIntroView.Builder(this)
                .enableDotAnimation(true)
                .setFocusGravity(FocusGravity.RIGHT)
                .setFocusType(focusitem)
                .setDelayMillis(200)
                .enableFadeAnimation(true)
                .setListener(this)
                .performClick(false)
                .setInfoText(text)
                .setTarget(view)
                .setUsageId(id) //THIS SHOULD BE UNIQUE ID
                .show();

    }

    /**
     * Brings both reminders in line with Setting: each alarm code is scheduled if active and
     * cancelled otherwise. Calling it more than once therefore leaves the same result.
     */
    public void setAlarm() {
        AlarmManagerBroadcastReceiver alarm = new AlarmManagerBroadcastReceiver();
        if (Setting.getInstance().isActiveAlarm(AlarmManagerBroadcastReceiver.AlaramCode1)) {
            alarm.setAlarm(AlarmManagerBroadcastReceiver.AlaramCode1, getBaseContext());
        } else
            alarm.cancelAlarm(AlarmManagerBroadcastReceiver.AlaramCode1, getBaseContext());

        if (Setting.getInstance().isActiveAlarm(AlarmManagerBroadcastReceiver.AlaramCode2)) {
            alarm.setAlarm(AlarmManagerBroadcastReceiver.AlaramCode2, getBaseContext());
        } else
            alarm.cancelAlarm(AlarmManagerBroadcastReceiver.AlaramCode2, getBaseContext());
    }

//endregion

    public void showdb(View view) {
    }

    /**
     * Request code sent with each storage permission request; onRequestPermissionsResult only
     * forwards the result to super.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 56455;

    /**
     * Requests write access to external storage if it has not been granted. When
     * shouldShowRequestPermissionRationale is false, the request is shown only after the user
     * accepts an explanation dialog; otherwise the system prompt opens straight away.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestStoragePermission() {
        int storagePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new MaterialDialog.Builder(this)
                        .title("نکته")
                        .typeface("IRANSansMobile(FaNum).ttf", "IRANSansMobile(FaNum).ttf")
                        .positiveColor(getResources().getColor(R.color.colorPrimary))
                        .content("برای ذخیره و بازگردانی پشتیبانی در حافظه باید اجازه بدید سپس مجدد اقدام نمایید")
                        .positiveText("باشه")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_CODE_ASK_PERMISSIONS);
                            }
                        })
                        .show();
                return;
            }
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_ASK_PERMISSIONS);
            return;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }


}
