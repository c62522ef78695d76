/*
 * Tests XREngineActivity's launch of UnityActivity under Robolectric, judged from what the engine
 * player view logs under the tag "UnityPlayer". Each launch starts the activity through startSDK
 * from a bare caller activity and catches the intent it started. The first test checks three
 * things: one scene loads per activity until showNativeActivity unloads it, the LoadScene JSON
 * fills unset keys with empty strings, and the engine callbacks are passed on. The second test
 * checks isSupportAR against model, brand, device and the context's assets.
 */
package com.sensetime.xrengine

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.AssetManager
import android.os.Bundle
import com.sensetime.heze.ar.UnityActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class XREngineActivityTest {

    /**
     * The player view logs each UnitySendMessage as "object.method(message)", plus its unload
     * call; this keeps only the texts, in log order.
     */
    private fun engineLog() = ShadowLog.getLogsForTag("UnityPlayer").map { it.msg }

    /**
     * Lazy, so the caller is built inside the Robolectric environment on first use and shared by
     * every launch in one test.
     */
    private val caller by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    private fun launch(scene: String): Intent {
        XREngineActivity.startSDK(caller, UnityActivity::class.java, Bundle().apply {
            putString("SceneType", scene); putString("SiteId", "site-9"); putBoolean("EnableSignature", false)
        })
        // Pops the intent startSDK just started, so each call returns that launch's intent.
        return shadowOf(caller).nextStartedActivity
    }

    @Test
    fun loadsOneSceneUntilUnloadedAndForwardsEngineCalls() {
        val controller = Robolectric.buildActivity(UnityActivity::class.java, launch("peony")).setup()
        val loads = engineLog().filter { it.startsWith("Launcher.LoadScene(") }
        assertEquals(1, loads.size)
        // The text between "Launcher.LoadScene(" and the last ")" is the scene's JSON.
        val json = JSONObject(loads[0].removePrefix("Launcher.LoadScene(").removeSuffix(")"))
        assertEquals("peony", json.getString("SceneType"))
        assertEquals("site-9", json.getString("SiteId"))
        assertFalse(json.getBoolean("EnableSignature"))
        for (key in listOf("AppKey", "AppSecret", "TenantId", "SiteModelId", "BaseURL", "ApiVersion")) {
            // Keys the bundle never set must still be present, as empty strings; the key doubles
            // as the failure message.
            assertEquals(key, "", json.getString(key))
        }

        // A second intent while "peony" is loaded must not send another LoadScene.
        controller.newIntent(launch("city"))
        assertEquals(1, engineLog().count { it.startsWith("Launcher.LoadScene(") })
        controller.get().showNativeActivity("")
        // Unloading names the scene that was loaded, not the one last requested.
        assertTrue(engineLog().contains("Launcher.UnLoadScene(peony)"))
        // Once unloaded, the next intent loads its own scene, "city".
        controller.newIntent(launch("city"))
        assertEquals("city", JSONObject(engineLog().last { it.startsWith("Launcher.LoadScene(") }
            .removePrefix("Launcher.LoadScene(").removeSuffix(")")).getString("SceneType"))

        val activity = controller.get()
        activity.onXREngineUnload()
        activity.onXREngineBack()
        activity.onXREngineQuit()
        // The three callbacks must log "unload", "unloaded" and "quitted"; containsAll ignores
        // their order.
        assertTrue(engineLog().containsAll(listOf("unload", "unloaded", "quitted")))
    }

    @Test
    fun supportMatchesAnyGroupByCaseInsensitiveSubstring() {
        val app = RuntimeEnvironment.getApplication()
        // A full model in lower case is supported, while the bare word "Mate" is not.
        for ((model, supported) in listOf("huawei mate 40 pro" to true, "Mate" to false)) {
            ShadowBuild.setModel(model)
            assertEquals(model, supported, XREngineActivity.isSupportAR(app))
        }
        // The model is still "Mate" from the loop, which fails, so the brand alone must make the
        // device supported.
        ShadowBuild.setBrand("Google")
        assertTrue("brand", XREngineActivity.isSupportAR(app))
        ShadowBuild.setBrand("samsung")
        // The brand "samsung" and model "Mate" do not match, so this passes on the device name
        // alone.
        ShadowBuild.setDevice("x1s")
        assertTrue("device", XREngineActivity.isSupportAR(app))
        // An AssetManager with nothing loaded: a model that passes on its own still fails, so the
        // check also reads the context's assets.
        val noAssets = ReflectionHelpers.callConstructor(AssetManager::class.java)
        ShadowBuild.setModel("HUAWEI Mate 40 Pro")
        assertFalse(XREngineActivity.isSupportAR(object : ContextWrapper(app) {
            override fun getAssets() = noAssets
        }))
    }
}
