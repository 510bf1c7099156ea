/*
 * Stand-in for co.mobiwise.materialintro.view.MaterialIntroView (MaterialIntroView), which no
 * registry serves. Builder(activity)...show() waits the delay, then lays over the activity's window
 * a dimmed layer with a clear focus circle on the target (a pulsing dot in it when the dot
 * animation is on) and the info text beside it. Each usage id is shown once: the ids already shown
 * are kept in SharedPreferences, so an intro does not come back after a restart. A tap anywhere
 * takes the intro away (clicking the target too when performClick is on) and tells the listener
 * with the usage id.
 */
package co.mobiwise.materialintro.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;

public class MaterialIntroView extends FrameLayout {
    private static final String PREFERENCES_NAME = "material_intro_preferences";
    private static final long FADE_DURATION = 300;

    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextView infoView;

    private View target;
    private String usageId;
    private MaterialIntroListener listener;
    private long delayMillis;
    private boolean fadeAnimation;
    private boolean dotAnimation;
    private boolean performClick;
    private Focus focusType = Focus.MINIMUM;
    private FocusGravity focusGravity = FocusGravity.CENTER;

    private float focusX, focusY, focusRadius;
    private float dotScale = 1;
    private ValueAnimator dotAnimator;

    private MaterialIntroView(Context context) {
        super(context);
        setWillNotDraw(false);
        dimPaint.setColor(0xB0000000);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        dotPaint.setColor(Color.WHITE);

        infoView = new TextView(context);
        int padding = dp(12);
        infoView.setPadding(padding, padding, padding, padding);
        infoView.setTextColor(Color.DKGRAY);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(4));
        infoView.setBackground(background);
        LayoutParams infoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        infoParams.leftMargin = infoParams.rightMargin = dp(16);
        addView(infoView, infoParams);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private void show(final Activity activity) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = preferences(activity);
                if (activity.isFinishing() || preferences.getBoolean(usageId, false)) {
                    return;
                }
                preferences.edit().putBoolean(usageId, true).apply();
                ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
                rootView.addView(MaterialIntroView.this, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (fadeAnimation) {
                    setAlpha(0);
                    animate().alpha(1).setDuration(FADE_DURATION).setListener(null).start();
                }
                if (dotAnimation) {
                    dotAnimator = ValueAnimator.ofFloat(0.6f, 1);
                    dotAnimator.setDuration(1000);
                    dotAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    dotAnimator.setRepeatMode(ValueAnimator.REVERSE);
                    dotAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            dotScale = (float) animation.getAnimatedValue();
                            invalidate();
                        }
                    });
                    dotAnimator.start();
                }
            }
        }, delayMillis);
    }

    private void dismiss() {
        // One tap only: a second one during the fade-out must not tell the listener again; the
        // overlay stays clickable, so that tap still does not reach the screen below.
        setOnClickListener(null);
        setClickable(true);
        if (dotAnimator != null) {
            dotAnimator.cancel();
        }
        if (performClick) {
            target.performClick();
        }
        if (fadeAnimation) {
            animate().alpha(0).setDuration(FADE_DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    removeSelf();
                }
            }).start();
        } else {
            removeSelf();
        }
        if (listener != null) {
            listener.onUserClicked(usageId);
        }
    }

    private void removeSelf() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int[] targetLocation = new int[2];
        int[] ownLocation = new int[2];
        target.getLocationInWindow(targetLocation);
        getLocationInWindow(ownLocation);
        float targetLeft = targetLocation[0] - ownLocation[0];
        float targetTop = targetLocation[1] - ownLocation[1];
        // MINIMUM: a circle just round the target's smaller side.
        focusRadius = Math.min(target.getWidth(), target.getHeight()) / 2f + dp(8);
        focusY = targetTop + target.getHeight() / 2f;
        focusX = focusGravity == FocusGravity.RIGHT
                ? targetLeft + target.getWidth() - target.getHeight() / 2f
                : targetLeft + target.getWidth() / 2f;

        // The info text goes below the focus when the focus is in the upper half, else above it.
        int infoHeight = infoView.getMeasuredHeight();
        int infoTop = focusY < getHeight() / 2f
                ? (int) (focusY + focusRadius + dp(16))
                : (int) (focusY - focusRadius - dp(16)) - infoHeight;
        infoView.layout(infoView.getLeft(), infoTop, infoView.getRight(), infoTop + infoHeight);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        canvas.drawCircle(focusX, focusY, focusRadius, clearPaint);
        canvas.restoreToCount(layer);
        if (dotAnimation) {
            canvas.drawCircle(focusX, focusY, dp(8) * dotScale, dotPaint);
        }
        super.dispatchDraw(canvas);
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialIntroView materialIntroView;

        public Builder(Activity activity) {
            this.activity = activity;
            this.materialIntroView = new MaterialIntroView(activity);
        }

        public Builder enableDotAnimation(boolean isDotAnimationEnabled) {
            materialIntroView.dotAnimation = isDotAnimationEnabled;
            return this;
        }

        public Builder setFocusGravity(FocusGravity focusGravity) {
            materialIntroView.focusGravity = focusGravity;
            return this;
        }

        /**
         * In this stub the type is only stored, and onLayout always sizes the circle round the
         * target's smaller side, whereas the library's Focus types ALL, MINIMUM and NORMAL give
         * circles of different sizes.
         */
        public Builder setFocusType(Focus focusType) {
            materialIntroView.focusType = focusType;
            return this;
        }

        public Builder setDelayMillis(int delayMillis) {
            materialIntroView.delayMillis = delayMillis;
            return this;
        }

        public Builder enableFadeAnimation(boolean isFadeAnimationEnabled) {
            materialIntroView.fadeAnimation = isFadeAnimationEnabled;
            return this;
        }

        public Builder setListener(MaterialIntroListener materialIntroListener) {
            materialIntroView.listener = materialIntroListener;
            return this;
        }

        public Builder performClick(boolean isPerformClick) {
            materialIntroView.performClick = isPerformClick;
            return this;
        }

        public Builder setInfoText(CharSequence infoText) {
            materialIntroView.infoView.setText(infoText);
            return this;
        }

        public Builder setTarget(View view) {
            materialIntroView.target = view;
            return this;
        }

        public Builder setUsageId(String usageId) {
            materialIntroView.usageId = usageId;
            return this;
        }

        public MaterialIntroView show() {
            materialIntroView.show(activity);
            return materialIntroView;
        }
    }
}
