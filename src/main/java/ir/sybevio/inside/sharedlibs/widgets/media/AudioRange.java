/*
 * Holds an optional start and end position, both null in NO_RANGE; MediaButton seeks to from and
 * stops when the playback position reaches to, both in milliseconds.
 */
package ir.sybevio.inside.sharedlibs.widgets.media;

import android.support.annotation.NonNull;

public class AudioRange {
    public static final AudioRange NO_RANGE = new AudioRange(null, null);

    public final Integer from;
    public final Integer to;

    public AudioRange(Integer from, Integer to) {
        this.from = from;
        this.to = to;
    }

    /**
     * Expects exactly two comma-separated integers, e.g. "2000,5000"; "5," splits to one element
     * and throws, and non-numeric parts throw NumberFormatException.
     */
    public AudioRange(@NonNull String range) throws Exception {
        String[] arr = range.split(",");
        if (arr.length != 2)
            throw new Exception("Range Error!");

        this.from = Integer.valueOf(arr[0]);
        this.to = Integer.valueOf(arr[1]);
    }

    public Integer getFrom() {
        return from;
    }

    public Integer getTo() {
        return to;
    }
}
