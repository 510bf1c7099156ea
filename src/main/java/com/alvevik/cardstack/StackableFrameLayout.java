/*
 * A frame layout that takes a touch gesture away from its children once the finger has travelled
 * past the system touch slop. Horizontal travel always counts, but vertical travel counts only
 * when the gesture did not start over a ScrollViewEx that can scroll. The down event is copied on
 * ACTION_DOWN and replayed to the registered touch listener when interception starts, so the
 * listener sees the whole gesture. Drag state is cleared on up or cancel in both touch methods, or
 * from outside through onDragEnd.
 */
package com.alvevik.cardstack;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ScrollView;

/**
 * <h1>com.alvevik.cardstack.StackableFrameLayout</h1>
 * <h2>PACKAGE</h2>
 * com.alvevik.cardstack<br/>
 *
 * <p/>
 * A improved swipe view
 */

public class StackableFrameLayout extends FrameLayout implements IStackable {
    private float lastX,lastY;
    /**
     * Handed to the listener once when a drag starts, then nulled so it is never replayed twice in
     * one gesture.
     */
    private MotionEvent lastDown;          //记录按下点
    private int mTouchSlop;//最小滑动距离
    private boolean dragging;           //是否拖动（swipe）
    private float xDistance; //水平滑动距离
    private float yDistance; //垂直滑动距离
    /**
     * Kept alongside the framework's copy so the saved down event can be passed to it directly.
     */
    private View.OnTouchListener mOnTouchListener;

    private ScrollView mScrollView;
    private boolean verticalEnabled;    //垂直方向swipe是否进行


    public StackableFrameLayout(Context context){
        super(context);
        init(context);
    }
    public StackableFrameLayout(Context context, AttributeSet attrs){
        super(context,attrs);
        init(context);
    }


    public StackableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context con){
        ViewConfiguration vc=ViewConfiguration.get(con);
        // Scaled to screen density, in pixels.
        mTouchSlop = vc.getScaledTouchSlop();
        Log.v(getClass().getSimpleName(), "Touchslop:" + mTouchSlop);

        dragging=false;
        lastDown=null;
        mOnTouchListener=null;
        mScrollView=null;

        verticalEnabled=true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        switch (action){
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.v(getClass().getSimpleName(),"action up");
                dragging=false;
                lastDown=null;
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        super.setOnTouchListener(l);
        mOnTouchListener=l;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        boolean intercept=false;

        int action = MotionEventCompat.getActionMasked(ev);
        switch (action){
            case MotionEvent.ACTION_DOWN:
                //初始化
                xDistance=yDistance=0; verticalEnabled=true;
                //点击绑定
                lastX=ev.getX(); lastY=ev.getY();
                lastDown=MotionEvent.obtain(ev);

                //优先scroll view
                if (mScrollView!=null&&mScrollView instanceof ScrollViewEx&&((ScrollViewEx)mScrollView).canScroll()) {
                    float startX = mScrollView.getX();
                    float startY = mScrollView.getY();

                    float endX = startX + mScrollView.getWidth();
                    float endY = startY + mScrollView.getHeight();
                    if (lastX >= startX && lastX <= endX && lastY >= startY && lastY <= endY) {
                        //意味着在scroll view之内点下，不进行垂直监听（监听了会导致和scroll view冲突）
                        Log.v(getClass().getSimpleName(),"Inside Scroll");
                        verticalEnabled=false;
                    }
                }

                intercept=super.onInterceptTouchEvent(ev);
                break;
            // Example with a slop of 16: vertical steps of 6, 6 and 5 give yDistance 17 > 16 and
            // start a drag unless vertical is disabled; horizontal travel starts one at exactly
            // 16, since it uses >= while vertical uses >.
            case MotionEvent.ACTION_MOVE:
                //若未设置拖动状态
                if (dragging==false) {
                    //当前点击位置，分别计算两个轴的移动值，累加
                    float curX = ev.getX(); float curY = ev.getY();
                    // Absolute steps are summed, so moving 5 px right then 5 px back adds 10, not
                    // 0.
                    xDistance += Math.abs(curX - lastX); yDistance += Math.abs(curY - lastY);
                    //记录上次位置
                    lastX = curX; lastY = curY;

                    //如果超过touchslop即认为拖动，进行拦截
                    if (xDistance >= mTouchSlop||(verticalEnabled&&yDistance>mTouchSlop)) {
                        //把原来点下事件传递给监听函数
                        if (lastDown!=null&&mOnTouchListener != null)
                            mOnTouchListener.onTouch(this, lastDown);
                        //设置拖动
                        dragging = true;
                        lastDown=null;

                        Log.v(getClass().getSimpleName(), "start intercept");
                        // Returning true makes the framework cancel the child and route the rest
                        // of the gesture to this view's onTouchEvent.
                        intercept=true;
                    }
                    else
                        intercept=super.onInterceptTouchEvent(ev);

                }
                else
                    intercept=true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Log.v(getClass().getSimpleName(),"action up");
                dragging=false;
                lastDown=null;
                break;
            default:
                //不拖动情况下有其他监听事件处理机制
                intercept=super.onInterceptTouchEvent(ev);
                break;

        }

        return intercept;
    }




    @Override
    public void onDragEnd() {
        Log.v(getClass().getSimpleName(),"drag ended");
        dragging=false;
        lastDown=null;
    }

    /**
     * The scroll check runs only on ACTION_DOWN, so a new view takes effect from the next gesture.
     */
    @Override
    public void setScrollView(ScrollView scrollView) {
        mScrollView=scrollView;
        if (mScrollView!=null&&mScrollView instanceof ScrollViewEx) {
            ((ScrollViewEx)mScrollView).postAwakenScrolls();
        }
    }
}
