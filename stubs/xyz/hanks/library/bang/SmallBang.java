/*
 * Stand-in for xyz.hanks.library.bang.SmallBang (SmallBang library), which no registry serves.
 * attach2Window(activity) lays a transparent overlay over the activity's window; bang(view,
 * listener) plays a short burst there: a ring and dots that spread from the view's centre and fade
 * while the view itself pops back to its size. The listener hears the start and the end; the
 * overlay leaves the window when the burst is over.
 */
package xyz.hanks.library.bang;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

public class SmallBang extends View {
    private static final long DURATION = 500;
    private static final int DOTS = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX, centerY, radius;
    private float progress;

    private SmallBang(Context context) {
        super(context);
    }

    public static SmallBang attach2Window(Activity activity) {
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        SmallBang smallBang = new SmallBang(activity);
        rootView.addView(smallBang, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return smallBang;
    }

    public void bang(final View view, final SmallBangListener listener) {
        int[] viewLocation = new int[2];
        int[] ownLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        getLocationInWindow(ownLocation);
        centerX = viewLocation[0] - ownLocation[0] + view.getWidth() / 2f;
        centerY = viewLocation[1] - ownLocation[1] + view.getHeight() / 2f;
        radius = Math.max(view.getWidth(), view.getHeight());

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(SmallBang.this);
                }
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });

        view.setScaleX(0.3f);
        view.setScaleY(0.3f);
        view.animate().scaleX(1).scaleY(1).setDuration(DURATION)
                .setInterpolator(new OvershootInterpolator(4)).start();
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int alpha = (int) (255 * (1 - progress));
        // The ring grows to the view's size, the dots fly on to twice as far.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 10f * (1 - progress));
        paint.setColor(Color.argb(alpha, 0xff, 0x98, 0x00));
        canvas.drawCircle(centerX, centerY, radius * progress, paint);

        paint.setStyle(Paint.Style.FILL);
        float dotDistance = radius * 2 * progress;
        float dotRadius = radius / 12f * (1 - progress);
        for (int i = 0; i < DOTS; i++) {
            double angle = 2 * Math.PI * i / DOTS;
            paint.setColor(Color.argb(alpha, i % 2 == 0 ? 0xff : 0xe9, i % 2 == 0 ? 0xc1 : 0x1e, i % 2 == 0 ? 0x07 : 0x63));
            canvas.drawCircle(centerX + (float) (dotDistance * Math.cos(angle)),
                    centerY + (float) (dotDistance * Math.sin(angle)), dotRadius, paint);
        }
    }
}
