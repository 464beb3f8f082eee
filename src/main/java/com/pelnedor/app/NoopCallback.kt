/*
 * Supplies a core Callback that refuses tunnels, accepts every protect request and ignores state
 * reports.
 */
package com.pelnedor.app

import com.pelnedor.core.mobile.Callback

/** Callback for a measurement core: it never establishes a tunnel. */
internal object NoopCallback : Callback {
    /**
     * Any establish call fails with IllegalStateException.
     */
    override fun establish(address: String, gateway: String, dns: String, mtu: Long): Long =
        throw IllegalStateException("measurement core does not establish a tunnel")
    override fun protect(fd: Long): Boolean = true
    override fun onState(state: String, detail: String) {}
}
