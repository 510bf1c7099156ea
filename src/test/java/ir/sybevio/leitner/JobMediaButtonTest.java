/*
 * Tests MediaButton against Robolectric's ShadowMediaPlayer. The first test stores a deck and a
 * due card through DBAdapter and writes the card's sound through a content URI. In
 * ShowCardsActivity and then ListActivity, one tap must start a player on that sound file and a
 * second tap must stop it. The second test drives a bare MediaButton: a ranged source is replaced
 * by a whole-file source, which must stop the old progress animator and play beyond the old range.
 * The choreographer is paused and run moves the clock in 16 ms steps, and every shadow player
 * created is gathered in players for playing to scan.
 */
package ir.sybevio.leitner;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ir.sybevio.inside.sharedlibs.widgets.media.AudioRange;
import ir.sybevio.inside.sharedlibs.widgets.media.MediaButton;
import ir.sybevio.inside.sharedlibs.widgets.media.ReadyMediaPlayer;
import ir.sybevio.leitner.actvities.ListActivity;
import ir.sybevio.leitner.actvities.ShowCardsActivity;
import ir.sybevio.leitner.obj_adapter.Card;
import ir.sybevio.leitner.obj_adapter.Deck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 19: a card whose sound was written through the Provider shows the MediaButton when studied
 * and when listed; a tap plays the sound and a second tap stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class JobMediaButtonTest {
    /**
     * Filled by the create listener with each shadow made during the test; it is cleared between
     * the two screens so the list screen cannot pass on the study screen's player.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Test
    public void soundOfACardPlaysAndStopsInStudyAndList() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        DBAdapter db = new DBAdapter(app);
        Deck deck = new Deck();
        deck.title = "جعبه";
        deck.lastSee = "نداشتید";
        Card card = Card.newCard();
        card.frontText = "book";
        card.backText = "کتاب";
        // A past date makes the card due, so the study screen has a card to show instead of
        // closing.
        card.nextStudy = "2020/01/01";
        db.open();
        deck.id = (int) db.insertDeck(deck);
        card.deckID = deck.id;
        int cardId = (int) db.insertCard(card);
        db.close();
        // The test expects the bytes written to this URI to end up at the path that FileManagement
        // gives for this deck and card; that path is what the players are matched against.
        try (OutputStream out = app.getContentResolver()
                .openOutputStream(Uri.parse("content://ir.sybevio.leitner/card/" + cardId))) {
            // Four bytes are enough because the shadow player never decodes them; its length comes
            // from the media info provider.
            out.write(new byte[]{'R', 'I', 'F', 'F'});
        }
        String path = FileManagement.getInstance().getSoundFile(deck.id, cardId).getAbsolutePath();
        // The shadow player needs media info for each data source; this gives every source a 5000
        // ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // frames follow the clock (see run), so an idle does not run the button's animations to their end
        ShadowChoreographer.setPaused(true);

        Intent study = new Intent(app, ShowCardsActivity.class)
                .putExtra("Deck", deck).putExtra("SUBJECT_ID", deck.id);
        tapPlaysThenStops(Robolectric.buildActivity(ShowCardsActivity.class, study).setup().get(), path);

        players.clear();
        Intent list = new Intent(app, ListActivity.class).putExtra("SUBJECT_ID", deck.id);
        tapPlaysThenStops(Robolectric.buildActivity(ListActivity.class, list).setup().get(), path);
    }

    @Test
    public void aNewSourceStopsTheOldRingAndDropsItsRange() throws IOException {
        // The same setup is repeated here so that this test does not depend on the first.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediaButton button = new MediaButton(activity);
        activity.setContentView(button);
        MediaPlayer ranged = new MediaPlayer();
        ranged.setDataSource("ranged.wav");
        button.with(new ReadyMediaPlayer(ranged, new AudioRange(1000, 2000)));
        run(50);
        button.performClick();
        // 100 ms of frames after the tap leave the ranged source playing and its ring animating
        // when the source is swapped.
        run(100);

        final MediaPlayer whole = new MediaPlayer();
        whole.setDataSource("whole.wav");
        button.with(new MediaButton.MediaDataSource() {
            public boolean isDelayed() { return true; }
            public boolean isAutoPlay() { return false; }
            public AudioRange getAudioRange() { return null; }
            public MediaPlayer getMediaPlayer() { return whole; }
        });
        // The private animator is read by reflection, and it must already be stopped right after
        // with is called, before any further frame runs.
        assertFalse(((ValueAnimator) field(button, "progressAnimator")).isRunning());
        button.performClick();
        // run(1500) advances 94 steps of 16 ms, which is 1504 ms, well beyond the old range's
        // 1000-to-2000 span of 1000.
        run(1500);
        assertTrue(shadowOf(whole).isReallyPlaying());   // past the old range's end
    }

    /**
     * getDeclaredField looks only at the object's own class, not its superclasses; a missing field
     * fails the test through an AssertionError.
     */
    private static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void tapPlaysThenStops(Activity activity, String path) {
        // Lets the screen's loading work and first frames run before the button is looked up.
        run(50);
        MediaButton button = (MediaButton) activity.findViewById(R.id.mediaButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        run(500);
        assertTrue(playing(path));
        button.performClick();
        run(500);
        assertFalse(playing(path));
    }

    /** Moves the clock frame by frame, so the animations get their frames. */
    private static void run(int ms) {
        // The clock moves in whole 16 ms steps, so run(50) takes four steps (t = 0, 16, 32, 48)
        // and advances 64 ms.
        for (int t = 0; t < ms; t += 16)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /**
     * True when any collected player is really playing from the same data source as the path;
     * because any player qualifies, a stale player would count too.
     */
    private boolean playing(String path) {
        for (ShadowMediaPlayer p : players)
            if (p.isReallyPlaying() && DataSource.toDataSource(path).equals(p.getDataSource()))
                return true;
        return false;
    }
}
