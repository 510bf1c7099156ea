package ir.sybevio.leitner.security;

import ir.sybevio.inside.sharedlibs.AppBase;

import java.util.Arrays;

public class SecurityClasses {

    /**
     * Gate of the content provider: another app may insert cards only with the app's own key.
     * Null, empty or any other bytes are refused.
     */
    public static boolean checkInput(byte[] keycode) {
        if (keycode == null || keycode.length == 0)
            return false;
        return Arrays.equals(keycode, AppBase.k);
    }
}
