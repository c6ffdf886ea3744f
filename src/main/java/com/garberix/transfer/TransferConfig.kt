/*
 * Holds compile-time constants, mostly zero-valued numeric defaults and Unicode-escaped text, plus
 * a HOST address that is looked up afresh on every read. Everything lives in the companion, so
 * callers read the values without creating an instance.
 */
package com.garberix.transfer

import com.garberix.base.api.getListenIP

class TransferConfig {
    /**
     * HOST has a getter and no backing field, so getListenIP() runs on every access and can return
     * a different address each time.
     */
    companion object {
        /**
         * Wildcard address, meaning all local interfaces (or the address the setting emu.local
         * names).
         */
        val HOST: String
            get() = getListenIP()

        //总时间和剩余时间
        const val TOTAL_TIME = 0L
        const val SLEEP_TIME = 1000L
        const val INSTANT_REMAINING_TIME = 0L
        const val AVERAGE_REMAINING_TIME = 0L

        //速度
        const val INSTANT_SPEED = 0.0
        const val AVERAGE_SPEED = 0.0

        //文件的进度值，范围为：0~100
        const val PROGRESS = 100
        const val OFF = 0
        /**
         * TIME_OUT is an Int while the time constants above are Long, so it fits Int parameters
         * without conversion.
         */
        const val TIME_OUT = 20000

        //首次调度前的延迟
        const val INITIAL_DELAY = 1L

        /**
         * Being const, each TIP string is inlined into callers at compile time, so changing one
         * means recompiling every user.
         */
        const val TIP1 = "\u4f20\u8f93\u8fdb\u5ea6\uff08%\uff09: "
        const val TIP2 = "\u6240\u7528\u65f6\u95f4\uff1a"
        const val TIP3 = "\u77ac\u65f6-\u4f20\u8f93\u901f\u7387\uff08Kb/s\uff09: "
        const val TIP4 = "\u77ac\u65f6-\u9884\u4f30\u7684\u5269\u4f59\u5b8c\u6210\u65f6\u95f4\uff08\u79d2\uff09: "
        const val TIP5 = "\u5e73\u5747-\u4f20\u8f93\u901f\u7387\uff08Kb/s\uff09: "
        const val TIP6 = "\u5e73\u5747-\u9884\u4f30\u7684\u5269\u4f59\u5b8c\u6210\u65f6\u95f4\uff08\u79d2\uff09: "
        const val TIP7 = "\u5b57\u8282\u53d8\u5316\uff1a"
        const val TIP8 = "\u4ece\u6587\u4ef6\u53d1\u9001\u7aef\u53d1\u6765\u7684\u6587\u4ef6\u6a21\u578b\u4e3anull"
        const val TIP9 = "\u4ece\u6587\u4ef6\u53d1\u9001\u7aef\u53d1\u6765\u7684\u6587\u4ef6\u6a21\u578b\u4e0d\u5305\u542bMD5\u7801"
        const val TIP10 = "\u6587\u4ef6\u63a5\u6536\u6210\u529f"
        const val TIP11 = "MD5\u7801\u4e0d\u4e00\u81f4"
        const val TIP12 = "IP\u5730\u5740\uff1a "
        const val TIP13 = "MD5\u7801\u4e3a\u7a7a\uff0c\u5f00\u59cb\u8ba1\u7b97\u6587\u4ef6\u7684MD5\u7801"
        const val TIP14 = "\u8ba1\u7b97\u7ed3\u675f\uff0c\u6587\u4ef6\u7684MD5\u7801\u503c\u662f\uff1a"
        const val TIP15 = "MD5\u7801\u4e0d\u4e3a\u7a7a\uff0c\u65e0\u9700\u518d\u6b21\u8ba1\u7b97\uff0cMD5\u7801\u4e3a\uff1a"
        const val TIP16 = "\u8fde\u63a5\u7684ip"
        const val TIP17 = "ipAddress\uff1a"
        const val TIP18 = "\u5f00\u59cb\u53d1\u9001"
        const val TIP19 = "\u6587\u4ef6\u53d1\u9001\u6210\u529f"
        const val TIP20 = "\u6587\u4ef6\u53d1\u9001\u5f02\u5e38 Exception: "
    }
}
