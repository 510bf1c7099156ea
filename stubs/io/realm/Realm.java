/*
 * Stand-in for io.realm.Realm. The served Realm cannot load its native library on the JVM, and
 * Realm.init(Context) is all that the code calls (AppBase.init, AppBase.initFromContentProvider);
 * no Realm database is ever opened, so there is nothing to set up.
 */
package io.realm;

import android.content.Context;

public class Realm {

    public static void init(Context context) {
    }
}
