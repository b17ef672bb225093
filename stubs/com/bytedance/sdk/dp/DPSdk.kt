// Stand-in for the DP drama SDK: init keeps the privacy controller; the widget factory answers from
// DramaServer, with an error until init; the drama detail widget is a plain stand-in player whose
// view shows the drama's title and episode, and playing records the drama in DramaServer's history.
package com.bytedance.sdk.dp

import android.content.Context
import android.view.View
import android.widget.TextView
import com.bytedance.sdk.djx.DramaServer
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.model.DJXDrama

object DPSdk {
    private var privacyController: IDPPrivacyController? = null

    fun init(context: Context, controller: IDPPrivacyController) {
        privacyController = controller
    }

    fun factory() = object : IDPWidgetFactory {
        override fun requestDrama(ids: List<Long>, callback: IDPWidgetFactory.DramaCallback) {
            if (privacyController == null) return callback.onError(-1, "DPSdk not initialised")
            DramaServer.requestDrama(ids, object : IDJXService.IDJXDramaCallback {
                override fun onError(code: Int, msg: String?) = callback.onError(code, msg)
                override fun onSuccess(dramas: List<DJXDrama>?, extra: Map<String, Any>?) =
                    callback.onSuccess(dramas?.map { DPDrama(it.id, it.title, it.index) }, extra)
            })
        }

        override fun createDramaDetail(params: DPWidgetDramaDetailParams) = object : IDPWidget {
            override fun getView(context: Context): View {
                val drama = params.drama!!
                DramaServer.played(drama.id, drama.index)
                return TextView(context).apply { text = "${drama.title} · episode ${drama.index}" }
            }
        }
    }
}

abstract class IDPPrivacyController {
    open fun isTeenagerMode() = false
}

interface IDPWidgetFactory {
    interface DramaCallback {
        fun onError(code: Int, msg: String?)
        fun onSuccess(dramas: List<DPDrama>?, extra: Map<String, Any>?)
    }

    fun requestDrama(ids: List<Long>, callback: DramaCallback)
    fun createDramaDetail(params: DPWidgetDramaDetailParams): IDPWidget
}

interface IDPWidget {
    fun getView(context: Context): View
}

data class DPDrama(var id: Long, val title: String, var index: Int)

class DPWidgetDramaDetailParams {
    enum class DPDramaEnterFrom { DEFAULT }

    var drama: DPDrama? = null
    var from = DPDramaEnterFrom.DEFAULT
    var unlockIndex = 0
    var mode: String? = null
    var freeSet = 0
    var lockSet = 0
    var currentDuration = 0
    var infiniteScrollEnabled = false
    var customReportEnabled = false
    var hideLeftTopTips = false

    companion object {
        fun obtain() = DPWidgetDramaDetailParams()
    }
}
