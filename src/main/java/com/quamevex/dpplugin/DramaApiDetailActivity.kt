/*
 * Runs the DP SDK's drama detail widget as an activity's whole content: onCreate registers itself
 * in shown, builds widget params from the companion's outerDrama and enterFrom plus the launching
 * Intent's extras, and sets the widget's view as its content.
 */
package com.quamevex.dpplugin

import android.app.Activity
import android.os.Bundle
import com.bytedance.sdk.dp.DPDrama
import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.DPWidgetDramaDetailParams

// Shows the DP SDK's drama detail widget for the drama and the extras that StartPlayCallback sets.
class DramaApiDetailActivity : Activity() {
    companion object {
        /**
         * Static and read only in onCreate, so it must be set before the activity is launched.
         */
        var outerDrama: DPDrama? = null
        var enterFrom = DPWidgetDramaDetailParams.DPDramaEnterFrom.DEFAULT
        // The page on screen, which DestroyPlay finishes.
        var shown: Activity? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shown = this
        val params = DPWidgetDramaDetailParams.obtain().apply {
            drama = outerDrama
            from = enterFrom
            unlockIndex = intent.getIntExtra("key_drama_unlock_index", 0)
            mode = intent.getStringExtra("key_drama_mode")
            freeSet = intent.getIntExtra("key_drama_free_set", 0)
            lockSet = intent.getIntExtra("key_drama_lock_set", 0)
            currentDuration = intent.getIntExtra("drama_current_duration", 0)
            infiniteScrollEnabled = intent.getBooleanExtra("key_drama_infinite_scroll_enabled", false)
            customReportEnabled = intent.getBooleanExtra("key_drama_custom_report_enabled", false)
            hideLeftTopTips = intent.getBooleanExtra("key_drama_hide_left_top_tips", false)
        }
        setContentView(DPSdk.factory().createDramaDetail(params).getView(this))
    }

    override fun onDestroy() {
        // Clears shown only if it still holds this instance, so destroying an older page leaves a
        // newer one registered.
        if (shown === this) shown = null
        super.onDestroy()
    }
}
