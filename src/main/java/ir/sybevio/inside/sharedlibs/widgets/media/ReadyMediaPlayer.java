/*
 * Wraps an already created MediaPlayer as an immediate source, so MediaButton.with takes the
 * player and prepares it at once. A null range becomes NO_RANGE, so getAudioRange never returns
 * null and no range bounds are applied.
 */
package ir.sybevio.inside.sharedlibs.widgets.media;

import android.media.MediaPlayer;
import android.support.annotation.NonNull;

public class ReadyMediaPlayer implements MediaButton.MediaDataSource {
    private final MediaPlayer mediaPlayer;
    private final boolean autoplay;
    @NonNull
    private final AudioRange range;

    /**
     * Autoplay defaults to false, so playback waits for a click.
     */
    public ReadyMediaPlayer(MediaPlayer mediaPlayer, AudioRange range) {
        this(mediaPlayer, false, range);
    }

    public ReadyMediaPlayer(MediaPlayer mediaPlayer, boolean autoplay, AudioRange range) {
        this.mediaPlayer = mediaPlayer;
        this.autoplay = autoplay;
        this.range = range == null ? AudioRange.NO_RANGE : range;
    }

    @Override
    public boolean isDelayed() {
        return false;
    }

    @Override
    public boolean isAutoPlay() {
        return autoplay;
    }

    @Override
    public AudioRange getAudioRange() {
        return range;
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}
