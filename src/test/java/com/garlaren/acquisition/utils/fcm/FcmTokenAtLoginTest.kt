/*
 * Checks the fcm_token field that LoginActivity puts in its po_login request. In one case no token
 * is stored, so login sends "not available" and FCM_REG_ID stays empty. In the other a token is
 * put in shared preferences before the screen opens, and login sends it as is. Both tests go
 * through loginRequest, which drives the real form and reads back what the stub server returned by
 * TestHost.setUp recorded.
 */
package com.garlaren.acquisition.utils.fcm

import android.widget.EditText
import com.garlaren.acquisition.R
import com.garlaren.acquisition.TestHost
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.view.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.Server

/**
 * The FCM token that LoginActivity asks Firebase for (FCMRegistration) and sends as fcm_token at login.
 * Firebase's servers can't be reached here, so its request fails and nothing is stored.
 */
@RunWith(RobolectricTestRunner::class)
class FcmTokenAtLoginTest {
    private lateinit var server: Server

    @Before
    fun setUp() { server = TestHost.setUp() }

    /**
     * Builds a new LoginActivity on each call, so FCM_REG_ID must be set before calling for the
     * activity to see it.
     */
    private fun loginRequest(): Map<String, String> {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        a.findViewById<EditText>(R.id.activity_login_edt_username).setText("rahul.patil@example.com")
        a.findViewById<EditText>(R.id.activity_login_edt_password).setText("Survey@123")
        a.findViewById<android.view.View>(R.id.activity_login_btn_login).performClick()
        var request: Map<String, String>? = null
        // Polls until the server has a request whose path ends in /po_login, takes the first such
        // one, and returns its fields keyed by name.
        TestHost.waitFor("the po_login request") { request = server.requests().firstOrNull { it["path"]!!.endsWith("/po_login") }; request != null }
        return request!!
    }

    @Test
    fun withoutFirebaseTheLoginSendsNotAvailable() {
        assertEquals("not available", loginRequest()["fcm_token"])
        // An empty result here means nothing was written under FCM_REG_ID, because a stored value
        // would be returned instead of the default.
        assertEquals("", ACU.MySP.getSPString(RuntimeEnvironment.getApplication(), ACU.FCM_REG_ID, ""))
    }

    @Test
    fun storedTokenIsSentAtLogin() {
        // What FCMRegistration's success listener stores when Firebase answers.
        ACU.MySP.setSPString(RuntimeEnvironment.getApplication(), ACU.FCM_REG_ID, "fcm-token-of-this-device")
        // The preset value reaches the request unchanged, which shows that login reads the stored
        // token rather than asking again.
        assertEquals("fcm-token-of-this-device", loginRequest()["fcm_token"])
    }
}
