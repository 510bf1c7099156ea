/*
 * Inserts a deck, opens AddCardActivity, and works through its choose-deck dialog, the two sides
 * of the card and the save buttons, then reads the saved cards back through DBAdapter. open() must
 * run first in each test: it sets deckId and activity, and returns the dialog the activity shows
 * on start. Animations are allowed to finish by idling the main looper for fixed spans of 400 to
 * 700 ms before the text and position of the card are checked.
 */
package ir.sybevio.leitner;

import android.os.Looper;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import ir.sybevio.leitner.actvities.AddCardActivity;
import ir.sybevio.leitner.obj_adapter.Card;
import ir.sybevio.leitner.obj_adapter.Deck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: a two-sided card is typed on both sides, saved into Taaligh with its reverse, and the card clears. */
@RunWith(RobolectricTestRunner.class)
public class FlowAddCardTest {
    private final DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
    private long deckId;
    private AddCardActivity activity;

    /** Adds a deck and opens AddCardActivity; gives its choose-deck dialog. */
    private MaterialDialog open() {
        Deck deck = new Deck();
        deck.title = "جعبه";
        deck.lastSee = "نداشتید";
        db.open();
        // The id is kept as a long and later passed to getAllDecksCards as a string via deckId +
        // "".
        deckId = db.insertDeck(deck);
        db.close();
        activity = Robolectric.buildActivity(AddCardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void twoSidedCardIsSavedWithItsReverseAndTheCardClears() {
        MaterialDialog choose = open();
        // Index 0 is the only deck in the list, the one just inserted.
        choose.setSelectedIndex(0);
        choose.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        EditText text = (EditText) activity.findViewById(R.id.et_matn);
        text.setText("array[i]");
        activity.findViewById(R.id.btn_rotate).performClick();
        // Rotating to the back side empties the text field so the other side can be typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("", text.getText().toString());
        text.setText("کتاب");
        // This button saves the card together with its reverse, so two rows are expected.
        activity.findViewById(R.id.fab_add2Card).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));

        assertEquals("", text.getText().toString());
        // After saving, the card view has moved back to a translationY of 0 (within 0.01) and its
        // field is empty again.
        assertEquals(0f, activity.findViewById(R.id.cardview).getTranslationY(), 0.01f);
        db.open();
        // Ordered by id ascending, so the typed card comes before its reverse.
        List<Card> cards = db.getAllDecksCards(deckId + "", DBAdapter.KEY_CARD_DK_ID, DBAdapter.KEY_ID + " ASC");
        db.close();
        assertEquals(2, cards.size());
        // the rotated-away side is escaped too
        assertEquals("array\\[i\\]", cards.get(0).frontText);
        assertEquals("کتاب", cards.get(0).backText);
        assertEquals("کتاب", cards.get(1).frontText);
        assertEquals("array\\[i\\]", cards.get(1).backText);
        assertEquals(Card.TALIGH, cards.get(0).level);
        assertEquals(Card.TALIGH, cards.get(1).level);
    }

    @Test
    public void noDeckReasksEmptyCardIsRefusedAndBackWithTextAsksFirst() {
        MaterialDialog choose = open();
        // Confirming with no deck selected shows a toast and opens a new dialog, a different
        // instance from the first.
        choose.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("جعبه ای انتخاب کنید", ShadowToast.getTextOfLatestToast());
        MaterialDialog again = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotSame(choose, again);
        again.setSelectedIndex(0);
        again.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // Saving an empty card only shows a toast; the deck still has zero cards.
        activity.findViewById(R.id.fab_addCard).performClick();
        assertEquals("محتوای کارت خالی است", ShadowToast.getTextOfLatestToast());
        db.open();
        assertEquals(0, db.getAllDecksCards(deckId + "", DBAdapter.KEY_CARD_DK_ID, null).size());
        db.close();

        ((EditText) activity.findViewById(R.id.et_matn)).setText("book");
        // With text in the field, back opens a question dialog instead of finishing; only its
        // negative button finishes the activity.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(activity.isFinishing());
    }
}
