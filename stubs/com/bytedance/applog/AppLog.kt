// Stand-in for the AppLog analytics SDK: init keeps its config, and nothing is sent anywhere.
package com.bytedance.applog

import android.content.Context

object AppLog {
    var config: InitConfig? = null

    fun init(context: Context, config: InitConfig) {
        this.config = config
    }
}

fun interface ILogger {
    fun log(message: String?, throwable: Throwable?)
}

class InitConfig(val aid: String, val channel: String) {
    var uriConfig: UriConfig? = null
    var logger: ILogger? = null
    var isAbEnable = false
    var isAutoStart = false
}

class UriConfig(val region: Int) {
    companion object {
        fun createUriConfig(region: Int) = UriConfig(region)
    }
}
