/*
 * Exposes the plug-in to a uni-app page's JS: every @UniJSMethod member forwards its arguments to
 * the package-level function of the same name and returns what that returns. Only initAD,
 * getAllDrama, startPlay, DestroyPlay and playSplashAD also pass the page's Context; the id, name
 * and page lookups answer through their callback alone.
 */
package com.quamevex.dpplugin

import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.common.UniModule

// The plug-in's start: the uni-app module that a page's JS calls as DPPModule. Each method hands
// the page's Context on to the function of the same name in DPInterface.kt.
class DPPModule : UniModule() {
    /**
     * A getter, so mUniSDKInstance is read on each call; it is lateinit and throws if the runtime
     * has not set it.
     */
    private val context get() = mUniSDKInstance.context

    @UniJSMethod(uiThread = false)
    fun initAD(jscallback: UniJSCallback) = initAD(context, jscallback)

    /**
     * Qualified because an unqualified no-argument call would resolve to this member and recurse.
     */
    @UniJSMethod(uiThread = false)
    fun isDPSuccess() = com.quamevex.dpplugin.isDPSuccess()

    @UniJSMethod
    fun getAllDrama(jscallback: UniJSCallback) = getAllDrama(context, jscallback)

    @UniJSMethod
    fun GetDramaInfo(id: Long, jscallback: UniJSCallback) = com.quamevex.dpplugin.GetDramaInfo(id, jscallback)

    @UniJSMethod
    fun searchDrama(dramaname: String, jscallback: UniJSCallback) = com.quamevex.dpplugin.searchDrama(dramaname, jscallback)

    @UniJSMethod
    fun GetDramaHistory(page: Int, count: Int, jscallback: UniJSCallback) =
        com.quamevex.dpplugin.GetDramaHistory(page, count, jscallback)

    @UniJSMethod
    fun GetDramaByRecommend(page: Int, count: Int, jscallback: UniJSCallback) =
        com.quamevex.dpplugin.GetDramaByRecommend(page, count, jscallback)

    @UniJSMethod
    fun startPlay(id: Long, index: Int, unlockIndex: Int, freeSet: Int, lockSet: Int, duration: Int, isNewtask: Boolean) =
        startPlay(context, id, index, unlockIndex, freeSet, lockSet, duration, isNewtask)

    @UniJSMethod
    fun DestroyPlay() = DestroyPlay(context)

    @UniJSMethod
    fun playSplashAD() = playSplashAD(context)
}
