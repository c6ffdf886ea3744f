// Stand-in for Tencent Bugly's upgrade SDK (not served here). There is no upgrade server: init
// only runs the automatic upgrade check, which Beta answers from the emu.upgrade setting.
package com.tencent.bugly;

import android.content.Context;

import com.tencent.bugly.beta.Beta;

public final class Bugly {

    private Bugly() {
    }

    /** appId and debug name the app's account on the real service; the stand-in has none. */
    public static void init(Context context, String appId, boolean debug) {
        // Unlike Bugly's own init, this sets up no crash reporting.
        if (Beta.autoCheckUpgrade) {
            Beta.checkUpgrade(false, false);
        }
    }
}
