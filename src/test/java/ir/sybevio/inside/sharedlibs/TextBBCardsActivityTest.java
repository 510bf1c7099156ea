/*
 * Inserts one deck holding a single card whose front carries bold, colour and escaped-bracket
 * markup, then opens the study screen and the list screen on that data and checks the rendered
 * spans in each. The @Before method writes through DBAdapter and keeps the deck, so each test can
 * send its id, and for the study screen the deck itself, as intent extras. The list test also
 * drives the edit flow in a fixed order: the question dialog first, then its positive button, then
 * the edit dialog, whose field must hold the text without markup. Both screens share assertStyled,
 * so the expected plain string and span ranges are stated once.
 */
package ir.sybevio.inside.sharedlibs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import ir.sybevio.inside.sharedlibs.widgets.TextViewEx;
import ir.sybevio.leitner.DBAdapter;
import ir.sybevio.leitner.R;
import ir.sybevio.leitner.actvities.ListActivity;
import ir.sybevio.leitner.actvities.ShowCardsActivity;
import ir.sybevio.leitner.obj_adapter.Card;
import ir.sybevio.leitner.obj_adapter.Deck;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A card with BB markup shows bold and red in the study and list screens; editing it in the list
 * asks first and then offers the plain text.
 */
@RunWith(RobolectricTestRunner.class)
public class TextBBCardsActivityTest {

    /**
     * In Java source "\\[" is a backslash followed by a bracket, so the stored front holds \[x\];
     * once the tags and escape backslashes are removed the shown text is "Bold and red [x]", which
     * is what assertStyled expects.
     */
    private static final String FRONT = "[b]Bold[/b] and [color=#ff0000]red[/color] \\[x\\]";

    private Deck deck;

    @Before
    public void insertDeckWithBBCard() {
        // Uses the Robolectric application context, so the data lands in the database that the
        // activities open in the same test.
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        deck = new Deck();
        deck.title = "BB";
        deck.lastSee = "نداشتید";
        db.open();
        // The id returned by insertDeck is narrowed to int and stored on the deck, so the card is
        // linked to it and the tests can send it as SUBJECT_ID.
        deck.id = (int) db.insertDeck(deck);
        Card card = Card.newCard();
        card.deckID = deck.id;
        card.frontText = FRONT;
        card.backText = "back";
        db.insertCard(card);
        // Closed before any activity starts, so the screens open the database themselves.
        db.close();
    }

    @Test
    public void studyCardShowsBoldAndRed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowCardsActivity.class)
                .putExtra("Deck", deck).putExtra("SUBJECT_ID", deck.id);
        // setup() runs the activity through create, start and resume before the views are
        // searched.
        Activity activity = Robolectric.buildActivity(ShowCardsActivity.class, intent).setup().get();
        // Idling the main looper runs work the activity posted, so the card views are filled
        // before the search.
        shadowOf(Looper.getMainLooper()).idle();
        // The card text is searched from the decor view because the study screen is found by
        // content, not by a view id.
        TextViewEx card = findCardText(activity.getWindow().getDecorView());
        assertNotNull(card);
        assertStyled(card);
    }

    @Test
    public void listCardShowsBoldAndRedAndEditAsksThenOffersPlainText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class)
                .putExtra("SUBJECT_ID", deck.id);
        Activity activity = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        // A RecyclerView has no child rows until it is measured and laid out; an exact 1080 by
        // 1920 size gives room for the first row, so getChildAt(0) is not null.
        RecyclerView rc = (RecyclerView) activity.findViewById(R.id.rc);
        rc.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rc.layout(0, 0, 1080, 1920);
        TextViewEx front = (TextViewEx) rc.getChildAt(0).findViewById(R.id.txt_ru);
        assertStyled(front);

        // Clicking the front text opens a question dialog; idling lets it show before ShadowDialog
        // is asked for the latest one.
        front.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.getContentView().getText().toString().contains("متن ساده"));
        // Only the positive answer leads on to the edit dialog, which becomes the latest dialog
        // after the idle.
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog edit = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText editText = (EditText) edit.findViewById(R.id.textViewCard);
        // The edit field gets neither the tags nor the escape backslashes, so the user edits the
        // same text that is shown.
        assertEquals("Bold and red [x]", editText.getText().toString());
    }

    /**
     * The cast to Spanned fails if the view holds plain text, so an unstyled card fails here and
     * not at the span checks.
     */
    private static void assertStyled(TextViewEx view) {
        Spanned text = (Spanned) view.getText();
        assertEquals("Bold and red [x]", text.toString());
        // Only the first span of each type is checked. In "Bold and red [x]" the bold span must
        // cover 0 to 4 ("Bold") and the colour span 9 to 12 ("red").
        StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("Bold", text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString());
        ForegroundColorSpan red = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        // 0xffff0000 is the #ff0000 from the markup with full alpha added.
        assertEquals(0xffff0000, red.getForegroundColor());
        assertEquals("red", text.subSequence(text.getSpanStart(red), text.getSpanEnd(red)).toString());
    }

    /** The card stack's first card text that shows something. */
    private static TextViewEx findCardText(View view) {
        // The search is depth first, a view before its children, and returns the first TextViewEx
        // with non-empty text; empty text views are passed over, and null means none was found.
        if (view instanceof TextViewEx && ((TextViewEx) view).getText().length() > 0) {
            return (TextViewEx) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextViewEx found = findCardText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
