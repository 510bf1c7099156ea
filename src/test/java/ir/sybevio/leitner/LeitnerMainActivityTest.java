/*
 * Exercises MainActivity's deck list. Each test seeds the database through the insertDeck and
 * insertCard helpers, starts the activity, then finds rows by their title text. The add, edit,
 * delete and open flows are driven through MaterialDialog menus, the colour picker and the intents
 * the activity starts. Two tests call the static getAllNeedReedCard and ExitNewCard2TalighFromDB
 * directly to pin the due-count arithmetic. A fresh start always lists DEFAULT_DECK, so list
 * counts include it.
 */
package ir.sybevio.leitner;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.flask.colorpicker.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import ir.sybevio.leitner.actvities.ListActivity;
import ir.sybevio.leitner.actvities.MainActivity;
import ir.sybevio.leitner.actvities.ShowCardsActivity;
import ir.sybevio.leitner.extra.CalendarTool;
import ir.sybevio.leitner.extra.Setting;
import ir.sybevio.leitner.obj_adapter.Card;
import ir.sybevio.leitner.obj_adapter.Deck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 5 and the start of job 7, through MainActivity and its deck rows; the due-count rule. */
@RunWith(RobolectricTestRunner.class)
public class LeitnerMainActivityTest {
    /**
     * The title of the deck listed without any insert; it is why the list counts below are one
     * more than the inserted decks.
     */
    private static final String DEFAULT_DECK = "لغات (جعبه پیش فرض)";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Opened and closed around each use, so it is not held open while the activity reads the
     * database.
     */
    private final DBAdapter db = new DBAdapter(app);

    @Test
    public void startListsEveryDeckWithItsCounts() {
        Deck deck = insertDeck("فعل ها");
        insertCard(deck.id, 0, "2020/01/01");      // due
        insertCard(deck.id, 0, "2999/01/01");      // not due yet
        // Of the three cards, the past level-0 card and this new card fit the quota and are due,
        // while the 2999 card is not; the row therefore shows 3 cards and 2 due.
        insertCard(deck.id, Card.TALIGH, "2020/01/01"); // new, within the daily quota

        MainActivity main = start();

        RecyclerView rc = (RecyclerView) main.findViewById(R.id.rc);
        assertEquals(2, rc.getAdapter().getItemCount());
        assertEquals("[تعداد کارت ها: 0, آماده مطالعه: 0, آخرین مطالعه: نداشتید]", texts(row(main, DEFAULT_DECK)));
        assertEquals("[تعداد کارت ها: 3, آماده مطالعه: 2, آخرین مطالعه: نداشتید]", texts(row(main, "فعل ها")));
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Starting the activity leaves two alarms scheduled.
        assertEquals(2, shadowOf(am).getScheduledAlarms().size());
    }

    @Test
    public void addDeckNeedsAThreeCharacterNameThenAColour() {
        MainActivity main = start();
        ((ViewGroup) main.findViewById(R.id.buttons)).getChildAt(0).performClick();
        idle();
        MaterialDialog name = (MaterialDialog) ShadowDialog.getLatestDialog();
        // With two characters the positive button stays disabled; each setText is followed by an
        // idle before the button is checked.
        name.getInputEditText().setText("ab");
        idle();
        assertFalse(name.getActionButton(DialogAction.POSITIVE).isEnabled());
        name.getInputEditText().setText("جعبه تازه");
        idle();
        name.getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        int colour = pickColour();

        // The new row's colour swatch must carry the colour picked, read from its ColorDrawable
        // background.
        assertEquals(colour, ((ColorDrawable) row(main, "جعبه تازه").findViewById(R.id.deck_color).getBackground()).getColor());
        Deck saved = findDeck("جعبه تازه");
        assertEquals(colour, saved.color);
        assertEquals("نداشتید", saved.lastSee);
    }

    @Test
    public void editFromTheLongPressMenuSavesTitleAndColour() {
        MainActivity main = start();
        // Menu item 0 opens the name dialog with the current title already filled in.
        menu(main, DEFAULT_DECK, 0);
        MaterialDialog name = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(DEFAULT_DECK, name.getInputEditText().getText().toString());
        name.getInputEditText().setText("واژه ها");
        idle();
        name.getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        int colour = pickColour();

        db.open();
        List<Deck> decks = db.getAllDecks();
        db.close();
        // Still a single deck, so the edit changed the existing deck rather than adding one.
        assertEquals(1, decks.size());
        assertEquals("واژه ها", decks.get(0).title);
        assertEquals(colour, decks.get(0).color);
        // row throws when no row has this title, so the call checks that the list shows the new
        // name.
        row(main, "واژه ها");
    }

    @Test
    public void deleteFromTheMenuRemovesDeckCardsAndSoundsAfterConfirming() throws IOException {
        Deck deck = insertDeck("حذف شونده");
        int cardId = insertCard(deck.id, 0, "2020/01/01");
        File sound = FileManagement.getInstance().getSoundFile(deck.id, cardId);
        FileOutputStream out = new FileOutputStream(sound);
        out.write(new byte[]{1, 2, 3});
        out.close();
        MainActivity main = start();

        // Item 1 asks for confirmation; nothing is removed until the confirm dialog's positive
        // button is clicked.
        menu(main, "حذف شونده", 1);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        RecyclerView rc = (RecyclerView) main.findViewById(R.id.rc);
        assertEquals(1, rc.getAdapter().getItemCount());
        assertEquals(DEFAULT_DECK, ((TextView) rc.getChildAt(0).findViewById(R.id.deck_title)).getText().toString());
        assertNull(findDeck("حذف شونده"));
        db.open();
        // Looks up cards whose deck-id column equals this deck's id; there must be none left.
        assertEquals(0, db.getAllDecksCards("" + deck.id, DBAdapter.KEY_CARD_DK_ID, null).size());
        db.close();
        assertFalse(sound.getParentFile().exists());
    }

    @Test
    public void menuOpensTheDecksCardsAndItsFavourites() {
        Deck deck = insertDeck("فعل ها");
        MainActivity main = start();

        menu(main, "فعل ها", 2);
        Intent cards = shadowOf(main).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), cards.getComponent().getClassName());
        assertEquals(deck.id, cards.getIntExtra("SUBJECT_ID", -1));
        assertFalse(cards.hasExtra("ONLY_FAV"));

        menu(main, "فعل ها", 3);
        Intent favs = shadowOf(main).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), favs.getComponent().getClassName());
        assertEquals(deck.id, favs.getIntExtra("SUBJECT_ID", -1));
        assertTrue(favs.getBooleanExtra("ONLY_FAV", false));
    }

    @Test
    public void tappedDeckOpensStudyAndADeckWithNothingDueCloses() {
        MainActivity main = start();
        // The default deck has no cards, so the study intent it starts leads to a screen with
        // nothing to show.
        row(main, DEFAULT_DECK).performClick();
        Intent study = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowCardsActivity.class.getName(), study.getComponent().getClassName());
        Deck deck = study.getParcelableExtra("Deck");
        assertEquals(DEFAULT_DECK, deck.title);
        assertEquals(deck.id, study.getIntExtra("SUBJECT_ID", -1));

        // The toast and isFinishing check show that ShowCardsActivity closes itself when nothing
        // is due.
        ShowCardsActivity show = Robolectric.buildActivity(ShowCardsActivity.class, study).setup().get();
        idle();
        assertEquals("کارتی برای مطالعه نیست", ShadowToast.getTextOfLatestToast());
        assertTrue(show.isFinishing());
    }

    @Test
    public void dueCountTakesNewCardsByDailyQuotaPerDayOfGap() {
        Setting.getInstance().setNumberOfEveryDayNewCard(2);
        Deck deck = insertDeck("فعل ها");
        // One due level-0 card, one future card, and ten new cards, with a quota of 2 per day.
        insertCard(deck.id, 0, "2020/01/01");
        insertCard(deck.id, 0, "2999/01/01");
        for (int i = 0; i < 10; i++) insertCard(deck.id, Card.TALIGH, "2020/01/01");
        db.open();
        // never opened: one day's quota
        assertEquals(2 + 1, MainActivity.getAllNeedReedCard(db, deck));
        // opened long ago: the gap counts three days at most
        deck.lastclick = "1400/1/1";
        // With the gap capped at three days, 2 × 3 = 6 new cards, plus the one due card, gives 7.
        assertEquals(6 + 1, MainActivity.getAllNeedReedCard(db, deck));
        // what was added today comes off, but the new-card part never goes below zero
        Setting.getInstance().setTodayAddedCard(deck.id, 5);
        // 6 − 5 = 1 new card, plus 1 due card, gives 2.
        assertEquals(6 - 5 + 1, MainActivity.getAllNeedReedCard(db, deck));
        Setting.getInstance().setTodayAddedCard(deck.id, 9);
        // 6 − 9 would be −3, which is held at 0, so only the due card is left.
        assertEquals(1, MainActivity.getAllNeedReedCard(db, deck));
        db.close();
        // a card let out of Taaligh but not studied yet counts
        insertCard(deck.id, -1, "2020/01/01");
        db.open();
        // The level −1 card adds 1 to the 1 from before, while the new-card part is still 0 after
        // 9 added today.
        assertEquals(2, MainActivity.getAllNeedReedCard(db, deck));
        db.close();
    }

    @Test
    public void newCardsLetOutInSeveralBatchesOfOneDayKeepTheDailyQuota() {
        // With a quota of 3, the first call lets out both of the 2 new cards.
        Setting.getInstance().setNumberOfEveryDayNewCard(3);
        Deck deck = insertDeck("فعل ها");
        for (int i = 0; i < 2; i++) insertCard(deck.id, Card.TALIGH, "2020/01/01");
        db.open();
        MainActivity.ExitNewCard2TalighFromDB(db, deck);
        db.close();
        // Setting lastclick to today makes the later calls count as the same day.
        deck.lastclick = new CalendarTool().getIranianDate();
        for (int i = 0; i < 5; i++) insertCard(deck.id, Card.TALIGH, "2020/01/01");
        db.open();
        MainActivity.ExitNewCard2TalighFromDB(db, deck);
        // With 5 more new cards, the second call lets out 1 more to reach the quota of 3, and the
        // third lets out none; that leaves 7 − 3 = 4 still in Taaligh.
        MainActivity.ExitNewCard2TalighFromDB(db, deck);
        assertEquals(7 - 3, db.getAllTalighDkCards(deck.id));
        db.close();
    }

    /**
     * The idle after setup lets the list's posted work finish before rows are looked up.
     */
    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the deck's row and picks the menu item. */
    private void menu(MainActivity main, String title, int item) {
        // performLongClick returns true only when a long-click listener handled the press.
        assertTrue(row(main, title).performLongClick());
        idle();
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Items are picked by their position in the menu's RecyclerView: 0 edit, 1 delete, 2
        // cards, 3 favourites, as these tests use them.
        menu.getRecyclerView().getChildAt(item).performClick();
        idle();
    }

    /** In the shown colour picker: it offers colours, and its positive button saves the picked one. */
    private int pickColour() {
        // The picker must offer 10 colours; the selected colour is read before the positive button
        // saves it, and that value is returned for comparison.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView wheel = find(picker.getWindow().getDecorView(), ColorPickerView.class);
        assertEquals(10, wheel.getAllColors().length);
        int colour = wheel.getSelectedColor();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return colour;
    }

    private View row(MainActivity main, String title) {
        // Only the RecyclerView's attached children are searched, so the title must be in a row
        // that is laid out; otherwise an AssertionError is thrown.
        RecyclerView rc = (RecyclerView) main.findViewById(R.id.rc);
        for (int i = 0; i < rc.getChildCount(); i++) {
            View row = rc.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.deck_title)).getText().toString()))
                return row;
        }
        throw new AssertionError("no row " + title);
    }

    /** The row's texts below its title. */
    private static String texts(View row) {
        // Joins the count, due and last-seen texts in the same bracketed form as List.toString, to
        // compare against one expected string.
        return "[" + ((TextView) row.findViewById(R.id.deck_card_count)).getText() + ", "
                + ((TextView) row.findViewById(R.id.deck_due_count)).getText() + ", "
                + ((TextView) row.findViewById(R.id.deck_last_seen)).getText() + "]";
    }

    /**
     * Depth-first, in child order, returning the first view of the given type or null.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    private Deck insertDeck(String title) {
        Deck deck = new Deck();
        deck.title = title;
        deck.lastSee = "نداشتید";
        db.open();
        deck.id = (int) db.insertDeck(deck);
        db.close();
        return deck;
    }

    /**
     * nextStudy is a year/month/day string compared against today; level is set directly, such as
     * 0, -1 or Card.TALIGH.
     */
    private int insertCard(int deckId, int level, String nextStudy) {
        Card card = Card.newCard();
        card.deckID = deckId;
        card.level = level;
        card.nextStudy = nextStudy;
        db.open();
        int id = (int) db.insertCard(card);
        db.close();
        return id;
    }

    /**
     * Returns the first deck with this exact title, or null when none matches.
     */
    private Deck findDeck(String title) {
        db.open();
        List<Deck> decks = db.getAllDecks();
        db.close();
        for (Deck d : decks)
            if (title.equals(d.title)) return d;
        return null;
    }
}
