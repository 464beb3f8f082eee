/*
 * Drives connecting, the notifications-off prompt and a refused connect through the UI. It then
 * checks TunnelState, the preferences, and Robolectric's shadows of the notification manager and
 * of started activities.
 */
package com.pelnedor.app

import android.app.NotificationManager
import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ConnectTest : PhoneHarness() {
    /** An enrolled, paid device connects through the tunnel, with its notification, and disconnects. */
    @Test fun connectsAndDisconnects() {
        launchSetUp { enrollThisDevice(paidAccount()) }
        host.tap("Connect")
        waitFor("Connected")
        // UsvaVpnService.onState sets the active transport from the part of the connected detail
        // before the slash.
        assertEquals("udp", TunnelState.activeTransport.value)
        assertTrue(prefs().getBoolean("ever_connected", false))
        // single fails unless exactly one notification is posted, which holds because every state
        // reuses notification id 1.
        val note = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Connected", note.extras.getCharSequence("android.title").toString())
        host.tap("Disconnect")
        waitFor("Not connected")
    }

    /** Blocked notifications are noticed, and their settings open. */
    @Test fun notificationsOffOpensTheirSettings() {
        // Disabled before launch, so the first screen already finds notifications off.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        host.launch()
        host.tap("Turn on notifications")
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened.action)
        assertEquals(activity.packageName, opened.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    /** The servers refuse an unenrolled device, and say so. */
    @Test fun unenrolledDeviceIsRefused() {
        launchSetUp()
        host.tap("Connect")
        waitFor("Enroll this device below to get access.")
        // The refusal lands in TunnelState as state error.
        assertEquals("error", TunnelState.state.value)
    }
}
