package com.garlaren.acquisition

import com.garlaren.stubs.keystore.AndroidKeyStoreStandIn
import stubs.server.Server

/**
 * What the device and the network give the app under Robolectric: the keystore stand-in, and the back-end
 * stand-in (stubs/server) on this machine, which the app's web-service and IFSC hosts are pointed at.
 * The server is started afresh (same port, seed data again) for each test.
 */
object TestHost {
    private var port = System.getProperty("acquisition.test_port")?.toInt() ?: 0
    lateinit var server: Server

    fun setUp(): Server {
        AndroidKeyStoreStandIn.install()
        if (::server.isInitialized) server.stop()
        server = Server.start(port)
        port = server.port()
        System.setProperty("acquisition.test_port", port.toString())
        System.setProperty("acquisition.base_url", server.url())
        System.setProperty("acquisition.ifsc_url", server.url())
        return server
    }
}
