/*
 * Fills the shared DramaServer catalogue with three dramas, wraps a plain Robolectric Activity in
 * AbsSDKInstance as the page, then calls DPPModule's methods in turn, printing each callback
 * answer under the call that made it. Robolectric does not launch startPlay's Intent, so the
 * example takes it from the page's shadow and builds the player itself; the splash ad runs only as
 * the main looper is advanced.
 */
package com.quamevex.dpplugin

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.bytedance.sdk.djx.DramaServer
import com.bytedance.sdk.djx.model.DJXDrama
import io.dcloud.feature.uniapp.AbsSDKInstance
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// The example: plays the uni-app runtime's part for one page that calls each of DPPModule's JS
// methods, and prints what the page hears and sees. Run: mvn -q test -Dtest=DPPModuleExample
@RunWith(RobolectricTestRunner::class)
class DPPModuleExample {
    @Test
    fun run() {
        DramaServer.catalogue += listOf(
            DJXDrama(101, "Moonlit Harbour", total = 24, coverImage = "harbour.png", type = "romance"),
            DJXDrama(102, "The Last Courier", total = 40, coverImage = "courier.png", type = "thriller"),
            DJXDrama(103, "Harbour Lights", total = 12, coverImage = "lights.png", type = "family"))
        val page = Robolectric.buildActivity(Activity::class.java).setup().get()
        val module = DPPModule().apply { mUniSDKInstance = AbsSDKInstance(page) }
        fun js(call: String) = UniJSCallback { println("$call -> $it") }

        println("initAD returns ${module.initAD(js("initAD"))}")
        println("isDPSuccess -> ${module.isDPSuccess()}")
        module.getAllDrama(js("getAllDrama"))
        module.GetDramaInfo(102, js("GetDramaInfo(102)"))
        module.searchDrama("harbour", js("searchDrama(harbour)"))
        module.GetDramaByRecommend(1, 2, js("GetDramaByRecommend(1, 2)"))

        // Arguments in order: id 101, index 3, unlockIndex 5, freeSet 4, lockSet 2, duration 0,
        // isNewtask false.
        module.startPlay(101, 3, 5, 4, 2, 0, false)
        val intent = shadowOf(page).nextStartedActivity
        val player = Robolectric.buildActivity(DramaApiDetailActivity::class.java, intent).setup().get()
        // The player's only content view, the widget's TextView of title and episode.
        val shown = player.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView
        println("startPlay(101, 3) opened ${intent.component!!.shortClassName} showing \"${shown.text}\"")
        // Asked after the player was built, since building its view records the play in history.
        module.GetDramaHistory(1, 10, js("GetDramaHistory(1, 10)"))
        module.DestroyPlay()
        println("DestroyPlay closed the player: ${player.isFinishing}")

        val content = page.findViewById<ViewGroup>(android.R.id.content)!!
        module.playSplashAD()
        shadowOf(Looper.getMainLooper()).idle()
        println("playSplashAD: splash view shows: ${content.childCount == 1}")
        // Passes the splash ad's 3000 ms countdown, after which the splash view should be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        println("after the countdown: splash view shows: ${content.childCount == 1}")
    }
}
