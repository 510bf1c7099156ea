/*
 * Writes template files into AppBase's writable storage and reads them back through ResourceText,
 * checking template directives, the result cache and the refusal of encrypted resources. The first
 * two tests call AppBase.init before storing files. The @After hook clears the cache, so a result
 * cached by one test cannot answer a read in the next.
 */
package ir.sybevio.inside.sharedlibs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import ir.sybevio.inside.sharedlibs.resources.ResourceText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class TextResourceTextTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void clearTextCache() {
        // AppBase's statics outlive the test
        AppBase.clearCache();
    }

    @Test
    public void processedTemplateIsRenderedAndThenServedFromCache() throws IOException {
        AppBase.init(context, "ir.sybevio.leitner", null, new Bundle(), new Handler(Looper.getMainLooper()), true);
        store("text_tpl/main.txt", "{@set:v:@name=Ali:@n=5}\n"
                + "{@if:v:@name=Ali}A{@endif:v}\n"
                + "{@ifnot:v:@name=Ali}B{@endif:v}\n"
                + "{@if:v:@name=Reza}C{@endif:v}\n"
                + "{@insert:row.txt:@i=1..3}\n"
                + "{@put:v:@n=}");
        store("text_tpl/row.txt", "{@i>persianNumber}.{@name>nosuch}{@_COUNTER}{@_COUNTER}{@_COUNTER_LAST}{@_COUNTER_1};");
        // Newlines between directives vanish when the template is processed, so the parts run
        // together: "A" from the true @if, nothing from the @ifnot and the @if on Reza, then three
        // rows for i from 1 to 3, each with i in Persian digits, name unchanged through the filter
        // "nosuch", and the same "1221" from the four counter fields, and finally "5" from @put of
        // n.
        String expected = "A۱.Ali1221;۲.Ali1221;۳.Ali1221;5";

        assertEquals(expected, new ResourceText("text_tpl/", "main.txt", null, context, true).getFileContent());
        // Both files are overwritten, yet the next read returns the old result, so the processed
        // text comes from the cache and not from the files.
        store("text_tpl/main.txt", "changed");
        store("text_tpl/row.txt", "changed");
        assertEquals(expected, new ResourceText("text_tpl/", "main.txt", null, context, true).getFileContent());
    }

    @Test
    public void backwardRangeInsertsOnceAndTheCacheKeepsNewlineModesApart() throws IOException {
        AppBase.init(context, "ir.sybevio.leitner", null, new Bundle(), new Handler(Looper.getMainLooper()), true);
        store("text_back/main.txt", "[{@insert:row.txt:@i=3..1}]");
        store("text_back/row.txt", "x{@i}\ny");

        // A range from 3 down to 1 inserts the row once with i = 3, and its newline is dropped,
        // giving "[x3y]".
        assertEquals("[x3y]", new ResourceText("text_back/", "main.txt", null, context, true).getFileContent());
        // the row was cached without its newline while processing; read as stored, it keeps it
        assertEquals("x{@i}\ny", new ResourceText("text_back/", "row.txt", context).getFileContent());
    }

    @Test
    public void encryptedResourceIsRefused() throws IOException {
        store("text_enc/secret.txt", "c2VjcmV0");
        // Passing AppBase.k as the key marks the resource as encrypted; getFileContent then throws
        // instead of returning the stored text.
        ResourceText text = new ResourceText("text_enc/", "secret.txt", AppBase.k, context);
        UnsupportedOperationException e = assertThrows(UnsupportedOperationException.class, text::getFileContent);
        assertEquals("Encrypted resources are not readable in this build.", e.getMessage());
    }

    private static void store(String path, String content) throws IOException {
        // The parent folder is created because each test writes into a subfolder that may not
        // exist yet; FileOutputStream replaces any earlier content, which the first test relies on
        // when it rewrites the templates.
        File file = AppBase.getWritableFile(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
    }
}
