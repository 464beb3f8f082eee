/*
 * Ticks apps on the excluded-apps screen and checks both the summary line and what
 * ExcludedApps.load reads back.
 */
package com.pelnedor.app

import org.junit.Assert.assertEquals
import org.junit.Test

class AppsTest : PhoneHarness() {
    /** Two ticked apps bypass the tunnel once the screen is left; unticking one keeps the other. */
    @Test fun chosenAppsBypassTheTunnel() {
        host.installApps("org.example.maps" to "Maps", "ru.example.bank" to "Bank", "org.example.chat" to "Chat")
        launchSetUp()
        host.tap("Apps outside the tunnel")
        waitFor("org.example.maps")
        host.tap("Maps")
        host.tap("Bank")
        host.tap("Done")
        waitFor("2 apps bypass the tunnel")
        assertEquals(setOf("org.example.maps", "ru.example.bank"), ExcludedApps.load(activity))
        host.tap("Apps outside the tunnel")
        waitFor("org.example.maps")
        host.tap("Maps")
        // Leaving by Back rather than Done still stores the change, and the summary then counts 1
        // app.
        host.tap("← Back")
        waitFor("1 app bypass the tunnel")
        assertEquals(setOf("ru.example.bank"), ExcludedApps.load(activity))
    }
}
