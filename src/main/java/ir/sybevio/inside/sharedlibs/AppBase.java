/*
 * Process-wide holder for the application context, storage roots, UI handler and optional text
 * cache, plus helpers that start activities. init must run first: it initialises Realm, the icon
 * fonts and FileDownloader, records the launcher activity, its bundle and the handler, and picks
 * the storage roots. Path lookups then resolve relative paths against external storage when it is
 * usable, falling back to internal storage. launch and runOnUIThread post work through the stored
 * handler, and the intent helpers start activities through a context. A static block fills k and
 * iv once when the class loads.
 */
package ir.sybevio.inside.sharedlibs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.EntypoModule;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.joanzapata.iconify.fonts.IoniconsModule;
import com.joanzapata.iconify.fonts.MaterialCommunityModule;
import com.joanzapata.iconify.fonts.MaterialModule;
import com.liulishuo.filedownloader.FileDownloader;

import io.realm.Realm;

import ir.sybevio.inside.sharedlibs.connect.Activation;
import ir.sybevio.inside.sharedlibs.connect.EncImp;
import ir.sybevio.inside.sharedlibs.resources.FileUtils;
import ir.sybevio.inside.sharedlibs.resources.TextCache;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AppBase {

    /**
     * Restricts storageMode parameters to the two constants below. Because the annotation is kept
     * only in source, the check is done by lint, not at run time.
     */
    @IntDef({STORAGE_INTERNAL, STORAGE_EXTERNAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface StorageMode {
    }

    public final static int STORAGE_INTERNAL = 1;
    public final static int STORAGE_EXTERNAL = 2;

    /**
     * Only init sets this to true. initFromContentProvider runs its body whenever it is false and
     * leaves it false.
     */
    private static boolean initialized = false;

    /**
     * Volatile, so values written by init are seen by other threads, such as the background thread
     * that runs initTask.
     */
    private static volatile Context context = null;
    private static Class<?> launcherActivity;
    private static Bundle launcherBundle;
    private static volatile Handler handler;
    private static volatile File internalStorage;
    private static volatile File externalStorage;
    private static String packageName;
    private static TextCache textCache;

    private final static char[] my_iv = new char[]{'I', 'V', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_', '1'};
    private final static char[] super_my_k = new char[]{'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '1'};
    /**
     * Written once by the static block below and exposed publicly. final fixes only the array
     * reference, not the array contents.
     */
    public final static byte[] k;
    public final static byte[] iv;
    // Derives the key from super_my_k (each char lower than its successor is decremented),
    // then converts key and iv to bytes, clearing the source char arrays.
    static {
        char[] my_k = new char[super_my_k.length];
        System.arraycopy(super_my_k, 0, my_k, 0, my_k.length);
        int i;
        for (i = 0; i < my_k.length - 1; i++) {
            if (my_k[i + 1] > my_k[i])
                my_k[i]--;
        }
        k = EncImp.charToBytesWithClearOrig(my_k);
        EncImp.charToBytesWithClearOrig(super_my_k);
        iv = EncImp.charToBytesWithClearOrig(my_iv);

    }

    /**
     * One mebibyte, passed as the TextCache capacity when init enables the cache.
     */
    public final static int TEXT_CACHE_SIZE = 1024 * 1024;



    /**
     * Must run before launch, runOnUIThread or the storage lookups, since they read the fields set
     * here. context must be assigned before setStorages, which reads it. The handler passed in
     * decides which thread launch runs on. With useTextCache false, getTextCache keeps returning
     * null.
     */
    public static void init(Context c, String appPackageName, Class<?> mainActivity, Bundle bundle, Handler handler, boolean useTextCache) {
        Realm.init(c);
        Iconify.with(new FontAwesomeModule())
                .with(new MaterialModule())
                .with(new EntypoModule())
                .with(new MaterialCommunityModule())
                .with(new IoniconsModule());

        context = c;
        packageName = appPackageName;
        launcherActivity = mainActivity;
        launcherBundle = bundle;
        AppBase.handler = handler;
        setStorages();
        FileDownloader.init(c);
        if (useTextCache) textCache = new TextCache(TEXT_CACHE_SIZE);
        initialized = true;
    }


    /**
     * Lighter setup using a fixed package name. It sets context and the storage roots but no
     * handler, launcher or text cache, so launch and runOnUIThread still need init.
     */
    public static void initFromContentProvider(Context c) {
        if (!initialized) {
            Realm.init(c);
            context = c;
            packageName = "ir.sybevio.inside.sharedlibs";
            setStorages();
            FileDownloader.init(c);
            initialized = false;
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Blocking work, called from SplashTask.doInBackground off the UI thread. It copies assets and
     * then updates files through Activation, using the stored context, so one of the init methods
     * must already have run.
     */
    public static void initTask() {
        Activation activation = Activation.Builder(context);
        activation.copyFromAssets();
        activation.updateFiles();
    }


    public static Context getAppContext() {
        return context;
    }


    public static String getPackageName() {
        return packageName;
    }

    /**
     * Prefers external storage, which setStorages keeps only after a successful test write, and
     * otherwise returns internal storage.
     */
    public static File getWritableFile() {
        return externalStorage != null ? externalStorage : internalStorage;
    }

    public static File getInternalStorage() {
        return internalStorage;
    }

    public static File getExternalStorage() {
        return externalStorage;
    }

    /**
     * External storage counts as usable only if a small test file can be written into it. Any
     * failure sets it to null, so every later lookup falls back to internal storage. The test file
     * is left in place.
     */
    private static void setStorages() {
        internalStorage = _getInternal();
        externalStorage = context.getExternalFilesDir(null);
        if (externalStorage != null) {
            try {
                File dummy = new File(externalStorage, "dummy.test");
                try (FileOutputStream fos = new FileOutputStream(dummy)) {
                    fos.write("123".getBytes());
                }
            } catch (Exception ex) {
                externalStorage = null;
                ex.printStackTrace();
            }
        }
        Log.v(AppBase.class.getSimpleName(), "internal : " + (internalStorage != null ? internalStorage.getAbsolutePath() : ""));
        Log.v(AppBase.class.getSimpleName(), "external : " + (externalStorage != null ? externalStorage.getAbsolutePath() : ""));
    }

    /**
     * Tries getFilesDir up to ten times. If that fails, it builds dataDir/files from the
     * application info, and as a last resort a path under /data/data built from the package name,
     * so the result is never null.
     */
    private static File _getInternal() {
        File result = null;
        int i = 0;
        while (i < 10) {
            result = context.getFilesDir();
            if (result != null) break;
            i++;
        }
        if (result == null) {
            try {
                ApplicationInfo appInfo = context.getApplicationInfo();
                result = new File(appInfo.dataDir, "files");
                result.mkdirs();
            } catch (Exception ex) {
                ex.printStackTrace();
                result = new File("/data/data/" + packageName + "/files");
            }

        }
        return result;
    }

    public static File getExistingFile(@NonNull String relativePath) {
        return getExistingFile(null, relativePath);
    }


    /**
     * Joins a non-empty basePath first, then tries external storage before internal, and returns
     * null when neither copy exists. ("books", "a.txt") checks external/books/a.txt, then
     * internal/books/a.txt.
     */
    public static File getExistingFile(@Nullable String basePath, @NonNull String relativePath) {
        String path = $.notEmpty(basePath) ? $.join(basePath, relativePath) : relativePath;
        File result = null;
        if (getExternalStorage() != null) result = new File(getExternalStorage(), path);
        if (result == null || !result.exists()) result = new File(getInternalStorage(), path);
        if (!result.exists()) result = null;
        return result;
    }


    /**
     * Looks only under the requested root. Any other mode value returns null without a check.
     */
    public static File getExistingFileOnStorage(@NonNull String path, @StorageMode int storageMode) {
        File result = null;
        if (storageMode == STORAGE_EXTERNAL) result = new File(getExternalStorage(), path);
        else if (storageMode == STORAGE_INTERNAL) result = new File(getInternalStorage(), path);
        else return result;

        if (result != null && !result.exists()) result = null;

        return result;
    }


    public static File getWritableFile(String relativePath) {
        return getWritableFile(null, relativePath);
    }

    /**
     * Picks the root through getWritableFile() but neither checks that the file exists nor creates
     * directories.
     */
    public static File getWritableFile(@Nullable String basePath, @NonNull String relativePath) {
        String path = $.notEmpty(basePath) ? $.join(basePath, relativePath) : relativePath;
        return new File(getWritableFile(), path);
    }


    public static File getWritableFileInInternal(String relativePath) {
        return new File(getInternalStorage(), relativePath);
    }


    /**
     * Runs through the handler and does nothing when the context or launcher activity is unset.
     * FLAG_ACTIVITY_NEW_TASK is set because the stored context need not be an Activity.
     */
    public static void launch() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (context == null || launcherActivity == null)
                    return;
                Intent mainIntent = new Intent(context, launcherActivity);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (launcherBundle != null)
                    mainIntent.putExtras(launcherBundle);

                context.startActivity(mainIntent);
            }
        });
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }


    /**
     * A zero delay posts immediately. handler is null until init supplies it.
     */
    public static void runOnUIThread(Runnable runnable, long delay) {
        if (delay == 0)
            handler.post(runnable);
        else
            handler.postDelayed(runnable, delay);
    }

    public static TextCache getTextCache() {
        return textCache;
    }



    /**
     * True when the package manager knows the package; NameNotFoundException maps to false.
     */
    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page instead when the package has no launch intent.
     */
    public static void startNewActivity(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            openMarket(context, packageName);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * If no app handles the market link, the exception is caught and logged rather than thrown.
     */
    public static void openMarket(Context context, final String packageName) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void openUrl(Context context, String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes the internal and external cache directories and empties the text cache. Any
     * exception is swallowed, including the one from a null context before initialisation.
     */
    public static void clearCache() {
        try {
            FileUtils.deleteDir(context.getCacheDir());
            FileUtils.deleteDir(context.getExternalCacheDir());
            if (textCache != null) textCache.evictAll();
            Log.v("APPBASE", "Cache cleared.");
        } catch (Exception ignored) {
        }
    }


}
