/*
 * Runs a VPN whose traffic is carried by a tunnel from the core library. Each start command first
 * tears down any running tunnel, then either stops the service or builds a new tunnel from
 * tunnelConfig on a worker thread. The service is also the Callback it hands to the core:
 * establish creates the interface and returns its descriptor, protect keeps a socket out of the
 * tunnel, and onState mirrors each state into TunnelState and a foreground notification. That
 * notification's Disconnect action comes back here as ACTION_STOP, and stopTunnel clears the
 * shared tunnel and iface.
 */
package com.pelnedor.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.ParcelFileDescriptor
import com.pelnedor.core.mobile.Callback
import com.pelnedor.core.mobile.Mobile
import com.pelnedor.core.mobile.Tunnel
import org.json.JSONObject
import java.net.InetAddress

/** The VPN: runs the core's tunnel, reports its states to [TunnelState] and shows them in a notification. */
class UsvaVpnService : VpnService(), Callback {
    /**
     * Written on the worker thread and read or cleared by stopTunnel on the main thread, hence
     * volatile.
     */
    @Volatile private var tunnel: Tunnel? = null
    private var iface: ParcelFileDescriptor? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Every command, a plain restart included, first drops the running tunnel, so a new start
        // does not leave the old one running.
        stopTunnel()
        if (intent?.action == ACTION_STOP) {
            onState("disconnected", "")
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
            return START_NOT_STICKY
        }
        onState("connecting", "")
        Thread {
            try {
                // Held before it starts, so that a stop arriving meanwhile reaches it.
                val started = Mobile.newTunnel(tunnelConfig(this), PrefsSecureStore(this, "pins"), this)
                tunnel = started
                started.start()
            } catch (e: Exception) {
                onState("error", "failed")
            }
        }.start()
        // If the system recreates the service, it delivers a null intent, whose action is not
        // ACTION_STOP, so the tunnel is built again.
        return START_STICKY
    }

    private fun stopTunnel() {
        tunnel?.stop()
        tunnel = null
        iface?.close()
        iface = null
    }

    override fun onDestroy() {
        stopTunnel()
        super.onDestroy()
    }

    override fun establish(address: String, gateway: String, dns: String, mtu: Long): Long {
        val builder = Builder().setSession(BuildConfig.BRAND_NAME).setMtu(mtu.toInt())
        val (ip, prefix) = address.split("/")
        builder.addAddress(InetAddress.getByName(ip), prefix.toInt()).addRoute(InetAddress.getByName("0.0.0.0"), 0).addDnsServer(InetAddress.getByName(dns))
        ExcludedApps.applyTo(this, builder, ExcludedApps.load(this))
        // Builder.establish returns null when the app is not, or no longer, prepared as the VPN;
        // throwing hands that failure back to the caller.
        val fd = builder.establish() ?: throw IllegalStateException("VPN permission was withdrawn")
        iface = fd
        // iface keeps ownership of the descriptor and stopTunnel closes it; only the number is
        // passed on.
        return fd.fd.toLong()
    }

    override fun protect(fd: Long): Boolean = protect(fd.toInt())

    /** [detail] of a connected tunnel names the transport and country in use, as `transport/country`. */
    override fun onState(state: String, detail: String) {
        // A detail of udp/fi sets transport udp and country fi; one without a slash sets the whole
        // detail as transport and an empty country.
        if (state == "connected") {
            TunnelState.setActiveTransport(detail.substringBefore("/"))
            TunnelState.setActiveCountry(detail.substringAfter("/", ""))
            TunnelState.update(state, "")
        } else {
            if (state != "reconnecting") TunnelState.setActiveTransport("")
            TunnelState.update(state, detail)
        }
        // Reusing id 1 each time replaces the one notification rather than adding another.
        if (state != "disconnected") startForeground(1, notification(state, detail))
    }

    private fun notification(state: String, detail: String): Notification {
        val manager = getSystemService(NotificationManager::class.java)!!
        manager.createNotificationChannel(NotificationChannel(CHANNEL, s.notificationChannelName, NotificationManager.IMPORTANCE_LOW))
        val stop = PendingIntent.getService(this, 0, Intent(this, UsvaVpnService::class.java).setAction(ACTION_STOP), PendingIntent.FLAG_IMMUTABLE)
        return Notification.Builder(this, CHANNEL)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(statusText(state))
            .setContentText(detailText(if (state == "connected") "" else detail))
            .setOngoing(true)
            .addAction(Notification.Action.Builder(null, s.disconnect, stop).build())
            .build()
    }

    companion object {
        const val ACTION_STOP = "com.pelnedor.app.STOP"
        private const val CHANNEL = "status"
    }
}

/** What the core's tunnel is built from: the config, the chosen transport and country, and this device's key. */
internal fun tunnelConfig(ctx: Context): String =
    JSONObject()
        .put("config", ConnectionSettings.config(ctx))
        .put("transport", ConnectionSettings.transport(ctx))
        .put("country", ConnectionSettings.country(ctx))
        .put("key", runCatching { Mobile.devicePublicKey(PrefsSecureStore(ctx, "device_key")) }.getOrDefault(""))
        .toString()
