/*
 * Seeds the database with a deck of two cards and a second deck holding one more card, then opens
 * ListActivity on the first deck. It then checks the search view: hidden at first and opened by
 * the search button. Typing filters the list to the matching cards of that deck only. The first
 * back press closes and clears the search, and only the second back press finishes the activity.
 */
package br.com.peldera.materialsearchview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import ir.sybevio.leitner.DBAdapter;
import ir.sybevio.leitner.R;
import ir.sybevio.leitner.actvities.ListActivity;
import ir.sybevio.leitner.obj_adapter.Card;
import ir.sybevio.leitner.obj_adapter.Deck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetSearchViewListTest {

    @Test
    public void typingInTheOpenedSearchFiltersTheListAndBackClosesItFirst() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        Deck deck = new Deck();
        deck.title = "widgets";
        deck.lastSee = "نداشتید";
        // insertDeck returns the new row id as a long; it is narrowed to int to match the
        // SUBJECT_ID extra.
        int deckId = (int) db.insertDeck(deck);
        for (String front : new String[]{"apple", "pear"}) {
            Card card = Card.newCard();
            card.deckID = deckId;
            card.frontText = front;
            card.backText = "میوه";
            db.insertCard(card);
        }
        // a card of another deck that the search must not show
        Card other = Card.newCard();
        // The same Deck object is inserted a second time to make another deck, and this card is
        // tied to that new id.
        other.deckID = (int) db.insertDeck(deck);
        other.frontText = "peach";
        db.insertCard(other);
        db.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class);
        intent.putExtra("SUBJECT_ID", deckId);
        // setup takes the activity through create, start and resume, so the list is already
        // filled.
        ListActivity activity = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        RecyclerView rc = activity.findViewById(R.id.rc);
        MaterialSearchView searchView = activity.findViewById(R.id.search_view);
        // Only the two cards of deckId count; the card of the other deck is not in the list.
        assertEquals(2, rc.getAdapter().getItemCount());
        assertEquals(View.GONE, searchView.getVisibility());

        activity.findViewById(R.id.btn_search).performClick();   // SrchClck
        assertTrue(searchView.isOpen());
        assertEquals(View.VISIBLE, searchView.getVisibility());

        // Relies on the search input being the first child of the search view.
        EditText input = (EditText) searchView.getChildAt(0);
        input.setText("pea");
        // Runs the tasks queued on the main looper, so the filter has finished before the count is
        // read. Only "pear" contains "pea".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rc.getAdapter().getItemCount());

        activity.onBackPressed();
        assertFalse(searchView.isOpen());
        assertEquals(View.GONE, searchView.getVisibility());
        // Closing the search also empties its input.
        assertEquals("", input.getText().toString());
        assertFalse(activity.isFinishing());

        // The search is already closed, so this back press goes to the activity and finishes it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
