package com.pelnedor.app

import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class LocationAdvancedTest : PhoneHarness() {
    /** Countries with measured times or Unavailable; the choice shows on the main screen and is kept. */
    @Test fun choosesCountry() {
        launchSetUp()
        host.tap("Location")
        waitFor(" ms")
        assertTrue(shown("Unavailable"))
        assertTrue(shown("Response time from this device. Lower is faster."))
        host.tap("Finland")
        waitFor("Finland")
        assertTrue(shown("Connect"))
        assertEquals("fi", prefs().getString(KEY_COUNTRY, ""))
        TunnelState.setCountry("")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals("fi", TunnelState.country.value)
    }

    /** A tunnel in error starts again with a changed country; Automatic reaches one that answers. */
    @Test fun changedCountryRestartsAFailedTunnel() {
        launchSetUp { enrollThisDevice(paidAccount()) }
        host.tap("Connect")
        waitFor("Connected")
        host.tap("Location")
        waitFor(" ms")
        host.tap("Sweden")
        host.tap("Switch to automatic")
        waitFor("Connected")
        assertTrue(shown("Automatic · Finland"))
    }

    /** A transport is chosen and kept, the VPN settings open, and the device key shows. */
    @Test fun advancedTransportAndVpnSettings() {
        launchSetUp()
        host.tap("Advanced")
        host.tap("○ tcp")
        assertEquals("tcp", prefs().getString(KEY_TRANSPORT, ""))
        assertEquals("tcp", TunnelState.transport.value)
        assertTrue(shown("● tcp"))
        assertTrue(shown("Key: " + activity.devicePubkey().take(8)))
        host.tap("Open VPN settings")
        assertEquals(Settings.ACTION_VPN_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.action)
    }
}
