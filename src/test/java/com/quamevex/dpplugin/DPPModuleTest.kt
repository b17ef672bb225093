/*
 * Checks each DPPModule method under Robolectric against DramaServer and the SDK objects. setUp
 * gives every test a new page and module and refills DramaServer with Drama 1 to Drama 12 plus The
 * Long Night as id 13, with empty history. Every answer goes through the one callback into
 * answers; answer() requires exactly one and clears the list, so a missing or extra answer fails
 * the test.
 */
package com.quamevex.dpplugin

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.bytedance.sdk.djx.DramaServer
import com.bytedance.sdk.djx.model.DJXDrama
import io.dcloud.feature.uniapp.AbsSDKInstance
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// The SDKs stay started once initAD has run, so the tests named a… run first, in that order.
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class DPPModuleTest {
    private lateinit var page: Activity
    private lateinit var module: DPPModule
    private val answers = mutableListOf<JSONObject>()
    /**
     * The cast throws ClassCastException if a method ever answers with something other than a
     * JSONObject.
     */
    private val js = UniJSCallback { answers += it as JSONObject }

    @Before
    fun setUp() {
        page = Robolectric.buildActivity(Activity::class.java).setup().get()
        module = DPPModule().apply { mUniSDKInstance = AbsSDKInstance(page) }
        // With checkActivities(true) Robolectric throws when startActivity names an activity it
        // cannot resolve.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        DramaServer.catalogue.clear()
        DramaServer.history.clear()
        for (id in 1L..12L) DramaServer.catalogue += DJXDrama(id, "Drama $id", total = 20)
        // Positional: id 13, title, index 2, cover night.png, total 30, status 1, type romance, as
        // the GetDramaInfo test reads them back.
        DramaServer.catalogue += DJXDrama(13, "The Long Night", 2, "night.png", 30, 1, "romance")
    }

    /**
     * Clearing drops initAD's own answer, so answer() afterwards sees only the method under test.
     */
    private fun started() = assertEquals("initAD!!!", module.initAD(js)).also { answers.clear() }

    private fun content(activity: Activity) = activity.findViewById<ViewGroup>(android.R.id.content)!!

    private fun answer(): JSONObject = answers.single().also { answers.clear() }

    @Test
    fun aBeforeInitAD_dramaJobsFail() {
        assertEquals(false, module.isDPSuccess())
        module.getAllDrama(js)
        module.GetDramaInfo(13, js)
        module.searchDrama("Night", js)
        module.GetDramaHistory(1, 10, js)
        module.GetDramaByRecommend(1, 10, js)
        // Each of the five lookups still answers, with result failed.
        assertEquals(List(5) { "failed" }, answers.map { it["result"] })
        module.startPlay(13, 1, 1, 1, 1, 0, false)
        module.playSplashAD()
        shadowOf(Looper.getMainLooper()).idle()
        // Before initAD neither startPlay nor playSplashAD starts an activity or adds a view.
        assertNull(shadowOf(page).nextStartedActivity)
        assertEquals(0, content(page).childCount)
    }

    @Test
    fun aInitAD_answersSuccessOnceTheDramaSdkStarted() {
        var startedWhenAnswered = false
        // The flag captures isDPSuccess inside the callback, so success must come only after the
        // drama SDK reports started.
        assertEquals("initAD!!!", module.initAD { startedWhenAnswered = module.isDPSuccess(); answers += it as JSONObject })
        assertEquals("success", answer()["result"])
        assertTrue(startedWhenAnswered)
    }

    @Test
    fun getAllDrama_answersTheWholeCatalogueById() {
        started()
        module.getAllDrama(js)
        val all = answer().getJSONObject("alldrama")
        // Keys are ids as strings: twelve numbered dramas plus id 13.
        assertEquals(13, all.size)
        assertEquals("The Long Night", all.getJSONObject("13")["name"])
        assertEquals("dp", all.getJSONObject("13")["status"])
    }

    @Test
    fun getDramaInfo_answersFlatFieldsOrTheCodeAndMessage() {
        started()
        module.GetDramaInfo(13, js)
        val info = answer()
        // The drama's title, coverImage and status come back as name, img and viewstatus; the id
        // stays a Long.
        assertEquals(listOf("success", 13L, "The Long Night", 2, "night.png", 30, 1, "romance"),
            listOf("result", "id", "name", "index", "img", "total", "viewstatus", "type").map { info[it] })
        module.GetDramaInfo(99, js)
        // A failed request folds the SDK's code -2 and its message into result.
        assertEquals("request failed, code = -2, msg = no drama with id in [99]", answer()["result"])
    }

    @Test
    fun searchDrama_findsByPartOfTheTitleUpToTen() {
        started()
        module.searchDrama("long nig", js)
        assertEquals(setOf("13"), answer().getJSONObject("alldrama").keys)
        module.searchDrama("Drama", js)
        // All twelve numbered titles contain Drama, yet only ten come back.
        assertEquals(10, answer().getJSONObject("alldrama").size)
    }

    @Test
    fun getDramaByRecommend_answersAPageAndFailsBelowPageOne() {
        started()
        module.GetDramaByRecommend(2, 5, js)
        // Page 2 of size 5 skips ids 1 to 5.
        assertEquals((6..10).map { "$it" }.toSet(), answer().getJSONObject("recommend_drama").keys)
        module.GetDramaByRecommend(0, 5, js)
        // Page 0 is rejected by DramaServer, which reaches the page only as failed.
        assertEquals("failed", answer()["result"])
    }

    @Test
    fun startPlay_opensTheEpisodeAndGetDramaHistoryAnswersIt() {
        started()
        module.startPlay(13, 5, 3, 2, 1, 40, false)
        val intent = shadowOf(page).nextStartedActivity
        assertEquals(DramaApiDetailActivity::class.java.name, intent.component!!.className)
        // isNewtask false leaves FLAG_ACTIVITY_NEW_TASK unset; the last call passes true and
        // expects it set.
        assertEquals(0, intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        assertEquals(40, intent.getIntExtra("drama_current_duration", 0))
        val player = Robolectric.buildActivity(DramaApiDetailActivity::class.java, intent).setup().get()
        val shown = content(player).getChildAt(0) as TextView
        assertEquals("The Long Night · episode 5", shown.text.toString())

        // History is read only after the player's view is built, since building it records the
        // play.
        module.GetDramaHistory(1, 10, js)
        val played = answer().getJSONObject("history_drama").getJSONObject("13")
        // The entry holds the episode played, 5, not the catalogue's 2.
        assertEquals(5, played["index"])
        assertEquals(13L, played["vid"])

        module.startPlay(1, 1, 1, 1, 1, 0, true)
        assertTrue(shadowOf(page).nextStartedActivity.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun destroyPlay_closesTheOpenedPlayer() {
        started()
        module.startPlay(13, 1, 1, 1, 1, 0, false)
        val player = Robolectric.buildActivity(DramaApiDetailActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        module.DestroyPlay()
        // DestroyPlay reaches the player through DramaApiDetailActivity.shown, which the player's
        // onCreate set.
        assertTrue(player.isFinishing)
    }

    @Test
    fun playSplashAD_showsTheAdOverThePageUntilItsCountdownEnds() {
        started()
        module.playSplashAD()
        // idle runs the posted work that adds the splash view; idleFor 3 s then passes the ad's
        // 3000 ms countdown.
        shadowOf(Looper.getMainLooper()).idle()
        val content = content(page)
        assertEquals(1, content.childCount)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(0, content.childCount)
    }
}
