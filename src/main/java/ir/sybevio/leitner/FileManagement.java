/*
 * Keeps one instance, built by init, that picks where app files go: the app's external files
 * folder when a test write there succeeds, otherwise the internal files folder. Sound files sit
 * under that root as root/deckId/cardId. getInstance returns null until init has run, and the
 * storage folders are static, so each init call replaces them.
 */
package ir.sybevio.leitner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class FileManagement {

    private static FileManagement ourInstance = null;
    private static final String packageName = "ir.sybevio.leitner";

    private Context mContext;
    private volatile static File internalStorage;
    private volatile static File externalStorage;

    public static FileManagement getInstance() {
        return ourInstance;
    }

    private FileManagement(Context context) {
        mContext = context;
        setStorage();
    }

    public static void init(Context context){
        ourInstance=new FileManagement(context);
    }

    /**
     * External is preferred whenever setStorage left it non-null.
     */
    public File getWritableFile(){
        return (externalStorage!=null)?
                externalStorage
                :
                internalStorage;
    }

    private void setStorage(){
        internalStorage = _getInternal();
        externalStorage = (mContext.getExternalFilesDir(null)) ;


        // verify that external storage is actually writable
        if (null!=externalStorage) {
            try {
                // A small dummy file proves the folder is writable; any failure sets external to
                // null, so getWritableFile falls back to internal. The test file is left in place.
                File dummy = new File(externalStorage, "dummy.test");
                try (FileOutputStream outputStream = new FileOutputStream(dummy)) {
                    outputStream.write("123".getBytes());
                }
            } catch (Exception e) {
                externalStorage = null;
                e.printStackTrace();
            }
        }

        Log.v("AppBase","internal : "+(null!=internalStorage?internalStorage.getAbsolutePath():""));
        Log.v("AppBase","external : "+(null!=externalStorage?externalStorage.getAbsolutePath():""));
    }

    private File _getInternal(){
        File result = null;
        // getFilesDir is tried up to ten times; if every try returns null, the path is built from
        // dataDir, and a fixed path built from packageName is the last resort.
        for (int i=0;i<10;i++) {
            result = mContext.getFilesDir();
            if (result != null)
                return result;
        }

        try {
            ApplicationInfo ai = mContext.getApplicationInfo();
            result = new File(ai.dataDir, "files");
            result.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
            result = new File("/data/data/" + packageName + "/files");
        }

        return result;
    }

    public File getRootFolderForSound(int deckid) {
        String id = String.valueOf(deckid);
        File result = new File(getWritableFile(), id);
        // The result of mkdirs is not checked, so getSoundFile tests isDirectory itself; deck 3
        // maps to root/3.
        if (!result.isDirectory())
            result.mkdirs();

        return result;
    }

    public File getSoundFile(int deckid, int id) {

        File dir = getInstance().getRootFolderForSound(deckid);
        return (dir.isDirectory())?
                new File(dir , String.valueOf(id))
                :
                null;
    }

    public static String join(String str1 , String str2){
        boolean cnd1 = false;
        boolean cnd2 = false;

        // A separator is added only when neither side has one at the joint: with / as separator,
        // join("a/","b") and join("a","b") both give a/b, while join("a/","/b") gives a//b because
        // str2 is checked only when str1 has no trailing separator.
        if (str1.length()>0 && str1.charAt(str1.length()-1)==File.separatorChar) cnd1 = true;
        if (!cnd1){
            if (str2.length()>0 && str2.charAt(0)==File.separatorChar) cnd2 = true;
        }

        return (cnd1 || cnd2)?
                str1 + str2
                :
                str1 + File.separatorChar + str2
        ;
    }

}
