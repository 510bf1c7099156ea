/*
 * Backs up and restores the app's database and the other files in the app's writable folder as a
 * password-protected zip archive. Backup first copies the live database into that folder as
 * db_liber.db, then zips the whole folder on a background task behind a progress dialog. Restore
 * extracts an archive over the folder's parent and then copies db_liber.db back over the live
 * database. Both directions share the two paths set in the constructor, and the staging file name
 * links a backup to its later restore.
 */
package ir.sybevio.leitner.backup;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import ir.sybevio.leitner.DBAdapter;
import ir.sybevio.leitner.FileManagement;
import ir.sybevio.leitner.extra.CalendarTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class BackupAndRestore {
    String DB_AppPATH;
    String DB_ExtrnalPATH;


    public final static String Backup_Ex = ".dolphin";

    Context c;

    /**
     * Both paths are resolved once. The staging path lies inside the folder that gets zipped,
     * which is how the database copy ends up in the archive.
     */
    public BackupAndRestore(Context c) {
        this.c = c;
        DB_AppPATH = c.getDatabasePath(DBAdapter.DATABASE_NAME).getPath();
        DB_ExtrnalPATH = FileManagement.getInstance().getWritableFile().getPath() + "/db_liber.db";
    }

    /**
     * If the database copy fails, no archive is made and only an error toast appears. The zip step
     * runs asynchronously, so this returns before the backup finishes.
     */
    public void Backup(String BackupPath) {
        if (copyDb(DB_AppPATH, DB_ExtrnalPATH))
            AddFilesWithStandardZipEncryption(BackupPath);
        else
            Toast.makeText(c, "خطایی رخ داد", Toast.LENGTH_SHORT).show();
    }

    public void Restore(String BackupPath) {
        // The database is copied back once the archive is extracted (see ExtractAllFiles).
        ExtractAllFiles(BackupPath);
    }

    /**
     * Both paths are put in canonical form, so '..' parts and symbolic links are resolved before
     * the comparison. Appending the separator stops a sibling from passing a plain prefix test,
     * such as an entry that resolves to 'files2/x' under a base named 'files'.
     */
    private static boolean isInsideFolder(File base, String entryName) throws IOException {
        String basePath = base.getCanonicalPath();
        String entryPath = new File(base, entryName).getCanonicalPath();
        return entryPath.equals(basePath) || entryPath.startsWith(basePath + File.separator);
    }

    /**
     * Copies in 1024-byte chunks. Failures are logged and the result is false.
     */
    private boolean copyDb(String from, String to) {
        try {
            InputStream myInput = new FileInputStream(from);
            // FileOutputStream creates or truncates the target, so any file already at the
            // destination is overwritten.
            OutputStream myOutput = new FileOutputStream(to);
            // transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            // Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();
            return true;
        } catch (Exception e) {
            Log.i("FO", "exception=" + e);
            return false;
        }
    }

    /**
     * The zip runs on a background thread. onPreExecute and onPostExecute run on the main thread,
     * where they show and dismiss an indeterminate progress dialog.
     */
    private void AddFilesWithStandardZipEncryption(final String BackupPath) {
        new AsyncTask<String, String, Boolean>() {
            MaterialDialog md;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                md = new MaterialDialog.Builder(c)
                        .typeface("IRANSansMobile(FaNum).ttf", "IRANSansMobile(FaNum).ttf")
                        .title("در حال پشتیبان گیری داده ها")
                        .content("لطفا صبر کنید...")
                        .progress(true, -1)
                        .show();
            }

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    CalendarTool cl=new CalendarTool();
                    Calendar mcl = Calendar.getInstance();
                    // Date and time parts are joined without padding or separators; at 14:30:05
                    // the time part is "14305". The date parts come from CalendarTool's Iranian
                    // calendar fields.
                    String Time=""+mcl.get(Calendar.HOUR_OF_DAY)+mcl.get(Calendar.MINUTE)+mcl.get(Calendar.SECOND);
                    String date=""+cl.getIranianYear()+cl.getIranianMonth()+cl.getIranianDay();
                    ZipFile zipFile = new ZipFile(BackupPath+"/"+"backup"+date+"_"+Time+Backup_Ex);
                    ZipParameters parameters = new ZipParameters();
                    parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); // set
                    // compression
                    // method
                    // to
                    // deflate
                    // compression

                    // Set the compression level. This value has to be in between
                    // 0 to 9
                    parameters
                            .setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

                    parameters.setEncryptFiles(true);
                    // Set the encryption method to Standard Zip Encryption
                    parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
                    parameters.setPassword("<BACKUP_ZIP_PASSWORD>");

                    // Adds the whole writable folder, including the db_liber.db copy that Backup
                    // has just made.
                    zipFile.addFolder(FileManagement.getInstance().getWritableFile(), parameters);


                    return true;
                } catch (ZipException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                md.dismiss();
                Toast.makeText(c, (aBoolean) ? "اطلاعات با موفقیت پشتیبان گیری شد" : "خطایی رخ داد", Toast.LENGTH_SHORT).show();

            }
        }.execute();
    }


    /**
     * Also reached through Restore. Nothing is extracted if any entry name resolves outside the
     * destination folder.
     */
    public void ExtractAllFiles(final String BackupPath) {
        new AsyncTask<String, String, Boolean>() {
            MaterialDialog md;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                md = new MaterialDialog.Builder(c)
                        .typeface("IRANSansMobile(FaNum).ttf", "IRANSansMobile(FaNum).ttf")
                        .title("در حال بازگردانی داده ها")
                        .content("لطفا صبر کنید...")
                        .progress(true, -1)
                        .show();
            }

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    ZipFile zipFile = new ZipFile(BackupPath);
                    zipFile.setPassword("<BACKUP_ZIP_PASSWORD>");
                    // Extraction targets the parent of the writable folder. addFolder stores the
                    // folder itself as the top entry, so extracting there puts the files back
                    // inside it.
                    String destPath = FileManagement.getInstance().getWritableFile().getParent();
                    File destDir = new File(destPath);
                    // Every header is checked before extractAll, so a single stray entry aborts
                    // the whole restore before any file is written.
                    for (Object header : zipFile.getFileHeaders()) {
                        String entryName = ((FileHeader) header).getFileName();
                        if (!isInsideFolder(destDir, entryName)) {
                            return false;
                        }
                    }
                    zipFile.extractAll(destPath);
                    return true;
                } catch (ZipException e) {
                    e.printStackTrace();
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                md.dismiss();
                //copy database
                File dbFile = new File(DB_ExtrnalPATH);
                // The database is copied back only after a successful extraction and when the
                // staging file exists, and the staging file is deleted after a successful copy.
                if (aBoolean && dbFile.exists()) {
                    // The copy's result replaces aBoolean, so a failed copy after a good
                    // extraction still ends in the error toast.
                    aBoolean = copyDb(DB_ExtrnalPATH, DB_AppPATH);
                    if (aBoolean)
                        dbFile.delete();
                }

                // An archive without db_liber.db still reports success, with only the folder's
                // files restored.
                Toast.makeText(c, (aBoolean) ? "اطلاعات با موفقیت بازگردانی شد" : "خطایی رخ داد", Toast.LENGTH_SHORT).show();

            }
        }.execute();
    }
}
