package ir.sybevio.inside.sharedlibs.resources;

import ir.sybevio.inside.sharedlibs.$;

/**
 * Functions that a placeholder names after ">", for example "@price>persianNumber,replaceBR"
 * inside braces.
 */
public class TextFunctions {

    private static final String PERSIAN_NUMBER = "persianNumber";
    private static final String REPLACE_BR = "replaceBR";

    /**
     * Applies the named functions in order. An unknown name leaves the value as it is.
     */
    public static String runFunctions(String value, String[] names) {
        for (String name : names) {
            name = name.trim();
            if (PERSIAN_NUMBER.equals(name)) {
                value = $.persianNumber(value);
            } else if (REPLACE_BR.equals(name)) {
                value = $.replaceBR(value);
            }
        }
        return value;
    }
}
