/*
 * Exposes top-level functions that a uni-app JS bridge calls to start the ad SDK, app logging and
 * the two drama SDKs, to query dramas, to open a drama detail page and to show a splash ad. initAD
 * must run first, because DJXSdk and DPSdk are started only inside the ad SDK's asynchronous
 * success callback. Each DJXSdk query checks DJXSdk.isStartSuccess() and otherwise answers
 * "failed" through the JS callback. Answers reach JS as fastjson objects with a "result" key, and
 * list answers key each drama by its id as a string. File-level state ties the pieces together:
 * viewIntent is set by StartPlayCallback and cleared by DestroyPlay, and the teen-mode flag is
 * shared with InitDpPrivacyController.
 */
@file:JvmName("DPInterface")

package com.quamevex.dpplugin

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.Log
import android.view.ViewGroup
import android.webkit.WebView
import com.bytedance.applog.AppLog
import com.bytedance.applog.ILogger
import com.bytedance.applog.InitConfig
import com.bytedance.applog.UriConfig
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.dp.DPDrama
import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.DPWidgetDramaDetailParams
import com.bytedance.sdk.dp.IDPPrivacyController
import com.bytedance.sdk.dp.IDPWidgetFactory
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTSplashAd
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import kotlin.jvm.internal.Ref

val TAG = "DPPModule"
/**
 * SITE_ID becomes the ad SDK's app id as text, and APPID becomes the app log SDK's app id as text.
 */
val SITE_ID = 5440533
val APPID = 549422
private val mChannel: String = "DPPModule"

/**
 * Set when StartPlayCallback launches the detail page; DestroyPlay finishes that page only while
 * this is non-null.
 */
private var viewIntent: Intent? = null

/**
 * Bound to the main looper, so the splash view is added and removed on the UI thread whatever
 * thread the ad listener uses.
 */
private val mainHandler = Handler(Looper.getMainLooper())

/**
 * A mutable box handed by reference to InitDpPrivacyController, so later changes to element are
 * seen by the SDK's teen-mode query; it starts false and nothing in this file sets it.
 */
private val isTeenMode = Ref.BooleanRef()

/**
 * Scans the running processes for the current pid and returns that process's name, or an empty
 * string if none matches; if several matched, the last one would win.
 */
private fun getCurrentProcessName(applicationContext: Context): String {
    val pid = Process.myPid()
    val am = applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    var processName = ""
    for (process in am.runningAppProcesses) {
        if (process.pid == pid) {
            processName = process.processName
        }
    }

    return processName
}

/**
 * On Android 9 and up, a process whose name contains "miniapp" gets its own WebView data directory
 * suffix, since one data directory cannot be shared by several processes. The suffix has to be set
 * before any WebView is used in that process, which is why initAD calls this first.
 */
private fun initWebviewInfoSDK28(applicationContext: Context){
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val processName: String = getCurrentProcessName(applicationContext)
        if (processName.contains("miniapp")) {
            WebView.setDataDirectorySuffix(processName)
        }
    }
}

/**
 * Starts the app log SDK with APPID and the fixed channel, with auto-start and A/B enabled; the
 * logger given here does nothing with the messages it receives.
 */
private fun initAppLog(applicationContext: Context){
    val config = InitConfig(APPID.toString(), mChannel)
    config.uriConfig = UriConfig.createUriConfig(0)
    config.logger = ILogger { s, throwable ->

    }
    config.isAbEnable = true
    config.isAutoStart = true
    AppLog.init(applicationContext, config)
}

/**
 * Starts the ad SDK with siteId as its app id. On success, callback runs before JS is told
 * {"result":"success"}. On failure, callback never runs, so the drama SDKs stay unstarted, and JS
 * gets {"result":"failed"}.
 */
private fun initAdSdk(context: Context, siteId:String, jscallback:UniJSCallback, callback: ()->Unit) {

    TTAdSdk.init(context,
            TTAdConfig.Builder()
                    .appId(siteId)
                    .useTextureView(true)
                    .appName("pangolin_demo")
                    .titleBarTheme(1)
                    .allowShowNotify(true)
                    .allowShowPageWhenScreenLock(true)
                    .debug(true)
                    .directDownloadNetworkType(4, 3)
                    .supportMultiProcess(true)
                    .needClearTaskReset()
                    .build(),object :TTAdSdk.InitCallback{
                override fun success() {
                    callback()
                    val data = com.alibaba.fastjson.JSONObject()
                    data["result"] = "success"
                    jscallback.invoke(data)
                    Log.i(TAG, "TTAdSdk aysnc init success")
                }

                override fun fail(code: Int, msg: String) {
                    val data = com.alibaba.fastjson.JSONObject()
                    data["result"] = "failed"
                    jscallback.invoke(data)
                    Log.i(TAG, "TTAdSdk aysnc init fail, code = $code msg = $msg")
                }
            })
}

/**
 * Fixes the site id to SITE_ID as text.
 */
private fun initADSDK(context: Context,jscallback:UniJSCallback, callback: ()->Unit) {
    initAdSdk(context, SITE_ID.toString(),jscallback,callback)
}

/**
 * Runs in order: WebView directory setup, app log, then the ad SDK, whose success callback starts
 * DJXSdk and then initializes DPSdk with the shared teen-mode controller. It returns a fixed
 * string at once, before the asynchronous init ends, so the real outcome reaches JS only through
 * jscallback.
 */
fun initAD(context: Context,jscallback:UniJSCallback): String{
    initWebviewInfoSDK28(context)
    initAppLog(context)
    initADSDK(context,jscallback) {
        DJXSdk.start()
        DPSdk.init(context, InitDpPrivacyController(isTeenMode))
    }
    return "initAD!!!"
}

/**
 * Requests the single drama with this id from DPSdk; when the answer arrives, StartPlayCallback
 * opens the detail page with the given episode, unlock, free and lock settings and duration. It
 * relies on DPSdk having been initialized by initAD.
 */
fun startPlay(context: Context,id: Long,index: Int,unlockIndex: Int,freeSet: Int,lockSet: Int,duration:Int,isNewtask:Boolean){
    DPSdk.factory().requestDrama(arrayListOf(id), StartPlayCallback(index, id, context, unlockIndex, freeSet, lockSet, duration, isNewtask))
}

/**
 * The same start check that every query function makes before calling DJXSdk.
 */
fun isDPSuccess():Boolean{
    return DJXSdk.isStartSuccess()
}

fun DestroyPlay(context: Context){
    // Finishes the detail page that the stored intent opened, then clears the intent, so a second
    // call does nothing.
    viewIntent?.let { DramaApiDetailActivity.shown?.finish() }
    viewIntent = null
}

/**
 * Requests page 1 with Int.MAX_VALUE as the count, asking for the whole catalogue at once.
 */
fun getAllDrama(context: Context, jscallback: UniJSCallback) {
    if (DJXSdk.isStartSuccess()) {

        DJXSdk.service().requestAllDrama(1, Int.MAX_VALUE, true, object : IDJXService.IDJXDramaCallback {
            override fun onError(code: Int, msg: String?) {
                Log.d(TAG, "request failed, code = $code, msg = $msg")
                val data = com.alibaba.fastjson.JSONObject()
                data["result"] = "failed"
                jscallback.invoke(data)
            }

            // A null list still yields success with an empty alldrama object.
            override fun onSuccess(dramas: List<DJXDrama>?, extra: Map<String, Any>?) {
                Log.d(TAG, "request success, drama size = ${dramas?.size}")
                val data = com.alibaba.fastjson.JSONObject()
                data["result"] = "success"
                val dramaList = com.alibaba.fastjson.JSONObject()
                dramas?.forEach {
                    val drama = com.alibaba.fastjson.JSONObject()
                    drama["id"] = it.id
                    drama["name"] = it.title
                    drama["index"] = it.index
                    drama["img"] = it.coverImage
                    drama["total"] = it.total
                    drama["viewstatus"] = it.status
                    drama["type"] = it.type
                    // "status" is always "dp", while the drama's own status goes under
                    // "viewstatus".
                    drama["status"]="dp"
                    // Keyed by id: dramas 7 and 9 give alldrama {"7":{...},"9":{...}}, and a
                    // repeated id keeps only the last entry.
                    dramaList[it.id.toString()] = drama
                }
                data["alldrama"]=dramaList
                jscallback.invoke(data)
            }
        })
    }
    else
    {
        val data = com.alibaba.fastjson.JSONObject()
        data["result"] = "failed"
        jscallback.invoke(data)
    }
}

/**
 * Unlike the list queries, a request error puts the code and message text into "result" instead of
 * "failed".
 */
fun GetDramaInfo(id:Long,jscallback: UniJSCallback){
    if (DJXSdk.isStartSuccess()) {
        DJXSdk.service().requestDrama(arrayListOf(id), object : IDJXService.IDJXDramaCallback{
            override fun onError(code: Int, msg: String?) {
                Log.d(TAG, "request failed, code = $code, msg = $msg")
                val data = com.alibaba.fastjson.JSONObject()
                data["result"] = "request failed, code = $code, msg = $msg"
                jscallback.invoke(data)
            }

            override fun onSuccess(dramas: List<DJXDrama>?, extra: MutableMap<String, Any>?) {
                // Only the first drama is reported, and a null or empty list leaves jscallback
                // uncalled.
                dramas?.takeIf { it.isNotEmpty() }?.first()?.let {
                    jscallback.invoke(com.alibaba.fastjson.JSONObject().apply {
                        put("result", "success")
                        put("id",it.id)
                        put("name",it.title)
                        put("index", it.index)
                        put("img", it.coverImage)
                        put("total", it.total)
                        put("viewstatus", it.status)
                        put("type", it.type)
                    })
                }
            }
        })
    }else{
        val data = com.alibaba.fastjson.JSONObject()
        data["result"] = "failed"
        jscallback.invoke(data)
    }
}

fun searchDrama(dramaname:String,jscallback:UniJSCallback){
    if (DJXSdk.isStartSuccess()) {
        // Asks for page 1 with up to 10 results; the answer has the same shape and "alldrama" key
        // as getAllDrama.
        DJXSdk.service().searchDrama(dramaname, true, 1, 10, object : IDJXService.IDJXDramaCallback {
            override fun onError(code: Int, msg: String?) {
                Log.d(TAG, "request failed, code = $code, msg = $msg")
                val data = com.alibaba.fastjson.JSONObject()
                data["result"] = "failed"
                jscallback.invoke(data)
            }

            override fun onSuccess(dramas: List<DJXDrama>?, extra: MutableMap<String, Any>?) {
                Log.d(TAG, "request success, drama size = ${dramas?.size}")
                val data = com.alibaba.fastjson.JSONObject()
                data["result"] = "success"
                val dramaList = com.alibaba.fastjson.JSONObject()
                dramas?.forEach {
                    val drama = com.alibaba.fastjson.JSONObject()
                    drama["id"] = it.id
                    drama["name"] = it.title
                    drama["index"] = it.index
                    drama["img"] = it.coverImage
                    drama["total"] = it.total
                    drama["viewstatus"] = it.status
                    drama["type"] = it.type
                    drama["status"]="dp"
                    dramaList[it.id.toString()] = drama
                }
                data["alldrama"]=dramaList
                jscallback.invoke(data)
            }
        })
    }
    else {
        val data = com.alibaba.fastjson.JSONObject()
        data["result"] = "failed"
        jscallback.invoke(data)
    }
}


/**
 * When the SDK has not started, jscallback hears "failed".
 */
fun GetDramaHistory(page:Int,count:Int,jscallback:UniJSCallback){
    if (DJXSdk.isStartSuccess()) {
        // page and count are passed through unchanged.
        DJXSdk.service().getDramaHistory(page, count, object : IDJXService.IDJXDramaCallback{
            override fun onError(code: Int, msg: String) {
                val data = com.alibaba.fastjson.JSONObject()
                data["result"] = "failed"
                jscallback.invoke(data)
            }

            override fun onSuccess(dramas: List<DJXDrama>?, extra: MutableMap<String, Any>?) {
                val data = com.alibaba.fastjson.JSONObject()
                data["result"] = "success"
                val dramaList = com.alibaba.fastjson.JSONObject()
                dramas?.forEach {
                    val drama = com.alibaba.fastjson.JSONObject()
                    drama["id"] = it.id
                    // The id is repeated under "vid" as well as "id"; the entries go under
                    // "history_drama".
                    drama["vid"] = it.id
                    drama["name"] = it.title
                    drama["index"] = it.index
                    drama["img"] = it.coverImage
                    drama["total"] = it.total
                    drama["viewstatus"] = it.status
                    drama["type"] = it.type
                    drama["status"]="dp"
                    dramaList[it.id.toString()] = drama
                }
                data["history_drama"]=dramaList
                jscallback.invoke(data)
            }

        })
    }
    else {
        val data = com.alibaba.fastjson.JSONObject()
        data["result"] = "failed"
        jscallback.invoke(data)
    }
}

/**
 * When the SDK has not started, jscallback hears "failed". Results come under "recommend_drama".
 */
fun GetDramaByRecommend(page:Int,count:Int,jscallback:UniJSCallback){
    if (DJXSdk.isStartSuccess()) {
        // page and count are passed through unchanged; each entry has the same fields as in
        // getAllDrama.
        DJXSdk.service().requestAllDramaByRecommend(
                page, count,
                object : IDJXService.IDJXDramaCallback{
                    override fun onError(code: Int, msg: String) {
                        val data = com.alibaba.fastjson.JSONObject()
                        data["result"] = "failed"
                        jscallback.invoke(data)
                    }

                    override fun onSuccess(dramas: List<DJXDrama>?, extra: MutableMap<String, Any>?) {
                        val data = com.alibaba.fastjson.JSONObject()
                        data["result"] = "success"
                        val dramaList = com.alibaba.fastjson.JSONObject()
                        dramas?.forEach {
                            val drama = com.alibaba.fastjson.JSONObject()
                            drama["id"] = it.id
                            drama["name"] = it.title
                            drama["index"] = it.index
                            drama["img"] = it.coverImage
                            drama["total"] = it.total
                            drama["viewstatus"] = it.status
                            drama["type"] = it.type
                            drama["status"]="dp"
                            dramaList[it.id.toString()] = drama
                        }
                        data["recommend_drama"]=dramaList
                        jscallback.invoke(data)
                    }

                }

        )
    }
    else {
        val data = com.alibaba.fastjson.JSONObject()
        data["result"] = "failed"
        jscallback.invoke(data)
    }
}

// Reports teenager mode from a shared flag.
class InitDpPrivacyController(private val isTeenMode:Ref.BooleanRef) : IDPPrivacyController() {
    /**
     * Reads the shared box on every call, so the answer follows whatever value it holds at that
     * moment.
     */
    override fun isTeenagerMode(): Boolean {
        return isTeenMode.element
    }
}

// Opens the drama detail page for the first drama of the response.
class StartPlayCallback(
    private val index: Int,
    private val id: Long,
    private val context: Context,
    private val unlockIndex: Int,
    private val freeSet: Int,
    private val lockSet: Int,
    private val duration: Int,
    private val isNewtask: Boolean
) : IDPWidgetFactory.DramaCallback {
    override fun onError(code: Int, msg: String?) {
        Log.d(TAG, "request failed, code = $code, msg = $msg")
    }

    override fun onSuccess(dramas: List<DPDrama>?, extra: Map<String, Any>?) {
        dramas?.takeIf { it.isNotEmpty() }?.first()?.let { drama ->
            Log.d(TAG, "request success, $drama")
            // Before handing over the returned drama, its index is overwritten with the requested
            // episode and its id with the requested id.
            drama.index = index
            drama.id = id
            // The drama and its entry source travel through static fields of
            // DramaApiDetailActivity rather than the intent, so they are set before startActivity;
            // the other settings go as extras.
            viewIntent = Intent(context, DramaApiDetailActivity::class.java)
            DramaApiDetailActivity.outerDrama = drama
            DramaApiDetailActivity.enterFrom = DPWidgetDramaDetailParams.DPDramaEnterFrom.DEFAULT
            viewIntent!!.putExtra("key_drama_unlock_index", unlockIndex)
            viewIntent!!.putExtra("key_drama_mode", "common")
            viewIntent!!.putExtra("key_drama_free_set", freeSet)
            viewIntent!!.putExtra("key_drama_lock_set", lockSet)
            viewIntent!!.putExtra("drama_current_duration", duration)
            viewIntent!!.putExtra("key_drama_infinite_scroll_enabled", false)
            viewIntent!!.putExtra("key_drama_custom_report_enabled", true)
            viewIntent!!.putExtra("key_drama_hide_left_top_tips", false)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so
            // callers passing an application context must set isNewtask.
            if (isNewtask) {
                viewIntent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(viewIntent)
        }
    }
}


/**
 * Loads a splash ad with a default AdSlot and a 3000 ms timeout; on load the view fills the
 * activity's content area. context must be an Activity, as the cast when adding the view requires,
 * and a load error is only logged.
 */
fun playSplashAD(context: Context){
    TTAdSdk.getAdManager().createAdNative(context).loadSplashAd(AdSlot.Builder().build(), object : TTAdNative.SplashAdListener {
        override fun onError(code: Int, message: String) {
            Log.i(TAG, "splash ad load fail, code = $code msg = $message")
        }

        override fun onSplashAdLoad(ad: TTSplashAd) {
            val view = ad.splashView
            // Removed from the page once the ad's countdown ends.
            ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                override fun onAdTimeOver() {
                    // The as? cast and ?. call make removal do nothing if the view has no
                    // ViewGroup parent.
                    mainHandler.post { (view.parent as? ViewGroup)?.removeView(view) }
                }
            })
            // Posted to the main thread because the load callback is not guaranteed to run there.
            mainHandler.post {
                (context as Activity).addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }
    }, 3000)
}
