package ir.sybevio.inside.sharedlibs.resources;

import android.content.Context;

import ir.sybevio.inside.sharedlibs.AppBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A resource file read from the app's storage or, when no stored copy exists, from the assets.
 * fullFileName is the path relative to both.
 */
public abstract class IResource {

    protected String base;
    protected String filename;
    protected String fullFileName;
    protected byte[] key;
    protected Context context;

    public IResource(String base, String filename, byte[] key, Context context) throws IOException {
        this.base = base;
        this.filename = filename;
        this.key = key;
        this.context = context;
        this.fullFileName = getFullFileName();
    }

    public abstract String getFullFileName();

    public abstract String getFileContent() throws IOException;

    protected abstract String getFileContent(boolean doRunProcess) throws IOException;

    public abstract String getFileContentRaw() throws IOException;

    /**
     * A stored copy (AppBase.getExistingFile) wins over the asset of the same path. Returns null
     * when neither exists.
     */
    public InputStream getInputStream() {
        File file = AppBase.getExistingFile(fullFileName);
        try {
            if (file != null) {
                return new FileInputStream(file);
            }
            return context.getAssets().open(fullFileName);
        } catch (IOException e) {
            return null;
        }
    }
}
