/*
 * Stand-in for Fabric (obfuscated as b.a.a.a.e): a(Context, kits...) is Fabric.with. Plain
 * stand-in: it only remembers the kits it was started with.
 */
package b.a.a.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class e {
    private static final List<Object> kits = new ArrayList<>();

    public static void a(Context context, Object... started) {
        kits.addAll(Arrays.asList(started));
    }
}
