/*
 * Holds shared HTTP settings. It provides the UTF-8 charset and JSON media type that
 * StringRequestBodyConverter uses, the API base host, which is read from a system property each
 * time it is accessed, and fixed URLs for help, forum, group and feedback pages.
 */
package com.garberix.emu.http

import java.nio.charset.Charset
import okhttp3.MediaType

class HttpConfig {
    companion object {
        const val UTF8 = "UTF-8"
        /**
         * MEDIA_TYPE_DEFAULT can be used before its declaration because it is a const val and is
         * inlined at compile time.
         */
        val MEDIA_TYPE = MediaType.parse(MEDIA_TYPE_DEFAULT)
        val UTF_8: Charset = Charset.forName(UTF8)

        /**
         * 域名; the system property emu.api points it elsewhere
         */
        val BASE_HOST: String
            get() = System.getProperty("emu.api", "http://api.example/")
        /**
         * Json请求体类型
         */
        const val MEDIA_TYPE_DEFAULT = "application/json; charset=UTF-8"
        /**
         * 本地帮助页
         */
        const val LOCAL_HELP_URL = "file:///android_asset/help.html"
        /**
         * 百度贴吧
         */
        const val BD_POST_BAR_PATH = "https://tieba.baidu.com/f?kw=%E8%B6%85%E8%83%BD%E6%A8%A1%E6%8B%9F%E5%99%A8&ie=utf-8"
        /**
         * QQ群键值跳转路径
         */
        const val QQ_GROUP_PATH = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
        /**
         * 问题反馈
         */
        const val WEB_PROBLEM_FEEDBACK = "https://feedback.example/jq/survey.aspx"
    }
}
