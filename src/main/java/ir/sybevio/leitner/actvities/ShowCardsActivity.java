/*
 * Runs a study session over one deck's cards. Cards are loaded from the database, ordered, shown
 * in a swipeable stack and graded by the direction of the swipe. onCreate reads the theme colors,
 * builds mData through fillData, then binds it to the stack through SwipeStackAdapter, which holds
 * the same list object. Each graded swipe rescores the card in UpdateCard and writes it back, and
 * an incorrect card is appended to the list again after a delay. chkEmptyCards then checks whether
 * the stack has run out, stamps the deck's last-seen date and shows a summary. A chain of intro
 * overlays keyed F11 to F14 explains the swipe directions.
 */
package ir.sybevio.leitner.actvities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.alvevik.cardstack.CardStack;
import com.alvevik.cardstack.ScrollViewEx;

import info.semsamot.actionbarrtlizer.ActionBarRtlizer;
import info.semsamot.actionbarrtlizer.RtlizeEverything;

import ir.sybevio.inside.sharedlibs.widgets.media.MediaButton;
import ir.sybevio.inside.sharedlibs.widgets.BBString;
import ir.sybevio.inside.sharedlibs.widgets.TextViewEx;
import ir.sybevio.inside.sharedlibs.widgets.media.ReadyMediaPlayer;
import ir.sybevio.leitner.CalendarUtility;
import ir.sybevio.leitner.DBAdapter;
import ir.sybevio.leitner.FileManagement;
import ir.sybevio.leitner.R;
import ir.sybevio.leitner.extra.CalendarTool;
import ir.sybevio.leitner.extra.Setting;
import ir.sybevio.leitner.extra.TimeFormatter;
import ir.sybevio.leitner.obj_adapter.Card;
import ir.sybevio.leitner.obj_adapter.Deck;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import xyz.hanks.library.bang.SmallBang;
import xyz.hanks.library.bang.SmallBangListener;

public class ShowCardsActivity extends AppCompatActivity implements MaterialIntroListener {

    private static final Integer FRONT_SIDE = 1;
    private static final Integer BACK_SIDE = 2;
    /**
     * Delay in milliseconds before an incorrect card is appended again. It is shorter than the 400
     * ms used in chkEmptyCards, so the end-of-stack check already sees the appended card.
     */
    private static final long WAIT_TIME = 300;


    /**
     * Grades on a 0 to 5 scale. They feed both the easiness formula in UpdateCard and the
     * percentage in the final report.
     */
    private final int Q_EASY = 5;
    private final int Q_HARD = 3;
    private final int Q_INCORRECT = 0;
    private CardStack mCardStack;
    private ArrayList<Card> mData;
    private SwipeStackAdapter mCardAdapter;

    int primaryColor;
    int primaryDarkColor;
    int accentColor;

    DBAdapter db;                //Database
    int dkID;

    /**
     * Session counters, only ever increased in swipeEnd. R_QSUM is the running sum of grades, so
     * R_QSUM / R_readCard is the average grade.
     */
    int R_easy, R_hard, R_incorrect, R_readCard;
    float R_QSUM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView, so the inflated layout and the fetchThemedColor
        // calls below use it.
        super.setTheme(Setting.getInstance().getTheme());


        setContentView(R.layout.activity_show_cards);

        primaryColor = fetchThemedColor(R.attr.colorPrimary);
        primaryDarkColor = fetchThemedColor(R.attr.colorPrimaryDark);
        accentColor = fetchThemedColor(R.attr.colorAccent);

        db = new DBAdapter(this);//Database
        // The deck id comes from the "SUBJECT_ID" extra, or -1 when it is absent. The card
        // queries, the sound files and the last-seen update use it, while fillData stamps the last
        // click through the id of the "Deck" extra.
        dkID = getIntent().getIntExtra("SUBJECT_ID", -1);
        mData = new ArrayList<>();
        mCardStack = findViewById(R.id.container);
        mCardStack.setContentResource(R.layout.card_layout);
        mCardStack.setStackMargin(20);

        // fillData replaces mData with a new list, so it must run before initCardStack hands the
        // list to the adapter.
        fillData();

        initCardStack();
        showHelp();
    }

    private void initCardStack() {
        mCardAdapter = new SwipeStackAdapter(mData);
        mCardStack.setAdapter(mCardAdapter);
        mCardStack.setListener(new CardStack.CardEventListener() {
            @Override
            public boolean swipeEnd(int section, float distance) {
                // sections 0, 1 and 3 grade the card, section 2 is ignored


                if (distance > 300) {
                    // Section 2 is rejected even past the 300 threshold, and only a graded swipe
                    // returns true.
                    if (section == 2) return false;
                    int Q;
                    // The card is taken at the stack's current index, so grading applies to the
                    // card being swiped.
                    Card thisCard = mData.get(mCardStack.getCurrIndex());
                    switch (section) {
                        case 0:                      //آسان
                            Q = Q_EASY;
                            R_easy += 1;
                            R_QSUM += Q;
                            break;
                        case 1:                      //سخت
                            Q = Q_HARD;
                            R_hard += 1;
                            R_QSUM += Q;
                            break;
                        case 3:                      //اشتباه
                        default:
                            Q = Q_INCORRECT;
                            R_incorrect += 1;
                            R_QSUM += Q;
                            break;
                    }
                    // Example: one easy and one hard swipe leave R_readCard 2 and R_QSUM 8.
                    R_readCard++;
                    UpdateCard(thisCard, Q);
                    // Runs after UpdateCard so that its 400 ms delay is queued after the 300 ms
                    // re-append of an incorrect card.
                    chkEmptyCards();
                    return true;
                }
                return false;
            }

            @Override
            public boolean swipeStart(int section, float distance) {
                return false;
            }

            @Override
            public boolean swipeContinue(int section, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void discarded(int mIndex, int direction) {

            }

            @Override
            public void topCardTapped() {

            }
        });
    }

    public void chkEmptyCards() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ShowCardsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The session ends only when the current index reaches the list size.
                        // Because incorrect cards are appended again, the size can keep growing,
                        // and the report appears only once every card has been answered without an
                        // incorrect swipe pending.
                        if (mCardStack.getCurrIndex() == mCardAdapter.getCount()) {
                            CalendarTool date = new CalendarTool();
                            db.open();//Database
                            db.updateDeckLastSee(date.getIranianDate(), dkID); //Database

                            db.close();//Database
                            Toast.makeText(ShowCardsActivity.this, "تاریخ آخرین مطالعه بروز شد: " + date.getIranianDate(), Toast.LENGTH_SHORT).show();
                            TextView final_report = findViewById(R.id.final_report);
                            final_report.setTextSize(Setting.getInstance().getFontSize());
                            // The average grade, from 0 to 5, times 20 gives a score from 0 to
                            // 100. Example: R_QSUM 8 over 2 cards is 4, times 20 gives 80.
                            final_report.setText("کارتهای مطالعه شده : " + R_readCard + "\n" + "کارتهای آسان : " + R_easy + "\n" + "کارتهای سخت : " + R_hard + "\n " + "کارتهای ناصحیح : " + R_incorrect + "\n" + "درصد پاسخگویی: " + (int) (R_QSUM / R_readCard * 20));
                        }
                    }
                });
            }
        }, 400);
    }

    private void fillData() {   //Database
        Deck thisDeck = (Deck) getIntent().getExtras().get("Deck");
        db.open();
        // Runs against the open database before either card query below.
        MainActivity.ExitNewCard2TalighFromDB(db, thisDeck);
        db.close();

        String PerCardsmode = null, NewCardsmode;
        int rdMode = Setting.getInstance().getReadMode();
        // Read modes 0, 2 and 1 map to ORDER BY fragments on last_seen or to random order. Any
        // other value leaves PerCardsmode null, and null is passed as is.
        if (rdMode == 0) {
            PerCardsmode = "last_seen ASC";//به ترتیب قدیمی به جدید
        } else if (rdMode == 2) {
            PerCardsmode = "last_seen DESC";//به ترتیب جدیدترین به قدیمی ترین
        } else if (rdMode == 1) {
            PerCardsmode = " RANDOM() ";//رندوم
        }
        // New cards come in ID order when the setting is ADD_NEW_CARD_NEWEST_FIRST, otherwise in
        // random order.
        NewCardsmode = Setting.getInstance().getAddNewCardMode() == Setting.ADD_NEW_CARD_NEWEST_FIRST ? "ID ASC" : " RANDOM() ";
        int showNewPerMode;
        showNewPerMode = Setting.getInstance().getShowNew_PerCardsMode();

        CalendarTool date = new CalendarTool();//Database
        thisDeck.lastclick = date.getIranianDate();
        db.open();
        db.updateDeckLastClick(thisDeck.lastclick, thisDeck.id);

        //بارگذاری کارته های قدیمی و جدید از دیتابیس
        List<Card> perCards = db.findOldCards("" + dkID, "deck_id", PerCardsmode);
        // New cards are those at level Card.EXIEDFROMTALIGH. UpdateCard moves such a card to level
        // 1 on a correct answer.
        List<Card> newCards = db.findCardsSpcfLvl("" + dkID, "deck_id", NewCardsmode, Card.EXIEDFROMTALIGH);
        db.close();//Database

        List<Card> allCards = new ArrayList<>();

        // Unless new cards go first, the two lists are merged by repeated random draws, and each
        // list keeps its own query order inside the merge.
        if (showNewPerMode != Setting.SHOW_NEW_PER_CARD_NEWST_FIRST) {
            while (newCards.size() > 0 || perCards.size() > 0) {
                int r;
                // r is drawn over the combined size, so each draw picks a list in proportion to
                // its remaining length. Example: 2 new and 3 old cards, r = 3 is not below 2, so r
                // becomes 1 and old card 1 is taken.
                r = new Random().nextInt(newCards.size() + perCards.size());
                if (r < newCards.size()) {
                    allCards.add(newCards.get(r));
                    newCards.remove(r);
                } else {
                    r -= newCards.size();
                    allCards.add(perCards.get(r));
                    perCards.remove(r);
                }
            }
        } else {
            // New cards all come before the old ones.
            allCards.addAll(newCards);
            allCards.addAll(perCards);
        }

        mData = new ArrayList<>();
        for (Card c : allCards) {
            // Only cards for which the check on nextStudy returns true are kept for this session.
            if (TimeFormatter.CompareStringDateWNow(c.nextStudy)) {
                mData.add(c);
            }
        }
        // finish() does not stop onCreate, so initCardStack and showHelp still run on the empty
        // list.
        if (mData.size() == 0) {
            Toast.makeText(ShowCardsActivity.this, "کارتی برای مطالعه نیست", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The default ActionBar can be obtained as follows.

        final ActionBarRtlizer rtlizer = new ActionBarRtlizer(this);

// Use the contentView
        final ViewGroup actionBarView = rtlizer.getActionBarView();

// Use the HomeView
        final ViewGroup homeView = (ViewGroup) rtlizer.getHomeView();

// flip if available
        rtlizer.flipActionBarUpIconIfAvailable(homeView);


        RtlizeEverything.rtlize(actionBarView);
        RtlizeEverything.rtlize(homeView);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void UpdateCard(Card swipedCard, int Q) {

        Log.d("LEEBA_ESFANDUNE", "---*per Update*---");
        Log.d("LEEBA_ESFANDUNE", "nextStudy:" + swipedCard.nextStudy);
        Log.d("LEEBA_ESFANDUNE", "level:" + swipedCard.level);
        Log.d("LEEBA_ESFANDUNE", "time:" + swipedCard.time);
        Log.d("LEEBA_ESFANDUNE", "EF:" + swipedCard.EF);
        Log.d("LEEBA_ESFANDUNE", "---**END**---");

        // Any correct answer raises the level by one, while an incorrect one sends the card back
        // to level 0.
        if (Q == Q_INCORRECT) {
            // a wrong answer resets the card's level
            swipedCard.level = 0;
        } else {
            if (swipedCard.level == Card.EXIEDFROMTALIGH) {
                // a new card starts at level 1
                swipedCard.level = 1;
            } else {
                swipedCard.level += 1;
            }
        }
        /***** محاسبه ضریب آسان بودن*****/
        float nEF = Float.parseFloat(swipedCard.EF) + (0.1f - (5 - Q) * (0.08f + (5 - Q) * 0.02f));
        if (nEF > 2.5) {
            nEF = 2.5f;
        } else if (nEF < 1.3) {
            nEF = 1.3f;
        }
        swipedCard.EF = "" + nEF;
        /*****زمان های مرور را با توجه به سطح دانش کارت پیدا میکند*****/
        switch (swipedCard.level) {
            case 0:
                swipedCard.time = 0;
                break;
            case 1:
                swipedCard.time = 1;
                break;
            case 2:
                swipedCard.time = 6;
                break;
            default:
                // From level 3 on, the interval is the new EF times the previous interval,
                // truncated to whole days. Example: EF 2.36 and time 6 give 14.
                swipedCard.time = (int) (Float.parseFloat(swipedCard.EF) * swipedCard.time);
                break;
        }
        /*****محاسبه زمانی که باید کارت به مطالعه کاربر نمایش شود*****/
        Calendar c = CalendarUtility.getCurrentDay();
        // nextStudy is the current day plus the interval in days, stored as a yyyy/MM/dd string,
        // so level 0 is due again today.
        c.add(Calendar.DATE, swipedCard.time);

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd");
        swipedCard.nextStudy = sdf1.format(c.getTime());


        db.open();
        db.updateCard(swipedCard);//Database
        db.close();
        Log.d("LEEBA_ESFANDUNE", "---*after Update*---");
        Log.d("LEEBA_ESFANDUNE", "nextStudy:" + swipedCard.nextStudy);
        Log.d("LEEBA_ESFANDUNE", "level:" + swipedCard.level);
        Log.d("LEEBA_ESFANDUNE", "time:" + swipedCard.time);
        Log.d("LEEBA_ESFANDUNE", "EF:" + swipedCard.EF);
        Log.d("LEEBA_ESFANDUNE", "---**END**---");
        // Only incorrect cards are queued again in this session, and a correct card leaves the
        // stack for good.
        if (Q != Q_INCORRECT) {
            return;
        }


        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ShowCardsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Appends the card to the end of the same list the adapter reads, so it
                        // comes back after the remaining cards.
                        mData.add(swipedCard);
                        mCardAdapter.notifyDataSetChanged();
                    }
                });
            }
        }, WAIT_TIME);
    }

    private void showHelp() {
        // Starts the intro chain. Each overlay's click reaches onUserClicked, which shows the next
        // one.
        showIntro(findViewById(R.id.cntr), "F11", "اینجا کارتهایی که باید مطالعه کنید برایتان نمایش داده میشه.", true);
    }

    @Override
    public void onUserClicked(String UsageId) {
        // Each usage id leads to the next target: F11 to the easy side, F12 to the hard side, F13
        // to the incorrect side. F14 has no follow-up, so the chain stops there.
        if (UsageId.equals("F11")) {
            showIntro(findViewById(R.id.c_sabz), "F12", "اگه کارتی رو راحت جواب دادید کارت رو به این سمت بکشید", false);
            // The central placeholder view is hidden once the first intro step is dismissed.
            findViewById(R.id.cntr).setVisibility(View.GONE);
        } else if (UsageId.equals("F12")) {
            showIntro(findViewById(R.id.c_abi), "F13", "اگه کارتی رو سخت جواب دادید کارت رو به این سمت بکشید", false);
        } else if (UsageId.equals("F13")) {
            showIntro(findViewById(R.id.c_red), "F14", "اگه کارتی رو جواب ندادید کارت رو به این سمت بکشید\n این کارت ها دوباره بهتون نمایش داده میشه", false);
        }
    }

    public void showIntro(View view, String id, String text, boolean dotAnimation) {
        // Each overlay focuses the given view, fades in after 200 ms and reports its dismissal to
        // this activity through setListener.
        new MaterialIntroView.Builder(this)
                .enableDotAnimation(dotAnimation)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM)
                .setDelayMillis(200)
                .enableFadeAnimation(true)
                .setListener(this)
                .performClick(false)
                .setInfoText(text)
                .setTarget(view)
                .setUsageId(id).show();
    }

    private int fetchThemedColor(int color) {
        TypedValue typedValue = new TypedValue();
        // The fresh TypedValue's data field is passed as the style resource, and the attribute is
        // read from the resulting styled attributes. A missing color comes back as 0.
        TypedArray a = obtainStyledAttributes(typedValue.data, new int[]{color});
        int themedColor = a.getColor(0, 0);
        a.recycle();
        return themedColor;
    }

    /**
     * Backs the card stack with the activity's card list instead of ArrayAdapter's own storage.
     */
    public class SwipeStackAdapter extends ArrayAdapter<Card> {

        private List<Card> mData;

        public SwipeStackAdapter(List<Card> data) {
            // No list is given to the super constructor, so getCount and getItem are overridden to
            // read mData, which is the same object the activity appends to.
            super(ShowCardsActivity.this, R.layout.card_layout);
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Card getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reused views keep their old listeners and tags, so everything below is rebound on
            // each call.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.card_layout, parent, false);
            }
            final Card thisItem;
            thisItem = mData.get(position);
            final BBString frontBB = new BBString(thisItem.frontText);
            final BBString backBB = new BBString(thisItem.backText);
            // Audio counts only if the deck and card's sound file exists and is not empty.
            final File audio = FileManagement.getInstance().getSoundFile(dkID, thisItem.ID);
            boolean audioExist = false;
            try {
                if (audio != null && audio.exists() && audio.length() > 0) {
                    audioExist = true;
                }
                final ScrollViewEx scrollViewEx = convertView.findViewById(R.id.scrollEx);
                if (null != scrollViewEx) {
                    scrollViewEx.postAwakenScrolls();
                }
                final TextViewEx textViewCard = convertView.findViewById(R.id.textViewCard);
                textViewCard.setContent(frontBB);
                textViewCard.setTextSize(Setting.getInstance().getFontSize());
                // Each view starts on the front side, and the tag records which side is showing
                // for the flip listener.
                textViewCard.setTag(FRONT_SIDE);

                FloatingActionButton fab_RotateCard = convertView.findViewById(R.id.fab_RotateCard);


                int[][] states = new int[][]{
                        new int[]{}
                };

                int[] colors = new int[]{
                        Color.parseColor("#1fb3d3"),
                };
                // A single empty state set matches every state, so the button tint is the same in
                // all states.
                ColorStateList colorStateList = new ColorStateList(states, colors);
                fab_RotateCard.setBackgroundTintList(colorStateList);

                final FloatingActionButton fab_addFav = convertView.findViewById(R.id.fab_addFav);
                if (thisItem.fav == 0) fab_addFav.setImageResource(R.mipmap.star_empty);
                else fab_addFav.setImageResource(R.mipmap.star_full);
                // The favourite button is shown only on the back side, and the media button only
                // on the front side when audio exists.
                fab_addFav.setVisibility(View.GONE);
                final MediaButton mediaButton = convertView.findViewById(R.id.mediaButton);
                mediaButton.setVisibility(audioExist ? View.VISIBLE : View.GONE);
                final View Root = convertView.findViewById(R.id.root);
                final boolean finalAudioExist = audioExist;
                fab_RotateCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Fades the card out over 300 ms, swaps the side when the fade stops, then
                        // fades it back in over 300 ms.
                        ViewAnimator.animate(Root)
                                .alpha(0)
                                .duration(300)
                                .onStop(new AnimationListener.Stop() {
                                    @Override
                                    public void onStop() {
                                        // The tag is compared by reference with the same Integer
                                        // constant that setTag stored, so the tags must always be
                                        // set from FRONT_SIDE and BACK_SIDE.
                                        if (textViewCard.getTag() == FRONT_SIDE) {
                                            textViewCard.setContent(backBB);
                                            mediaButton.setVisibility(View.GONE);
                                            fab_addFav.setVisibility(View.VISIBLE);
                                            textViewCard.setTag(BACK_SIDE);
                                        } else {
                                            textViewCard.setContent(frontBB);
                                            mediaButton.setVisibility(finalAudioExist ? View.VISIBLE : View.GONE);
                                            fab_addFav.setVisibility(View.GONE);
                                            textViewCard.setTag(FRONT_SIDE);
                                        }
                                        if (null != scrollViewEx) {
                                            scrollViewEx.postAwakenScrolls();
                                        }
                                    }
                                })
                                .thenAnimate(Root)
                                .alpha(1)
                                .duration(300)
                                .start();
                    }
                });

                fab_addFav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SmallBang mSmallBang = SmallBang.attach2Window(ShowCardsActivity.this);
                        mSmallBang.bang(v, new SmallBangListener() {
                            @Override
                            public void onAnimationStart() {

                                // The icon and the fav value flip together when the animation
                                // starts: 1 becomes 0 and any other value becomes 1. The whole
                                // card is then written back at once.
                                fab_addFav.setImageResource(thisItem.fav == 1 ? R.mipmap.star_empty : R.mipmap.star_full);
                                thisItem.fav = (thisItem.fav == 1 ? 0 : 1);
                                db.open();//Database
                                db.updateCard(thisItem);
                                db.close();//Database
                            }

                            @Override
                            public void onAnimationEnd() {

                            }
                        });
                    }
                });

                if (audioExist) {
                    // A player is built for each bound view that has audio and is handed to the
                    // media button without starting playback.
                    MediaPlayer mp = new MediaPlayer();
                    try {
                        mp.setDataSource(audio.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                        // On a failed data source the player is released and none is attached.
                        mp.release();
                        mp = null;
                    }
                    if (mp != null) {
                        mediaButton.with(new ReadyMediaPlayer(mp, false, null));
                        mediaButton.setProgressCircleOn(primaryColor);
                        mediaButton.setButtonOnColor(accentColor);
                    }
                }
            } catch (Exception e) {
                // Any exception during binding is printed and the view is still returned, possibly
                // only partly bound.
                e.printStackTrace();
            }
            return convertView;
        }
    }

}
