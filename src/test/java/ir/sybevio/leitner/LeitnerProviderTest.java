/*
 * Drives the app's content provider through the application's ContentResolver under Robolectric,
 * as another app would, then checks the outcome directly in the database through DBAdapter and on
 * disk through FileManagement. The first test creates a deck and inserts a card into it through
 * the provider with AppBase.k. It reads the card back by the id at the end of the returned URI,
 * lists the decks through the provider and writes the card's sound twice. The second test sends
 * three bad keys and checks that no card was stored. Each DBAdapter call is bracketed by open and
 * close.
 */
package ir.sybevio.leitner;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import ir.sybevio.inside.sharedlibs.AppBase;
import ir.sybevio.leitner.obj_adapter.Card;
import ir.sybevio.leitner.obj_adapter.Deck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 13: another app inserts cards only with the app's key, lists the decks and writes a card's sound. */
@RunWith(RobolectricTestRunner.class)
public class LeitnerProviderTest {

    @Test
    public void insertWithTheKeyListDecksAndWriteASound() throws Exception {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        Deck deck = new Deck();
        deck.title = "فعل ها";
        deck.lastSee = "نداشتید";
        db.open();
        // The row id returned by insertDeck becomes the deck id that both the provider insert and
        // the sound path use.
        deck.id = (int) db.insertDeck(deck);
        db.close();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        Uri card = resolver.insert(Uri.parse("content://ir.sybevio.leitner/new"), values(AppBase.k, deck.id));
        assertTrue(card.toString().startsWith("content://ir.sybevio.leitner/card/"));
        db.open();
        Card saved = db.findCards(Long.parseLong(card.getLastPathSegment()));
        db.close();
        assertEquals("book", saved.frontText);
        assertEquals("کتاب", saved.backText);
        assertEquals(deck.id, saved.deckID);

        Cursor decks = resolver.query(Uri.parse("content://ir.sybevio.leitner/decks/list"), null, null, null, null);
        assertTrue(decks.moveToFirst());
        // Only the first listed row is checked, so this asserts that the deck just made is the
        // first one the provider returns.
        assertEquals(deck.id, decks.getInt(decks.getColumnIndex("ID")));
        assertEquals("فعل ها", decks.getString(decks.getColumnIndex("title")));
        decks.close();

        // written twice as another app does; the second, shorter sound replaces the first whole
        for (byte[] bytes : new byte[][]{{1, 2, 3, 4, 5}, {7, 8, 9}})
            try (OutputStream out = resolver.openOutputStream(card)) {
                out.write(bytes);
            }
        // The sound file's path is derived from the deck id and the card id, the same pair the
        // provider had to resolve from the card URI.
        File sound = FileManagement.getInstance().getSoundFile(deck.id, saved.ID);
        assertArrayEquals(new byte[]{7, 8, 9}, Files.readAllBytes(sound.toPath()));
    }

    @Test
    public void insertWithoutTheKeyIsRefused() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Cloning leaves AppBase.k itself unchanged; incrementing the first byte gives a key of
        // the right length that differs in one byte.
        byte[] wrong = AppBase.k.clone();
        wrong[0]++;
        // There are three refusal cases: one wrong byte, an empty array and no key at all, and
        // each insert must return null rather than a card URI.
        for (byte[] keycode : new byte[][]{wrong, new byte[0], null}) {
            assertNull(resolver.insert(Uri.parse("content://ir.sybevio.leitner/new"), values(keycode, 1)));
        }
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        // The refused inserts named deck 1, so no card whose deck id column equals 1 may exist
        // afterwards.
        assertEquals(0, db.getAllDecksCards("1", DBAdapter.KEY_CARD_DK_ID, null).size());
        db.close();
    }

    /**
     * Builds the provider's insert columns. Only keycode and deckid vary between calls, and the
     * card text is always book / کتاب, which the first test reads back.
     */
    private static ContentValues values(byte[] keycode, int deckId) {
        ContentValues values = new ContentValues();
        values.put("keycode", keycode);
        values.put("deckid", deckId);
        values.put("front", "book");
        values.put("back", "کتاب");
        return values;
    }
}
