// Stand-in for the ad SDK: init succeeds for a set app id and fails otherwise; the splash ad is a
// plain placeholder view that ends itself after a short countdown once shown.
package com.bytedance.sdk.openadsdk

import android.content.Context
import android.graphics.Color
import android.view.View

object TTAdSdk {
    var initialised = false
        private set

    interface InitCallback {
        fun success()
        fun fail(code: Int, msg: String)
    }

    fun init(context: Context, config: TTAdConfig, callback: InitCallback) {
        initialised = !config.appId.isNullOrEmpty()
        if (initialised) callback.success() else callback.fail(4000, "app id not set")
    }

    fun getAdManager() = TTAdManager()
}

class TTAdManager {
    fun createAdNative(context: Context) = TTAdNative(context)
}

class TTAdConfig(val appId: String?) {
    // Only the app id matters to this stand-in; the other options are taken and ignored.
    class Builder {
        private var appId: String? = null
        fun appId(id: String) = apply { appId = id }
        fun useTextureView(use: Boolean) = this
        fun appName(name: String) = this
        fun titleBarTheme(theme: Int) = this
        fun allowShowNotify(allow: Boolean) = this
        fun allowShowPageWhenScreenLock(allow: Boolean) = this
        fun debug(debug: Boolean) = this
        fun directDownloadNetworkType(vararg types: Int) = this
        fun supportMultiProcess(support: Boolean) = this
        fun needClearTaskReset(vararg names: String) = this
        fun build() = TTAdConfig(appId)
    }
}

class AdSlot {
    class Builder {
        fun build() = AdSlot()
    }
}

class TTAdNative(private val context: Context) {
    interface SplashAdListener {
        fun onError(code: Int, message: String)
        fun onSplashAdLoad(ad: TTSplashAd)
    }

    fun loadSplashAd(slot: AdSlot, listener: SplashAdListener, timeout: Int) {
        if (TTAdSdk.initialised) listener.onSplashAdLoad(TTSplashAd(context))
        else listener.onError(4001, "ad SDK not initialised")
    }
}

class TTSplashAd(context: Context) {
    interface AdInteractionListener {
        fun onAdTimeOver()
    }

    val splashView: View = View(context).apply { setBackgroundColor(Color.rgb(255, 140, 0)) }

    // The countdown runs from when the view is shown.
    fun setSplashInteractionListener(listener: AdInteractionListener) {
        splashView.postDelayed({ listener.onAdTimeOver() }, 3000)
    }
}
