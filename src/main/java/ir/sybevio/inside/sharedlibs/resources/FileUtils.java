/*
 * Copies streams and packaged assets to storage, and also measures free space and folder sizes and
 * deletes directory contents. copyAssetFolder walks an asset path recursively. Each entry is first
 * tried as a folder, and when that fails it is handed to copyAssetFile, which checks the
 * destination, compares the asset length with getFreeSpace and then copies through copyStreams.
 * Deletion comes in two forms: deleteAllFiles removes only files and leaves directories, while
 * deleteDir removes a whole tree from the leaves up.
 */
package ir.sybevio.inside.sharedlibs.resources;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.util.Log;

import ir.sybevio.inside.sharedlibs.$;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    private static final int BUFFER_SIZE = 8 * 1024;

    public static class NoFreeSpace extends Exception { }

    public static void copyStreams(InputStream is, OutputStream os) throws IOException {
        copyStreams(is, os, false);
    }

    /**
     * Reads in 8 KB chunks until read returns -1. With autoFlush set, both streams are closed
     * afterwards and any close error is only printed. Otherwise the caller keeps ownership of both
     * streams and must flush and close them.
     */
    public static void copyStreams(InputStream is, OutputStream os, boolean autoFlush) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = is.read(buffer)) != -1) {
            os.write(buffer, 0, read);
        }
        if (autoFlush) {
            try {
                is.close();
                os.flush();
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns false when the path lists no entries, and the caller then treats that name as a
     * single file. A NoFreeSpace from any nested copy stops the whole walk, while an IOException
     * on one file is printed and the loop moves on.
     */
    public static boolean copyAssetFolder(AssetManager assetManager, String fromAssetPath, File toPath, boolean force) throws NoFreeSpace {
        String[] files;
        try {
            files = assetManager.list(fromAssetPath);
            if (files == null || files.length == 0) return false;
            // mkdirs returns false for a directory that already exists, so the isDirectory check
            // lets an existing target pass.
            if (!toPath.mkdirs() && !toPath.isDirectory()) return false;
        } catch (IOException e) {
            Log.e("ERROR", "Failed to get asset file list.", e);
            return false;
        }
        for (String file : files) {
            if (!copyAssetFolder(assetManager,
                    $.join(fromAssetPath, file),
                    new File(toPath, file), force)) {
                try {
                    copyAssetFile(assetManager, fromAssetPath, file, toPath, force);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }
    /**
     * Without force, a non-empty destination is kept as it is. An empty one is deleted and copied
     * again, and the method returns quietly if that delete fails.
     */
    public static void copyAssetFile(AssetManager assetManager, String assetFolder, String assetFile, File destPath, boolean force) throws IOException, NoFreeSpace {
        long size;
        boolean sizeChecker = true;
        File destFile = new File(destPath, assetFile);
        if (!force && destFile.exists()) {
            if (destFile.length() > 0) {
                return;
            } else if (!destFile.delete()) {
                return;
            }
        }
        String assetFileName = $.join(assetFolder, assetFile);
        // If openFd throws, the size is unknown and the free-space check below is skipped.
        try (AssetFileDescriptor fd = assetManager.openFd(assetFileName)) {
            size = fd.getLength();
        } catch (IOException e) {
            size = -1;
            sizeChecker = false;
        }
        if (sizeChecker) {
            long available = FileUtils.getFreeSpace(destPath.getPath());
            // The check runs only when both numbers are positive: a 5,000,000-byte asset against
            // 4,000,000 free bytes throws NoFreeSpace before anything is written.
            if (size > 0 && available > 0) {
                if (size>available) throw new NoFreeSpace();
            }
        }
        try (InputStream in = assetManager.open(assetFileName);
             OutputStream out = new FileOutputStream(destFile)) {
            Log.i("FileUtil", assetFolder + "/" + assetFile + " to " + destPath.getPath());
            // Passing true makes copyStreams close both streams itself, and the try block then
            // closes them again.
            FileUtils.copyStreams(in, out, true);
        }
    }
    /**
     * Free space is the count of blocks available to the app times the block size.
     */
    public static long getFreeSpace(String path) {
        StatFs stat = new StatFs(path);
        long availableBlocks = stat.getAvailableBlocks();
        // The long local keeps the product in long: 3,000,000 blocks of 4096 bytes are about
        // 12.3 GB, beyond int range.
        return availableBlocks * stat.getBlockSize();
    }
    /**
     * Adds file lengths and recurses into subdirectories. A null path, a non-directory or an
     * unreadable listing contributes 0.
     */
    public static long getFolderSize(File filePath) {
        long size = 0;
        if (filePath != null && filePath.isDirectory()) {
            File[] listFile = filePath.listFiles();
            if (listFile != null) {
                for (File file : listFile) {
                    if (file.isFile() && !file.isDirectory()) {
                        size += file.length();
                    } else if (file.isDirectory()) {
                        size += getFolderSize(file);
                    }
                }
            }
        }
        return size;
    }
    /**
     * Deletes files only: subdirectories always remain, and with runRecursive they are emptied of
     * files too. Each entry's failure is printed and the loop continues.
     */
    public static void deleteAllFiles(@Nullable File dirPath, boolean runRecursive) {
        if (dirPath == null || !dirPath.isDirectory()) return;
        File[] files = dirPath.listFiles();
        if (files == null || files.length < 1) return;
        for (File file : files) {
            try {
                if (file.isDirectory()) {
                    if (runRecursive) {
                        deleteAllFiles(file, true);
                    }
                } else {
                    //noinspection ResultOfMethodCallIgnored
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Children are removed first, because File.delete fails on a non-empty directory. The result
     * reflects only the top-level delete, and it is false for null or a path that does not exist.
     */
    public static boolean deleteDir(File dir) {
        boolean deleted = false;
        if (dir != null) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                if (children != null) {
                    for (String aChildren : children) {
                        deleteDir(new File(dir, aChildren));
                    }
                }
                deleted = dir.delete();
            } else if (dir.isFile()) {
                deleted = dir.delete();
            }
        }
        return deleted;
    }
}
