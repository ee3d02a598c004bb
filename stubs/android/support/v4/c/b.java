// Stand-in for the obfuscated support-library ContextCompat (android.support.v4.c.b):
// b(context, permission) = checkSelfPermission, over the real android.support.v4.content.ContextCompat.
package android.support.v4.c;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class b {
    public static int b(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
