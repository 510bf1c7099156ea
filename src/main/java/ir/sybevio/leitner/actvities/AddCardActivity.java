/*
 * Lets the user write a new flashcard one side at a time in a single text field and save it into a
 * chosen deck. On a fresh start, a deck picker must succeed before the card slides in and the help
 * hints begin. After recreation, the deck, the card in progress and the visible side come back
 * from the saved Bundle instead. rotateCard swaps which side the field edits, and addCard escapes
 * both sides, stores the card (optionally with a reversed copy) and resets for the next one.
 * nCard, isFront and whichDeckID are the state that all these steps read and write.
 */
package ir.sybevio.leitner.actvities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;

import info.semsamot.actionbarrtlizer.ActionBarRtlizer;
import info.semsamot.actionbarrtlizer.RtlizeEverything;

import ir.sybevio.leitner.BBHelper;
import ir.sybevio.leitner.CalendarUtility;
import ir.sybevio.leitner.DBAdapter;
import ir.sybevio.leitner.R;
import ir.sybevio.leitner.extra.Setting;
import ir.sybevio.leitner.obj_adapter.Card;
import ir.sybevio.leitner.obj_adapter.Deck;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AddCardActivity extends AppCompatActivity implements MaterialIntroListener {
    /**
     * Keys written in onSaveInstanceState and read back in onCreate.
     */
    public static final String BUNDLE_CARD = "add_card.Card";
    public static final String BUNDLE_WHICH_DECK_ID = "add_card.whichDeckID";
    public static final String BUNDLE_IS_FRONT = "add_card.isFront";
    FloatingActionButton fab_add, fab_add2Card;
    DBAdapter db;
    View cardView;
    /**
     * Set only by the deck dialog or by restored state; saveToDB stamps it on every card it
     * writes.
     */
    int whichDeckID;
    /**
     * True while the text field shows the front side. The other side's text waits in nCard until
     * the next flip.
     */
    boolean isFront = true;
    /**
     * The card being composed. The side on screen is copied in from the field only on a flip or a
     * save.
     */
    Card nCard;
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Setting.getInstance().getTheme());
        setContentView(R.layout.activity_add_card);
        editText = findViewById(R.id.et_matn);
        editText.setTextSize(Setting.getInstance().getFontSize());
        fab_add = findViewById(R.id.fab_addCard);
        fab_add2Card = findViewById(R.id.fab_add2Card);

        cardView = findViewById(R.id.cardview);
        db = new DBAdapter(this);
        // On restore, the deck dialog is not shown again and startAnim is not run.
        if (savedInstanceState != null) {
            whichDeckID = savedInstanceState.getInt(BUNDLE_WHICH_DECK_ID);
            nCard = savedInstanceState.getParcelable(BUNDLE_CARD);
            isFront = savedInstanceState.getBoolean(BUNDLE_IS_FRONT);
        } else {
            // nCard is assigned right after the dialog is built and before any of its callbacks
            // can run.
            selectDeck();
            nCard = new Card();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final ActionBarRtlizer actionBarRtlizer = new ActionBarRtlizer(this);
        final ViewGroup actionBarView = actionBarRtlizer.getActionBarView();
        final ViewGroup homeView = (ViewGroup) actionBarRtlizer.getHomeView();
        actionBarRtlizer.flipActionBarUpIconIfAvailable(homeView);
        RtlizeEverything.rtlize(actionBarView);
        RtlizeEverything.rtlize(homeView);
        return true;
    }

    /**
     * Shows a non-cancelable dialog listing every deck with nothing preselected (index -1).
     */
    private void selectDeck() {
        db.open();
        // decks is final so the callback can map the chosen index back to a deck id.
        final List<Deck> decks = db.getAllDecks();
        db.close();
        new MaterialDialog.Builder(this)
                .typeface("IRANSansMobile(FaNum).ttf", "IRANSansMobile(FaNum).ttf")
                .title("انتخاب جعبه")
                .content("در کدام جعبه بندی قرار می دهید؟")
                .positiveText("انتخاب")
                .negativeText("بازگشت")
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        try {
                            // With no item chosen, getSelectedIndex gives -1 and decks.get throws.
                            // The catch shows a toast and opens the picker again, so the screen
                            // cannot proceed without a deck.
                            whichDeckID = decks.get(dialog.getSelectedIndex()).id;
                            startAnim();
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(AddCardActivity.this, "جعبه ای انتخاب کنید", Toast.LENGTH_SHORT).show();
                            selectDeck();
                        }

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Backing out of the deck choice closes the activity, since no card can be
                        // saved without a deck.
                        finish();
                    }
                })

                .items(decks)
                .itemsGravity(GravityEnum.END)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Returning true accepts the tapped item as the selection that the
                        // positive button reads.
                        return true;
                    }
                })
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // A cancel also reopens the picker rather than leaving the screen without
                        // a deck.
                        selectDeck();
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                }).show();
    }

    /**
     * Fills the scheduling fields of a brand-new card: EF 2.5, time 0, level TALIGH, and nextStudy
     * set to today's date from CalendarUtility formatted as yyyy/MM/dd, so the card is due at
     * once.
     */
    private void saveToDB(Card thisCard, boolean is2Tarafe) {
        thisCard.deckID = whichDeckID;
        thisCard.EF = "2.5";
        thisCard.time = 0;
        thisCard.level = Card.TALIGH;
        Calendar c = CalendarUtility.getCurrentDay();
        SimpleDateFormat dft = new SimpleDateFormat("yyyy/MM/dd");
        thisCard.nextStudy = dft.format(c.getTime());
        db.open();
        db.insertCard(thisCard);
        // The reversed copy reuses the same object with front and back swapped. After a two-sided
        // save, thisCard holds the swapped texts, and addCard replaces nCard afterwards.
        if (is2Tarafe) {
            String f = thisCard.frontText;
            thisCard.frontText = thisCard.backText;
            thisCard.backText = f;
            db.insertCard(thisCard);
        }
        db.close();

        Toast.makeText(this, "ذخیره شد", Toast.LENGTH_SHORT).show();


    }

    public void rotateCard(View view) {
        // Squeezes the card to zero width in 150 ms, swaps the edited side in onStop while the
        // card is edge-on, then widens it back, so the text change is never seen mid-flip.
        ViewAnimator
                .animate(cardView)
                .scaleX(1, 0)

                .duration(150)
                .accelerate()
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        // isFront means the field holds the front. initFrontCard then stores it
                        // and shows the back, and initBackCard does the reverse.
                        if (isFront)
                            initFrontCard();
                        else
                            initBackCard();
                    }


                })
                .thenAnimate(cardView)
                .scaleX(0, 1)
                .duration(150)
                .decelerate()
                .start();
    }

    private void initFrontCard() {
        // Leaving the front: the field goes into frontText, and backText is loaded with the
        // back-side hint.
        isFront = false;
        nCard.frontText = editText.getText().toString();
        editText.setText(nCard.backText);
        editText.setHint("متن پشت کارت");
    }

    private void initBackCard() {
        // The mirror of initFrontCard. It is also used after a save to put the field back on the
        // front side.
        isFront = true;
        nCard.backText = editText.getText().toString();
        editText.setText(nCard.frontText);
        editText.setHint("متن روی کارت");
    }

    public void addCard(View view) {
        if (!isCardEmpty()) {

            // Only the side on screen needs copying, because the other side was stored at the last
            // flip.
            if (isFront)
                nCard.frontText = editText.getText().toString();
            else
                nCard.backText = editText.getText().toString();
            // Escaping happens before saveToDB, so both the normal card and the reversed copy
            // store escaped text.
            nCard.frontText = BBHelper.escapeBBCode(nCard.frontText);
            nCard.backText = BBHelper.escapeBBCode(nCard.backText);
            // The pressed button's tag picks the mode: only a tag equal to 2side after trimming
            // adds the reversed card. The tag must be set, or toString fails.
            saveToDB(nCard, view.getTag().toString().trim().equals("2side"));
            ViewAnimator
                    .animate(cardView)
                    .translationY(-2000)
                    .duration(300)
                    .accelerate()
                    .onStop(new AnimationListener.Stop() {
                        @Override
                        public void onStop() {
                            // Once the card has flown off the top, a fresh Card replaces the saved
                            // one and the field is cleared. initBackCard then stores the empty
                            // back and shows the empty front, so the next card starts on its front
                            // side as it slides in from below.
                            nCard = new Card();
                            editText.setText("");
                            initBackCard();

                        }
                    })
                    .thenAnimate(cardView)
                    .translationY(2000, 0)
                    .duration(300)
                    .decelerate()
                    .start();
        } else {
            Toast.makeText(this, "محتوای کارت خالی است", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Slides the card in from 2000 px below over 500 ms and then starts the help hints. It runs
     * once a deck has been chosen.
     */
    public void startAnim() {
        ViewAnimator
                .animate(cardView)

                .translationY(2000, 0)

                .duration(500)
                .decelerate()
                .start();
        showHelp();
    }

    @Override
    public void onBackPressed() {
        // isEmptyCard is true when the card has content, so the warning appears only for unsaved
        // text. The neutral button has no callback and keeps the user on the screen.
        boolean isEmptyCard = !isCardEmpty();
        if (isEmptyCard) {
            new MaterialDialog.Builder(this)
                    .typeface("IRANSansMobile(FaNum).ttf", "IRANSansMobile(FaNum).ttf")
                    .title("خروج از صفحه")
                    .content("ما تشخیص داده ایم که اطلاعاتی روی کارت جدید نوشته اید که ذخیره نشده است. " +
                            "در صورت خروج اطلاعات این کارت از بین خواهد رفت.")
                    .negativeText("خروج بدون ذخیره سازی")
                    .neutralText("ادامه می دم")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                        }
                    })

                    .show();
        } else {
            super.onBackPressed();
        }


    }

    public boolean isCardEmpty() {
        // Checks the side stored in nCard together with the field, which holds the other side.
        // Example: isFront true, backText " dog ", field empty; the trimmed back is non-empty, so
        // the result is false. Only when both are blank or null is the result true.
        return !(isFront ? ((nCard.backText != null && nCard.backText.trim().length() > 0) || editText.getText().toString().trim().length() > 0) :
                ((nCard.frontText != null && nCard.frontText.trim().length() > 0) || editText.getText().toString().trim().length() > 0));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_WHICH_DECK_ID, whichDeckID);
        // nCard is stored as it is. The field's current text is not copied into it here.
        outState.putParcelable(BUNDLE_CARD, nCard);
        outState.putBoolean(BUNDLE_IS_FRONT, isFront);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Nothing extra is restored here, because onCreate already reads the Bundle.
        super.onRestoreInstanceState(savedInstanceState);


    }


    private void showHelp() {
        // Starts the two-step hint chain at the save button, with usage id H11.
        showIntro(fab_add, "H11", "بعد از وارد کردن اطلاعات یک کارت باید اون رو ذخیره کنید", Focus.MINIMUM);
    }

    @Override
    public void onUserClicked(String UsageId) {
        // Tapping the H11 hint brings up H12 on the two-sided save button. Any other id ends the
        // chain.
        if (UsageId.equals("H11"))
            showIntro(fab_add2Card, "H12", "اگر میخواید یک کارت دوباره ذخیره بشه، یه بار خودش یه بار برعکس رو این دکمه بزنید", Focus.MINIMUM);
    }

    public void showIntro(View view, String id, String text, Focus focusType) {
        // This activity is the listener, so onUserClicked receives each hint's usage id.
        // performClick(false) keeps a tap on the hint from also pressing the target button.
        new MaterialIntroView.Builder(this).enableDotAnimation(true)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(focusType)
                .setDelayMillis(200)
                .enableFadeAnimation(true)
                .setListener(this)
                .performClick(false)
                .setInfoText(text)
                .setTarget(view)
                .setUsageId(id) //THIS SHOULD BE UNIQUE ID
                .show();
    }
}
