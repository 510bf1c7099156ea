/*
 * Stand-in for com.joanzapata.iconify.fonts.EntypoModule (android-iconify-entypo), which no
 * registry serves, so that AppBase.init can register it beside the served iconify modules.
 * Iconify reads characters() when the module is registered and opens the font only when one of
 * its icons is drawn. No code or layout of the app uses an entypo icon ("{entypo-..."), so the
 * module lists none and its font file is never opened; the name only has to differ from the
 * other modules' fonts, because Iconify skips a module whose font name is already registered.
 */
package com.joanzapata.iconify.fonts;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

public class EntypoModule implements IconFontDescriptor {

    @Override
    public String ttfFileName() {
        return "iconify/android-iconify-entypo.ttf";
    }

    @Override
    public Icon[] characters() {
        return new Icon[0];
    }
}
