/*
 * Bundles one outgoing command: its text, a destination IP set after construction, and a listener
 * that receives the sent text and the reply. All fields are mutable and nullable.
 */
package com.garberix.remote.server

class CommandCallback(command: String?, listener: Callback?) {
    interface Callback {
        /**
         * 反馈类型为：ok X ； X为具体返回的值
         */
        fun onSuccess(msg: String?)

        /**
         * 反馈类型为：echo: X ； X为具体返回的值
         */
        fun onEcho(msg: String?)

        /**
         * 反馈类型为：error: X ； X为具体返回的值
         */
        fun onError(msg: String?)

        /**
         * 命令发送后回调，参数为已发送的命令内容
         */
        fun onRequest(msg: String?)
    }

    var content: String? = command

    var destIp: String? = null
    var callback: Callback?

    init {
        callback = listener
    }
}
