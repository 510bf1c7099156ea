/*
 * Drives ShowCardsActivity's CardStack with synthetic drags and checks each grade by reading the
 * cards back from the database. open seeds a deck of due cards and launches the activity. swipe
 * sends a press, five moves and a release, then advances the main looper one second. Each test
 * calls open first because it sets the fields the helpers use. In the tests, the direction of a
 * long diagonal swipe picks the section: up-left is easy (0), up-right is hard (1), down-left
 * leaves the card (2) and down-right is wrong (3).
 */
package com.alvevik.cardstack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import ir.sybevio.leitner.CalendarUtility;
import ir.sybevio.leitner.DBAdapter;
import ir.sybevio.leitner.R;
import ir.sybevio.leitner.actvities.ShowCardsActivity;
import ir.sybevio.leitner.obj_adapter.Card;
import ir.sybevio.leitner.obj_adapter.Deck;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetCardStackSwipeTest {

    /**
     * All three fields are set by open and used by the swipe, topText and card helpers.
     */
    private CardStack stack;
    private DBAdapter db;
    private int deckId;

    @Test
    public void finalReportScalesTheAverageGradeToAPercentage() {
        // Four cards: the next three swipes grade easy and the last one grades hard.
        TextView report = open("A", "B", "C", "D");
        swipe(-400, -400);
        swipe(-400, -400);
        swipe(-400, -400);
        swipe(400, -400);
        // (5 + 5 + 5 + 3) / 4 = 4.5, scaled by 20
        assertTrue(report.getText().toString(), report.getText().toString().endsWith("درصد پاسخگویی: 90"));
    }

    /** Opens ShowCardsActivity on a new deck whose due cards have these fronts; gives its report view. */
    private TextView open(String... fronts) {
        db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        Deck deck = new Deck();
        deck.title = "widgets";
        deck.lastSee = "نداشتید";
        deckId = (int) db.insertDeck(deck);
        for (String front : fronts) {
            Card card = Card.newCard();
            card.deckID = deckId;
            card.frontText = front;
            card.backText = front.toLowerCase();
            db.insertCard(card);
        }
        // The deck is read back so it carries the counts filled in at load time. get(0) relies on
        // this deck being the only one.
        deck = db.getAllDecks().get(0);
        db.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowCardsActivity.class);
        intent.putExtra("Deck", deck);
        intent.putExtra("SUBJECT_ID", deckId);
        ShowCardsActivity activity = Robolectric.buildActivity(ShowCardsActivity.class, intent).setup().get();
        // Runs the work queued during setup so the stack is laid out before its size is read for
        // swipes.
        idle();
        stack = activity.findViewById(R.id.container);
        return activity.findViewById(R.id.final_report);
    }

    @Test
    public void swipesGradeBySectionAndAWrongCardComesBackBeforeTheReport() {
        // Three cards, so the fourth studied card counted at the end is the wrong card shown
        // again.
        TextView report = open("A", "B", "C");

        // a short swipe and a long one into section 2 leave the card
        String first = topText();
        swipe(-70, -70);
        swipe(-400, 400);
        // Neither swipe counts as a grade, so the index stays on the first card.
        assertEquals(0, stack.getCurrIndex());
        assertEquals(first, topText());
        // The EF string is compared as stored, so the card still holds its starting value.
        assertEquals("2.5", card(first).EF);

        // Easy and hard both move a card to level 1, with its next study tomorrow.
        String tomorrow = day(1);
        swipe(-400, -400);                       // section 0: easy
        Card easy = card(first);
        assertEquals(1, easy.level);
        assertEquals(2.5f, Float.parseFloat(easy.EF), 0.001f);
        assertEquals(tomorrow, easy.nextStudy);

        String second = topText();
        swipe(400, -400);                        // section 1: hard
        Card hard = card(second);
        assertEquals(1, hard.level);
        // Hard lowers the EF from 2.5 by 0.14.
        assertEquals(2.36f, Float.parseFloat(hard.EF), 0.001f);
        assertEquals(tomorrow, hard.nextStudy);

        String third = topText();
        swipe(400, 400);                         // section 3: wrong
        Card wrong = card(third);
        assertEquals(0, wrong.level);
        // A wrong card drops to level 0, with its next study today.
        assertEquals(day(0), wrong.nextStudy);
        // The index has passed all three cards, yet the report stays empty while the wrong card is
        // still pending.
        assertEquals(3, stack.getCurrIndex());
        assertEquals("", report.getText().toString());
        assertEquals(third, topText());          // the wrong card is shown again at the end

        // Grading the repeated card easy raises it back to level 1 and brings up the report.
        swipe(-400, -400);
        assertEquals(4, stack.getCurrIndex());
        assertEquals(1, card(third).level);
        assertTrue(report.getText().toString().startsWith("کارتهای مطالعه شده : 4"));
    }

    /** Drags from the top card's middle by (dx, dy) px and lets go, then waits for the animations. */
    private void swipe(float dx, float dy) {
        // Starts at the stack's horizontal middle, a third of the way down, which is on the top
        // card.
        float x = stack.getWidth() / 2f;
        float y = stack.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        dispatch(t, t, MotionEvent.ACTION_DOWN, x, y);
        // Five moves 10 ms apart, each a fifth of the way: for dx = -400 that is -80, -160 and so
        // on up to -400.
        for (int i = 1; i <= 5; i++) {
            dispatch(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5);
        }
        // The release comes 60 ms after the press, at the full offset.
        dispatch(t, t + 60, MotionEvent.ACTION_UP, x + dx, y + dy);
        idle();
    }

    private void dispatch(long down, long time, int action, float x, float y) {
        // The event comes from a pool, and recycle returns it once the stack has handled it.
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        stack.dispatchTouchEvent(event);
        event.recycle();
    }

    private void idle() {
        // Moves the looper clock one second ahead, so delayed animation steps run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String topText() {
        // The top card is the last child, the one drawn over the others.
        View top = stack.getChildAt(stack.getChildCount() - 1);
        assertEquals(View.VISIBLE, top.getVisibility());
        return ((TextView) top.findViewById(R.id.textViewCard)).getText().toString();
    }

    private Card card(String front) {
        db.open();
        try {
            // Opens the database anew on each call, so it reads what the activity has written
            // since the last call.
            for (Card c : db.getAllDecksCards("" + deckId, "deck_id", null)) {
                if (c.frontText.equals(front)) return c;
            }
            throw new AssertionError("no card " + front);
        } finally {
            db.close();
        }
    }

    private static String day(int offset) {
        Calendar c = CalendarUtility.getCurrentDay();
        c.add(Calendar.DATE, offset);
        // The same yyyy/MM/dd pattern the nextStudy values are compared in.
        return new SimpleDateFormat("yyyy/MM/dd").format(c.getTime());
    }
}
