/*
 * Escapes and unescapes square brackets with a backslash, and reports whether text holds an
 * unescaped opening bracket; the lookbehind patterns pick bare brackets and the other pair picks
 * backslash-prefixed ones.
 */
package ir.sybevio.leitner;

import ir.sybevio.inside.sharedlibs.$;

import java.util.regex.Pattern;

public class BBHelper {

  /**
   * The negative lookbehind skips a bracket that follows a backslash, so a\[b does not match but
   * a[b does.
   */
  private static final Pattern bbCheck = Pattern.compile("(?<!\\\\)\\[");
  private static final Pattern bbCheckClose = Pattern.compile("(?<!\\\\)\\]");

  private static final Pattern bbCheckWithBackSlash = Pattern.compile("\\\\\\[");
  private static final Pattern bbCheckCloseWithBackSlash = Pattern.compile("\\\\\\]");

  public static boolean checkIfContainBB(String str) {
    if (!$.empty(str)) {
      return bbCheck.matcher(str).find();
    }
    return false;
  }

  /**
   * Brackets that are already escaped are left alone, so [x] becomes \[x\] and a second call
   * leaves that unchanged.
   */
  public static String escapeBBCode(String str) {
    if (!$.empty(str)) {
      // escape unescaped brackets
      str = bbCheckClose.matcher(str).replaceAll("\\\\]");
      return bbCheck.matcher(str).replaceAll("\\\\[");
    }
    return str;
  }

  public static String unescapeBBCode(String str) {
    if (!$.empty(str)) {
      // unescape escaped brackets
      str = bbCheckCloseWithBackSlash.matcher(str).replaceAll("\\]");
      return bbCheckWithBackSlash.matcher(str).replaceAll("\\[");
    }
    return str;
  }

}
