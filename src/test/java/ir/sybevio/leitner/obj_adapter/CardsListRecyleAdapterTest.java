/*
 * Exercises ListActivity's card list under Robolectric against a real DBAdapter on the test
 * application. Helpers create a deck and a card directly in the database, open ListActivity for a
 * deck by SUBJECT_ID (plus ONLY_FAV for favourites), and idle the main looper so the list gets
 * bound. The tests then click row views, confirm MaterialDialogs, and check both the adapter's
 * item count and the stored card. The sound test registers a failure for one file path with
 * ShadowMediaPlayer and checks that the player created for it ends released.
 */
package ir.sybevio.leitner.obj_adapter;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ir.sybevio.leitner.DBAdapter;
import ir.sybevio.leitner.FileManagement;
import ir.sybevio.leitner.R;
import ir.sybevio.leitner.actvities.ListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: a deck's cards in ListActivity are edited and deleted; a favourite is only un-favourited. */
@RunWith(RobolectricTestRunner.class)
public class CardsListRecyleAdapterTest {
    /**
     * One adapter serves every helper, and each helper opens and closes it around its single call.
     */
    private final DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());

    @Test
    public void editSavesEscapedTextAndDeleteRemovesTheCard() {
        int deckId = deck();
        int cardId = card(deckId, 0);
        RecyclerView rc = list(deckId, false);

        // Tapping the front text opens the edit dialog, and the text typed there is saved when the
        // positive button is pressed.
        rc.getChildAt(0).findViewById(R.id.txt_ru).performClick();
        MaterialDialog edit = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.textViewCard)).setText("[book]");
        edit.getActionButton(DialogAction.POSITIVE).performClick();
        // Square brackets are stored escaped with backslashes, so [book] is saved as \[book\].
        assertEquals("\\[book\\]", find(cardId).frontText);
        // Lets work posted to the main looper by the save run before the delete tap.
        shadowOf(Looper.getMainLooper()).idle();

        rc.getChildAt(0).findViewById(R.id.delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The row leaves the adapter and the card leaves the database, so findCards gives null.
        assertEquals(0, rc.getAdapter().getItemCount());
        assertNull(find(cardId));
    }

    @Test
    public void deletingAFavouriteOnlyUnfavouritesIt() {
        int deckId = deck();
        int cardId = card(deckId, 1);
        RecyclerView rc = list(deckId, true);

        rc.getChildAt(0).findViewById(R.id.delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, rc.getAdapter().getItemCount());
        // In the favourites-only list, delete removes the row but keeps the card, with fav cleared
        // from 1 to 0.
        assertEquals(0, find(cardId).fav);
    }

    @Test
    public void aDeckWithoutCardsShowsNoCard() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class).putExtra("SUBJECT_ID", deck());
        ListActivity activity = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nocard).getVisibility());
    }

    @Test
    public void aSoundThatCannotBeReadReleasesItsPlayer() throws IOException {
        int deckId = deck();
        File sound = FileManagement.getInstance().getSoundFile(deckId, card(deckId, 0));
        // A one-byte file, so that the sound path exists; the read failure itself comes from the
        // exception registered next.
        Files.write(sound.toPath(), new byte[]{'R'});
        // ShadowMediaPlayer throws this IOException when a player's data source is set to this
        // path.
        ShadowMediaPlayer.addException(DataSource.toDataSource(sound.getAbsolutePath()), new IOException("unreadable"));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects each MediaPlayer shadow as it is created, so the player built for the row can
        // be inspected afterwards.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        list(deckId, false);
        // END is the state after release(), so the player that failed was released rather than
        // left open.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    private int deck() {
        Deck deck = new Deck();
        deck.title = "جعبه";
        deck.lastSee = "نداشتید";
        db.open();
        int id = (int) db.insertDeck(deck);
        db.close();
        return id;
    }

    private int card(int deckId, int fav) {
        Card card = Card.newCard();
        card.deckID = deckId;
        card.frontText = "book";
        card.backText = "کتاب";
        card.fav = fav;
        db.open();
        int id = (int) db.insertCard(card);
        db.close();
        return id;
    }

    private Card find(int cardId) {
        db.open();
        Card card = db.findCards(cardId);
        db.close();
        return card;
    }

    private static RecyclerView list(int deckId, boolean onlyFav) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class).putExtra("SUBJECT_ID", deckId);
        // The extra is added only when asked for; otherwise it is absent from the intent.
        if (onlyFav) intent.putExtra("ONLY_FAV", true);
        ListActivity activity = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.rc);
    }
}
