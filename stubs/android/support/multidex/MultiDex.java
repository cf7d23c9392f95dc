// Stand-in for the support library's MultiDex: the JVM loads every class without secondary dex files.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
