/*
 * Inserts a deck with one card whose study fields are set by hand, opens ShowCardsActivity on it,
 * flips the card and taps the favourite button, checking that the button is hidden on the front,
 * shown after the flip, and that the card's fav value reads 1 afterwards.
 */
package ir.sybevio.leitner;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import ir.sybevio.leitner.actvities.ShowCardsActivity;
import ir.sybevio.leitner.obj_adapter.Card;
import ir.sybevio.leitner.obj_adapter.Deck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: on a studied card, flipping shows the favourite button and its toggle is saved. */
@RunWith(RobolectricTestRunner.class)
public class FlowFavouriteTest {

    @Test
    public void favouriteToggleOnTheBackSideIsSaved() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        Deck deck = new Deck();
        deck.title = "جعبه";
        deck.lastSee = "نداشتید";
        Card card = new Card();
        card.frontText = "book";
        card.backText = "کتاب";
        card.EF = "2.5";
        card.level = 0;
        card.nextStudy = "2020/01/01";
        db.open();
        deck.id = (int) db.insertDeck(deck);
        card.deckID = deck.id;
        // The card id is kept so the saved row can be read back after the toggle.
        long cardId = db.insertCard(card);
        db.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowCardsActivity.class)
                .putExtra("Deck", deck).putExtra("SUBJECT_ID", deck.id);
        ShowCardsActivity activity = Robolectric.buildActivity(ShowCardsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View fav = activity.findViewById(R.id.fab_addFav);
        // The favourite button stays hidden while the front side is shown.
        assertEquals(View.GONE, fav.getVisibility());
        activity.findViewById(R.id.fab_RotateCard).performClick();
        // 700 ms lets the flip animation end before the button's visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(View.VISIBLE, fav.getVisibility());
        fav.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));

        db.open();
        // A fav value of 1 shows that the single tap was written to the database.
        assertEquals(1, db.findCards(cardId).fav);
        db.close();
    }
}
