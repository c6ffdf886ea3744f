// Stand-in for Tencent Bugly's upgrade SDK (not served here): what a found upgrade tells the app.
package com.tencent.bugly.beta;

public class UpgradeInfo {
    public String title;
    public String newFeature;
    /** The package's address. */
    public String apkUrl;
}
