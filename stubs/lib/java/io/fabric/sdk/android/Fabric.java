// Stand-in for Fabric (not served): the app's crash-reporting set-up call, which does nothing here.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
