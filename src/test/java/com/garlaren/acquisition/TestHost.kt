package com.garlaren.acquisition

import com.garlaren.stubs.keystore.AndroidKeyStoreStandIn
import android.os.Looper
import com.google.firebase.provider.FirebaseInitProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.server.Server

/**
 * What the device and the network give the app under Robolectric: the keystore stand-in, and the back-end
 * stand-in (stubs/server) on this machine, which the app's web-service and IFSC hosts are pointed at.
 * The server is started afresh (same port, seed data again) for each test. Robolectric doesn't start the
 * manifest's content providers as Android does, so Firebase's is started here.
 */
object TestHost {
    private var port = System.getProperty("acquisition.test_port")?.toInt() ?: 0
    lateinit var server: Server

    fun setUp(): Server {
        AndroidKeyStoreStandIn.install()
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.garlaren.acquisition.firebaseinitprovider")
        // The one running (from this or another Robolectric sandbox, whose classes are its own) is stopped first.
        System.getProperties()["acquisition.test_server"]?.let { it.javaClass.getMethod("stop").invoke(it) }
        server = Server.start(port)
        System.getProperties()["acquisition.test_server"] = server
        port = server.port()
        System.setProperty("acquisition.test_port", port.toString())
        System.setProperty("acquisition.base_url", server.url())
        System.setProperty("acquisition.ifsc_url", server.url())
        return server
    }

    /** Lets the main looper run (Volley delivers the server's answers there) until [condition] holds; fails after 10 s. */
    fun waitFor(what: String = "the app", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
