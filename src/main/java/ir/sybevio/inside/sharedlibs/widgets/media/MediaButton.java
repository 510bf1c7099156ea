/*
 * A round play/stop view that drives a MediaPlayer: a click either loads a deferred source or,
 * once prepared, toggles between playing and paused. Drawing combines a cached bitmap, holding the
 * icon and the background ring and rebuilt whenever useCache is cleared, with a progress arc drawn
 * live from progressAnimator's value. buttonAnimator cross-fades the play and stop icons while
 * buttonState is in a transition, and progressAnimator fills the ring over the clip or range
 * duration. When the ring finishes, the position passes to, or the player completes, stopPlay
 * pauses and runs the ring back to zero. release resets all playback flags and runs before every
 * new source and on detach.
 */
package ir.sybevio.inside.sharedlibs.widgets.media;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import ir.sybevio.inside.mediabuttontest.MediaButtonPackage.MediaButtonPlayDrawable;
import ir.sybevio.inside.mediabuttontest.MediaButtonPackage.MediaButtonStopDrawable;
import ir.sybevio.inside.mediabuttontest.MediaButtonPackage.PlayButtonDrawable;

public class MediaButton extends View implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    /**
     * In dp; used as a square size by onMeasure when neither dimension is exact.
     */
    public static final int DESIRED_WIDTH = 40;

    protected static final String TAG = "VIEWMOUSE";

    private static final int TRANS_DURATION_TO_PLAYING = 350;
    private static final int TRANS_DURATION_PROGRESS_REVERSE = 300;
    private static final int TRANS_DURATION_TO_STOPPED = 450;
    private static final int DEFAULT_BORDER_SIZE = 20;
    /**
     * Once the size is known the border becomes a tenth of the smaller side, e.g. 120 px gives 12
     * px; the default applies only until then.
     */
    private static final int BORDER_SCALE = 10;
    private static final float TRANS_END_DEGREE = 360.0f;
    /**
     * Divisor for icon scale: the outgoing icon shrinks from 1 to 1 - 360/500 = 0.28 while the
     * incoming one grows from 0.28 to 1.
     */
    private static final float TRANS_DEGREE_FOR_SCALE = 500.0f;

    private static final int progressCircleBackground = Color.parseColor("#e3e3e3");
    private static final int GRAY = Color.parseColor("#18000000");

    private static final Interpolator DECELERATE = new DecelerateInterpolator();
    private static final Interpolator LINEAR = new LinearInterpolator();

    /**
     * Set after init because the final field can only be assigned in the constructor, and dpToPx
     * needs resources from super.
     */
    private final int desiredWidth ;
    protected Context mContext;

    private Bitmap cachedBitmap;

    private int centerX;
    private int centerY;
    private int outerRadius;
    private int borderSize;

    private ButtonState buttonState;
    private Paint mainPaint;
    private boolean lastPressedState;
    private RectF progressRect;
    private Canvas cachedCanvas;
    private ValueAnimator buttonAnimator;
    private ValueAnimator progressAnimator;

    private int progressCircleOn = Color.parseColor("#4db5ab");
    private int buttonOnColor = Color.parseColor("#fa6562");

    private final PlayButtonDrawable drawablePlay = new MediaButtonPlayDrawable(Color.GRAY, 0.4f);
    private PlayButtonDrawable drawableStop = new MediaButtonStopDrawable(buttonOnColor, 0.4f);

    /**
     * False forces onDraw to rebuild the bitmap; cleared on resize and on every icon-animation
     * frame.
     */
    private boolean useCache = false;
    private int buttonLastAlpha;
    private float buttonLastDegree;

    private MediaPlayer mediaPlayer = null;
    /**
     * True once prepareAsync has been asked for, so performClick does not load the delayed source
     * twice.
     */
    private boolean loadRequested = false;
    /**
     * Kept only for a delayed source; its player is fetched on the first click.
     */
    private MediaDataSource source;
    private boolean prepared = false;
    private boolean playing = false;
    /**
     * Makes onPrepared start playback at once.
     */
    private boolean playAfterLoad = false;
    /**
     * Range bounds in milliseconds; null means clip start or clip end.
     */
    private Integer from;
    private Integer to;

    public MediaButton(Context context) {
        super(context);
        init(context, null);
        desiredWidth = dpToPx(DESIRED_WIDTH);
    }

    public MediaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        desiredWidth = dpToPx(DESIRED_WIDTH);
    }

    public MediaButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
        desiredWidth = dpToPx(DESIRED_WIDTH);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        buttonState = ButtonState.NORMAL;
        lastPressedState = false;
        setClickable(true);
        cachedCanvas = null;

        borderSize = dpToPx(DEFAULT_BORDER_SIZE);

        mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        //  init listeners
        ValueAnimator.AnimatorUpdateListener progressAnimatorUpdateListener = new ProgressUpdateListener();
        ValueAnimator.AnimatorUpdateListener buttonAnimatorUpdateListener = new ButtonAnimatorUpdateListener();

        Animator.AnimatorListener progressAnimatorListener = new ProgressAnimatorListener();
        Animator.AnimatorListener buttonAnimatorListener = new ButtonAnimatorListener();

        //  init animator
        progressAnimator = ValueAnimator.ofFloat(0.0f, TRANS_END_DEGREE);
        // Placeholder settings; startPlay and stopPlay replace duration, values and interpolator
        // before every run.
        progressAnimator.setDuration(2000);
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnimator.addUpdateListener(progressAnimatorUpdateListener);
        progressAnimator.addListener(progressAnimatorListener);

        buttonAnimator = ValueAnimator.ofFloat(0.0f, TRANS_END_DEGREE);
        buttonAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        buttonAnimator.addUpdateListener(buttonAnimatorUpdateListener);
        buttonAnimator.addListener(buttonAnimatorListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is reallocated at the current size on every rebuild; the icon is drawn first
        // and the ring stroked over it.
        if (!useCache) {
            cachedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            cachedCanvas = new Canvas(cachedBitmap);
            drawButton();
            mainPaint.setStyle(Paint.Style.STROKE);
            mainPaint.setColor(progressCircleBackground);
            mainPaint.setStrokeWidth(borderSize);
            cachedCanvas.setMatrix(null);
            // With a 120 px square view: outerRadius 60 and borderSize 12 give a ring radius of
            // 48, matching the progress arc, whose rect spans 12 to 108.
            cachedCanvas.drawCircle(centerX, centerY, (outerRadius - borderSize), mainPaint);
            useCache = true;
        }

        if (cachedBitmap != null) {
            canvas.drawBitmap(cachedBitmap, 0, 0, mainPaint);
        }

        // A stopped or cancelled animator yields 0, so no arc is drawn; the arc sweeps clockwise
        // from the 3 o'clock position.
        float deg = progressAnimator.isRunning() ? (float) progressAnimator.getAnimatedValue() : 0;

        if (deg > 0) {
            mainPaint.setStrokeCap(Paint.Cap.BUTT);
            mainPaint.setStyle(Paint.Style.STROKE);
            mainPaint.setColor(progressCircleOn);
            mainPaint.setStrokeWidth(borderSize);
            canvas.drawArc(progressRect, 0, deg, false, mainPaint);
        }
    }

    /**
     * Paints the icon into cachedCanvas: only the resting icon when idle (stop while playing, play
     * otherwise), or both icons mid-transition.
     */
    private void drawButton() {
        if (buttonState == ButtonState.NORMAL) {
            buttonLastAlpha = 255;
            buttonLastDegree = 0;
            PlayButtonDrawable restingDrawable = playing ? this.drawableStop : this.drawablePlay;
            restingDrawable.setRotation(buttonLastDegree);
            restingDrawable.setAlpha(buttonLastAlpha);
            restingDrawable.setScale(1.0f);

            restingDrawable.draw(cachedCanvas);
            return;
        }

        buttonLastDegree = (float) buttonAnimator.getAnimatedValue();
        // Alpha falls from 255 to 0 as the angle goes 0 to 360; at 180 it is 255 - 127 = 128.
        buttonLastAlpha = 255 - (int) (buttonLastDegree / TRANS_END_DEGREE * 255);

        PlayButtonDrawable incomingDrawable;
        PlayButtonDrawable outgoingDrawable;

        // outgoingDrawable fades out and incomingDrawable fades in. Going to playing, the play icon
        // fades out and the stop icon fades in.
        if (buttonState == ButtonState.TRANS_TO_PLAYING) {
            incomingDrawable = this.drawableStop;
            outgoingDrawable = this.drawablePlay;
        } else {
            incomingDrawable = this.drawablePlay;
            outgoingDrawable = this.drawableStop;
        }

        //   draw the growing background circle
        mainPaint.setStyle(Paint.Style.FILL);
        mainPaint.setColor(Color.GRAY);
        mainPaint.setAlpha(buttonLastAlpha);
        // Grows from 0 to outerRadius - 2·borderSize; in a 120 px view at 180 degrees, (60 - 24) ×
        // 0.5 = 18.
        float radius = (outerRadius - 2 * borderSize) * (buttonLastDegree / TRANS_END_DEGREE);
        cachedCanvas.drawCircle(centerX, centerY, radius, mainPaint);

        //  draw out drawable
        outgoingDrawable.setRotation(buttonLastDegree);
        outgoingDrawable.setAlpha(buttonLastAlpha);
        outgoingDrawable.setScale(1 - buttonLastDegree / TRANS_DEGREE_FOR_SCALE);

        //  draw in drawable
        incomingDrawable.setRotation(buttonLastDegree);
        incomingDrawable.setAlpha(255 - buttonLastAlpha);
        incomingDrawable.setScale(1 - (TRANS_END_DEGREE - buttonLastDegree) / TRANS_DEGREE_FOR_SCALE);

        // The outgoing icon is drawn last, so it stays on top while it fades.
        incomingDrawable.draw(cachedCanvas);
        outgoingDrawable.draw(cachedCanvas);
    }

    /**
     * Truncates to whole pixels.
     */
    private int dpToPx(float dpVal) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Geometry for drawing comes from here, so onDraw relies on a size change having run
        // first.
        centerX = w / 2;
        centerY = h / 2;
        outerRadius = Math.min(w, h) / 2;
        borderSize = Math.min(w, h) / BORDER_SCALE;

        progressRect = new RectF(borderSize,
                borderSize,
                w - borderSize,
                h - borderSize
        );

        // The old bitmap has the wrong size, so the next onDraw must rebuild it.
        useCache = false;
    }

    /**
     * Keeps the view square: both exact uses the smaller side plus padding, and if that side is 0
     * the other is used (0 by 100 gives 100). One exact side sets both. Otherwise desiredWidth is
     * used without padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int paddingVertical = getPaddingTop() + getPaddingBottom();
        int paddingHorizontal = getPaddingRight() + getPaddingLeft();

        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            int desiredSize = Math.min(widthSize, heightSize);

            if (desiredSize == 0 && widthSize + heightSize > 0) {
                desiredSize = widthSize != 0 ? widthSize : heightSize;
            }

            int measuredWidth = desiredSize + paddingHorizontal;
            int measuredHeight = desiredSize + paddingVertical;

            setMeasuredDimension(measuredWidth, measuredHeight);

        } else if (widthMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(widthSize + paddingHorizontal, widthSize + paddingHorizontal);

        } else if (heightMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(heightSize + paddingVertical, heightSize + paddingVertical);

        } else {
            super.onMeasure(MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY), MeasureSpec
                    .makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY));
        }
    }

    /**
     * onPressed and onReleased run only when the pressed state actually changes.
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed != lastPressedState) {
            if (pressed) {
                onPressed();
            } else {
                onReleased();
            }
        }
        lastPressedState = pressed;
    }

    private void onPressed() {
        Log.v(TAG, "pressed");
    }

    private void onReleased() {

    }

    /**
     * Returns early when not playing, so stopPlay must call this before it clears playing. A stop
     * transition already running is not restarted.
     */
    private void startTransToStopped() {
        if (!playing)
            return;

        if (buttonState != ButtonState.TRANS_TO_STOPPED) {
            buttonState = ButtonState.TRANS_TO_STOPPED;
            buttonAnimator.setDuration(TRANS_DURATION_TO_STOPPED);
            buttonAnimator.start();
        }
    }

    /**
     * Restarts buttonAnimator from 0 even if a transition is in progress.
     */
    private void startTransToPlaying() {
        buttonState = ButtonState.TRANS_TO_PLAYING;
        buttonAnimator.setDuration(TRANS_DURATION_TO_PLAYING);
        buttonAnimator.start();
    }

    /**
     * Playback toggles only when prepared and no icon transition is running; clicks during a
     * transition are ignored. An unloaded delayed source is loaded here and plays once prepared.
     * super still notifies click listeners.
     */
    @Override
    public boolean performClick() {
        Log.v(TAG, "click");
        if (prepared && buttonState == ButtonState.NORMAL) {
            if (playing) {
                stopPlay();
            } else {
                startPlay();
            }
        } else if (source != null && !loadRequested) {
            loadDelayed();
        }

        return super.performClick();
    }

    private void startPlay() {
        if (mediaPlayer != null) {
            // Seeks to the range start; a null from means the clip start.
            mediaPlayer.seekTo(from != null ? from : 0);
            mediaPlayer.start();
            playing = true;
            int duration = mediaPlayer.getDuration();
            if (from != null || to != null) {
                int f = from != null ? from : 0;
                // The ring lasts the playable span: getDuration 10000 with range 2000 to 5000
                // gives 3000 ms; with to 12000 it gives 10000 - 2000 = 8000.
                duration = (to != null ? Math.min(to, duration) : duration) - f;
            }
            progressAnimator.setFloatValues(0, TRANS_END_DEGREE - 1);
            progressAnimator.setDuration(duration);
            progressAnimator.setInterpolator(LINEAR);
            progressAnimator.start();
            startTransToPlaying();
        }
    }

    /**
     * Pauses rather than stops, so the prepared player can be started again by startPlay. The ring
     * then runs from its current angle back to 0 over 300 ms.
     */
    public void stopPlay() {
        if (mediaPlayer != null) {
            startTransToStopped();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            // Must precede cancel: cancelling fires onAnimationEnd, whose listener would otherwise
            // call stopPlay again.
            playing = false;
            // Read before cancel so the reverse run starts where the ring stood.
            Float current = (Float) progressAnimator.getAnimatedValue();
            progressAnimator.cancel();
            progressAnimator.setFloatValues(current, 0);

            progressAnimator.setDuration(TRANS_DURATION_PROGRESS_REVERSE);
            progressAnimator.setInterpolator(DECELERATE);
            progressAnimator.start();
        }
    }

    /**
     * Prepares the given player without setting loadRequested or playAfterLoad, so onPrepared only
     * marks it ready, and from, to and source are left unchanged.
     */
    @Deprecated
    public void with(MediaPlayer mp) {
        if (mp != null) {
            release();
            setMediaPlayer(mp);
            try {
                mediaPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An immediate source hands over its player and prepares it now, honouring autoplay. A delayed
     * source is only stored until the first click.
     */
    public void with(@NonNull MediaDataSource source) {
        release();

        loadRequested = false;

        if (!source.isDelayed()) {
            this.source = null;
            setMediaPlayer(source.getMediaPlayer());
            this.playAfterLoad = source.isAutoPlay();
            loadMediaPlayer();
        } else {
            this.source = source;
            this.loadRequested = false;
        }

        AudioRange range = source.getAudioRange();
        // A null range clears the earlier from/to.
        this.from = range != null ? range.getFrom() : null;
        this.to = range != null ? range.getTo() : null;
    }

    /**
     * A click triggers this, so playAfterLoad is set and the first click both loads and plays.
     */
    private void loadDelayed() {
        release();
        setMediaPlayer(source.getMediaPlayer());
        playAfterLoad = true;
        loadMediaPlayer();
    }

    /**
     * Clears prepared before prepareAsync; onPrepared sets it again when loading finishes.
     */
    private void loadMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                loadRequested = true;
                prepared = false;
                mediaPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers this view for the prepared and completion callbacks; mp must be non-null.
     */
    private void setMediaPlayer(MediaPlayer mp) {
        mediaPlayer = mp;
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (playAfterLoad) {
            playAfterLoad = false;
            startPlay();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reaching the end of the media pauses and rewinds the ring like a manual stop.
        stopPlay();
    }

    /**
     * stop and release are in separate try blocks so release still runs when stop throws in the
     * player's current state.
     */
    private void release() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception ignore) {
            }

            try {
                mediaPlayer.release();
            } catch (Exception ignore) {
            }
            mediaPlayer = null;
        }
        prepared = false;
        loadRequested = false;
        playing = false;
        playAfterLoad = false;
        // The old clip's ring and icon stop with it; playing is already false, so the progress
        // listener does not call stopPlay.
        progressAnimator.cancel();
        buttonAnimator.cancel();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the player when the view leaves the window.
        release();
    }

    private boolean isPlaying() {
        return prepared && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void setProgressCircleOn(int progressCircleOn) {
        // Used by the next progress arc drawn.
        this.progressCircleOn = progressCircleOn;
    }

    public void setButtonOnColor(int buttonOnColor) {
        this.buttonOnColor = buttonOnColor;
        // The new stop icon shows once the cached bitmap is next rebuilt.
        this.drawableStop = new MediaButtonStopDrawable(buttonOnColor, 0.4f);

    }

    /**
     * NORMAL shows a single resting icon; the other two mark a running cross-fade in
     * buttonAnimator.
     */
    public enum ButtonState {
        NORMAL,
        TRANS_TO_PLAYING,
        TRANS_TO_STOPPED
    }

    private class ProgressAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // A run that ends while playing means the whole span elapsed; after stopPlay or
            // release, playing is false, so cancellation and the reverse run do nothing here.
            if (playing) {
                stopPlay();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    private class ButtonAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Also reached when release cancels the animator, which returns the button to its
            // resting icon.
            if (buttonState == ButtonState.TRANS_TO_STOPPED || buttonState == ButtonState.TRANS_TO_PLAYING) {
                buttonState = ButtonState.NORMAL;
            }
            useCache = false;
            invalidate();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    private class ButtonAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Each frame the icon changes, so the cached bitmap must be rebuilt.
            useCache = false;
            invalidate();
        }
    }

    private class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            invalidate();
            // Polls the position on every frame: with to 5000 and position 5012, playback stops on
            // that frame. The check is frame-based, so a stop can come slightly past to.
            if (to != null && playing && mediaPlayer != null) {
                int time = mediaPlayer.getCurrentPosition();
                if (time >= to) {
                    stopPlay();
                }
            }
        }
    }

    /**
     * Supplies the player, range and autoplay flag that MediaButton.with reads; a delayed source
     * is asked for its player only on the first click.
     */
    public interface MediaDataSource {
        boolean isDelayed();

        boolean isAutoPlay();

        AudioRange getAudioRange();

        MediaPlayer getMediaPlayer();
    }
}
