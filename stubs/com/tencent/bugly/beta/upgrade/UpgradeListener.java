// Stand-in for Tencent Bugly's upgrade SDK (not served here).
package com.tencent.bugly.beta.upgrade;

import com.tencent.bugly.beta.UpgradeInfo;

public interface UpgradeListener {
    /** Answers a check; info is null when there is no newer version. */
    void onUpgrade(int ret, UpgradeInfo info, boolean isManual, boolean isSilence);
}
