// Stand-in for the drama SDK (DJXSdk) and for the content server behind both drama SDKs: an
// in-memory catalogue that the example and the tests fill, and the history of what the DP detail
// widget played, newest first. Pages start at 1.
package com.bytedance.sdk.djx

import com.bytedance.sdk.djx.IDJXService.IDJXDramaCallback
import com.bytedance.sdk.djx.model.DJXDrama

object DJXSdk {
    private var started = false

    fun start() {
        started = true
    }

    fun isStartSuccess() = started

    fun service(): IDJXService = DramaServer
}

object DramaServer : IDJXService {
    val catalogue = mutableListOf<DJXDrama>()
    val history = mutableListOf<DJXDrama>()

    fun played(id: Long, index: Int) {
        val drama = catalogue.firstOrNull { it.id == id } ?: return
        history.removeAll { it.id == id }
        history.add(0, drama.copy(index = index))
    }

    private fun answer(dramas: List<DJXDrama>, page: Int, count: Int, callback: IDJXDramaCallback) {
        if (page < 1 || count < 1) return callback.onError(-1, "page and count start at 1: page $page, count $count")
        callback.onSuccess(dramas.drop(minOf(dramas.size.toLong(), (page - 1L) * count).toInt()).take(count), null)
    }

    override fun requestAllDrama(page: Int, count: Int, flag: Boolean, callback: IDJXDramaCallback) =
        answer(catalogue, page, count, callback)

    override fun requestAllDramaByRecommend(page: Int, count: Int, callback: IDJXDramaCallback) =
        answer(catalogue, page, count, callback)

    override fun getDramaHistory(page: Int, count: Int, callback: IDJXDramaCallback) =
        answer(history, page, count, callback)

    override fun searchDrama(name: String, isFuzzy: Boolean, page: Int, count: Int, callback: IDJXDramaCallback) =
        answer(catalogue.filter { if (isFuzzy) it.title.contains(name, true) else it.title == name }, page, count, callback)

    override fun requestDrama(ids: List<Long>, callback: IDJXDramaCallback) {
        val found = catalogue.filter { it.id in ids }
        if (found.isEmpty()) callback.onError(-2, "no drama with id in $ids") else callback.onSuccess(found, null)
    }
}
