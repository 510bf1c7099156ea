package com.alvevik.cardstack;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * <h1>com.alvevik.cardstack.CardStack</h1>
 * A stack of swipeable cards bound through an ArrayAdapter.
 * <p/>
 * Each card lies in a StackableFrameLayout; the top card gets the drag listener, which the
 * StackableFrameLayout also feeds with the buffered down event once it takes over a drag.
 * A drag is reported by the section it goes toward: 0 up-left, 1 up-right, 2 down-left,
 * 3 down-right, and its distance in px.
 */
public class CardStack extends FrameLayout {

    /**
     * Reports the drags, discards and taps of the top card.
     */
    public interface CardEventListener {
        /**
         * The top card was released after a drag; true lets it fly out, false springs it back.
         */
        boolean swipeEnd(int section, float distance);

        boolean swipeStart(int section, float distance);

        boolean swipeContinue(int section, float distanceX, float distanceY);

        /**
         * The card at index has left the stack toward the given section.
         */
        void discarded(int index, int direction);

        void topCardTapped();
    }

    /**
     * How many cards are laid on each other.
     */
    private static final int NUM_VISIBLE = 4;
    private static final int ANIM_DURATION = 250;

    private int mContentResource = 0;
    private int mStackMargin = 0;
    private ArrayAdapter<?> mAdapter;
    /**
     * Index of the top card in the adapter; equal to its count once every card is gone.
     */
    private int mIndex = 0;
    private CardEventListener mListener;
    /**
     * The cards in the stack, top first; a card flying out is not among them.
     */
    private final ArrayList<StackableFrameLayout> mCards = new ArrayList<>();
    private final DragListener mDragListener = new DragListener();
    private int mTouchSlop;

    private float mDownX, mDownY;
    private boolean mTapPossible;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            bindCards();
        }

        @Override
        public void onInvalidated() {
            bindCards();
        }
    };

    public CardStack(Context context) {
        super(context);
        init(context);
    }

    public CardStack(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CardStack(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The layout inflated into each card before the adapter binds it.
     */
    public void setContentResource(int res) {
        mContentResource = res;
    }

    /**
     * Offset in px of each card below the top one.
     */
    public void setStackMargin(int margin) {
        mStackMargin = margin;
        layoutCards(false);
    }

    public void setAdapter(ArrayAdapter<?> adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mIndex = 0;
        if (mCards.isEmpty()) {
            for (int i = 0; i < NUM_VISIBLE; i++) {
                mCards.add(new StackableFrameLayout(getContext()));
            }
            for (int i = NUM_VISIBLE - 1; i >= 0; i--) {
                addView(mCards.get(i), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            layoutCards(false);
        }
        for (StackableFrameLayout card : mCards) {
            card.setTag(null);
        }
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        bindCards();
    }

    public int getCurrIndex() {
        return mIndex;
    }

    public void setListener(CardEventListener listener) {
        mListener = listener;
    }

    /**
     * Watches the gesture for a tap on the top card; presses beside it are kept from the cards
     * below.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTapPossible = !mCards.isEmpty() && mCards.get(0).getVisibility() == VISIBLE
                        && isOnView(mCards.get(0), mDownX, mDownY);
                return !mTapPossible;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mTouchSlop) {
                    mTapPossible = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTapPossible && mListener != null) {
                    mListener.topCardTapped();
                }
                mTapPossible = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mTapPossible = false;
                break;
        }
        return false;
    }

    private static boolean isOnView(View view, float x, float y) {
        float left = view.getLeft() + view.getTranslationX();
        float top = view.getTop() + view.getTranslationY();
        return x >= left && x < left + view.getWidth() && y >= top && y < top + view.getHeight();
    }

    /**
     * Binds every card of the stack to its adapter position; a card already showing that
     * position's item keeps its view state.
     */
    private void bindCards() {
        for (int i = 0; i < mCards.size(); i++) {
            bind(mCards.get(i), mIndex + i);
        }
        updateTopListener();
    }

    private void bind(StackableFrameLayout card, int position) {
        if (mAdapter == null || position >= mAdapter.getCount()) {
            card.setTag(null);
            card.setVisibility(GONE);
            return;
        }
        Object item = mAdapter.getItem(position);
        Bound bound = (Bound) card.getTag();
        if (bound == null || bound.position != position || bound.item != item) {
            View content = null;
            if (card.getChildCount() > 0) {
                content = card.getChildAt(0);
            } else if (mContentResource != 0) {
                content = LayoutInflater.from(getContext()).inflate(mContentResource, card, false);
            }
            View view = mAdapter.getView(position, content, card);
            if (view.getParent() != card) {
                card.removeAllViews();
                card.addView(view);
            }
            card.setScrollView(findScrollView(view));
            card.setTag(new Bound(position, item));
        }
        card.setVisibility(VISIBLE);
    }

    private static ScrollView findScrollView(View view) {
        if (view instanceof ScrollView) return (ScrollView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ScrollView found = findScrollView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void updateTopListener() {
        for (int i = 0; i < mCards.size(); i++) {
            mCards.get(i).setOnTouchListener(i == 0 ? mDragListener : null);
        }
    }

    /**
     * Puts each card at its place in the stack, each lower card mStackMargin below the one above.
     */
    private void layoutCards(boolean animate) {
        for (int i = 0; i < mCards.size(); i++) {
            StackableFrameLayout card = mCards.get(i);
            LayoutParams lp = (LayoutParams) card.getLayoutParams();
            if (lp != null && lp.bottomMargin != mStackMargin * (NUM_VISIBLE - 1)) {
                lp.bottomMargin = mStackMargin * (NUM_VISIBLE - 1);
                card.setLayoutParams(lp);
            }
            float y = i * mStackMargin;
            if (animate) {
                card.animate().translationX(0).translationY(y).setDuration(ANIM_DURATION)
                        .setInterpolator(new DecelerateInterpolator());
            } else {
                card.setTranslationX(0);
                card.setTranslationY(y);
            }
        }
    }

    /**
     * Sends the top card out toward its section; the next card comes up at once and the
     * flown card goes to the bottom of the stack when it is out.
     */
    private void discardTop(final int section, float dx, float dy) {
        final StackableFrameLayout card = mCards.remove(0);
        card.setOnTouchListener(null);
        final int index = mIndex;
        mIndex++;

        float len = Math.max(1f, (float) Math.hypot(dx, dy));
        float far = getWidth() + getHeight();
        card.animate()
                .translationX(card.getTranslationX() + dx / len * far)
                .translationY(card.getTranslationY() + dy / len * far)
                .setDuration(ANIM_DURATION)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        removeView(card);
                        card.setTag(null);
                        card.setTranslationX(0);
                        if (mCards.isEmpty()) {
                            addView(card);
                        } else {
                            addView(card, indexOfChild(mCards.get(mCards.size() - 1)));
                        }
                        mCards.add(card);
                        card.setTranslationY((mCards.size() - 1) * mStackMargin);
                        bind(card, mIndex + mCards.size() - 1);
                        updateTopListener();
                        if (mListener != null) {
                            mListener.discarded(index, section);
                        }
                    }
                });

        layoutCards(true);
        updateTopListener();
    }

    private static int section(float dx, float dy) {
        if (dy < 0) return dx < 0 ? 0 : 1;
        return dx < 0 ? 2 : 3;
    }

    /**
     * Drags the top card; set on the top StackableFrameLayout only.
     */
    private class DragListener implements View.OnTouchListener {
        private float mStartX, mStartY;
        private boolean mDragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Raw coordinates, since the card itself moves under the finger.
            float dx = event.getRawX() - mStartX;
            float dy = event.getRawY() - mStartY;
            float distance = (float) Math.hypot(dx, dy);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mStartX = event.getRawX();
                    mStartY = event.getRawY();
                    mDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!mDragging) {
                        if (distance < mTouchSlop) break;
                        mDragging = true;
                        v.animate().cancel();
                        if (mListener != null) mListener.swipeStart(section(dx, dy), distance);
                    }
                    v.setTranslationX(dx);
                    v.setTranslationY(dy);
                    if (mListener != null) mListener.swipeContinue(section(dx, dy), dx, dy);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    ((IStackable) v).onDragEnd();
                    if (!mDragging) break;
                    mDragging = false;
                    int section = section(dx, dy);
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && mListener != null
                            && mListener.swipeEnd(section, distance)) {
                        discardTop(section, dx, dy);
                    } else {
                        v.animate().translationX(0).translationY(0).setDuration(ANIM_DURATION)
                                .setInterpolator(new OvershootInterpolator());
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * The position and item a card shows.
     */
    private static class Bound {
        final int position;
        final Object item;

        Bound(int position, Object item) {
            this.position = position;
            this.item = item;
        }
    }
}
