/*
 * Runs backup and restore end to end through MainActivity's settings dialog under Robolectric.
 * Setup grants storage permission, opens the settings dialog from the menu and makes a temporary
 * folder. The first test stores a card with a sound and backs up into that folder through the
 * folder chooser callback. It then changes the data, restores from the archive through the file
 * chooser callback, and checks that the database and the sound are as they were. Both jobs end in
 * a toast that waitForToast polls for on the main looper.
 */
package ir.sybevio.leitner.backup;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;

import com.afollestad.materialdialogs.folderselector.FileChooserDialog;
import com.afollestad.materialdialogs.folderselector.FolderChooserDialog;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.sybevio.leitner.DBAdapter;
import ir.sybevio.leitner.FileManagement;
import ir.sybevio.leitner.R;
import ir.sybevio.leitner.actvities.MainActivity;
import ir.sybevio.leitner.obj_adapter.Card;
import ir.sybevio.leitner.obj_adapter.Deck;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10 and 11: back up from the settings dialog, then restore what was backed up. */
@RunWith(RobolectricTestRunner.class)
public class BackupAndRestoreTest {
    private MainActivity main;
    private Dialog settings;
    private File folder;

    @Before
    public void openSettings() throws Exception {
        // Granted before MainActivity is built, so the permission is already held when the backup
        // and restore run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.m_setting);
        idle();
        // The newest dialog after the menu click is the settings dialog, whose backup and restore
        // buttons the test clicks later.
        settings = ShadowDialog.getLatestDialog();
        folder = Files.createTempDirectory("backups").toFile();
    }

    @Test
    public void backupArchiveRestoresItsDecksAndCards() throws Exception {
        DBAdapter db = new DBAdapter(main);
        db.open();
        Card card = Card.newCard();
        // This is the first deck of a fresh database; after the restore, only this deck, with the
        // title checked below, may remain.
        card.deckID = db.getAllDecks().get(0).id;
        card.frontText = "book";
        card.backText = "کتاب";
        int cardId = (int) db.insertCard(card);
        db.close();
        File sound = FileManagement.getInstance().getSoundFile(card.deckID, cardId);
        try (FileOutputStream out = new FileOutputStream(sound)) {
            out.write(new byte[]{1, 2, 3});
        }

        settings.findViewById(R.id.btn_backup).performClick();
        idle();
        FolderChooserDialog folderChooser = (FolderChooserDialog) main.getSupportFragmentManager().findFragmentByTag("[MD_FOLDER_SELECTOR]");
        // The chooser's selection callback is called directly with the temporary folder instead of
        // going through the chooser's own UI.
        main.onFolderSelection(folderChooser, folder);
        waitForToast("اطلاعات با موفقیت پشتیبان گیری شد");

        File[] archives = folder.listFiles();
        assertEquals(1, archives.length);
        // Matches, for example, backup12_34.dolphin: the word backup, digits, an underscore,
        // digits, then .dolphin.
        assertTrue(archives[0].getName(), archives[0].getName().matches("backup\\d+_\\d+\\.dolphin"));
        List<String> names = new ArrayList<>();
        for (Object header : new ZipFile(archives[0]).getFileHeaders())
            names.add(((FileHeader) header).getFileName());
        // Entries sit under a top folder named after the writable directory: the database file,
        // plus one entry per sound at deck id / card id.
        String top = FileManagement.getInstance().getWritableFile().getName() + "/";
        assertTrue(names.toString(), names.contains(top + "db_liber.db"));
        assertTrue(names.toString(), names.contains(top + card.deckID + "/" + cardId));

        // after the backup: a new deck, the card and its sound gone, no staging copy left
        assertTrue(new File(FileManagement.getInstance().getWritableFile(), "db_liber.db").delete());
        db.open();
        Deck added = new Deck();
        added.title = "after the backup";
        db.insertDeck(added);
        // deleteCard also takes the deck id; the final length check shows the restore wrote the
        // card's sound back.
        db.deleteCard(cardId, card.deckID);
        db.close();

        // Clears the backup's toast so that waitForToast waits for the restore's own toast instead
        // of returning at once.
        ShadowToast.reset();
        settings.findViewById(R.id.btn_restore).performClick();
        idle();
        FileChooserDialog fileChooser = (FileChooserDialog) main.getSupportFragmentManager().findFragmentByTag("[MD_FILE_SELECTOR]");
        main.onFileSelection(fileChooser, archives[0]);
        waitForToast("اطلاعات با موفقیت بازگردانی شد");

        db.open();
        List<Deck> decks = db.getAllDecks();
        // The deck added after the backup is gone, so the restore replaces the database rather
        // than merging into it.
        assertEquals(1, decks.size());
        assertEquals("لغات (جعبه پیش فرض)", decks.get(0).title);
        assertEquals("book", db.findCards(cardId).frontText);
        db.close();
        // Three bytes is the sound written before the backup.
        assertEquals(3, sound.length());
    }

    @Test
    public void aFileThatIsNoArchiveIsRefused() throws Exception {
        File wrong = new File(folder, "wrong.dolphin");
        Files.write(wrong.toPath(), "not an archive".getBytes());
        // The chooser passed is null; the text file is not a valid archive, and the activity must
        // answer with its error toast.
        main.onFileSelection(null, wrong);
        waitForToast("خطایی رخ داد");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The archive is written and read on an AsyncTask; its result ends in a toast. */
    private static void waitForToast(String text) throws InterruptedException {
        // Polls up to 1000 times at 10 ms each, about ten seconds, idling the main looper every
        // time so the result posted there can run. If no toast appears, the assertion fails with
        // null.
        for (int i = 0; i < 1000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
