/*
 * Checks the first screen before and after a setup link arrives through Host.link, and that
 * unusable links leave it unchanged.
 */
package com.pelnedor.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import com.pelnedor.stubs.Phone
import org.junit.Assert.assertEquals
import org.junit.Test

class MainActivityTest : PhoneHarness() {
    /** The main screen opens disconnected, and the setup link brings Connect, the rows and the setup choices. */
    @Test fun opensDisconnectedThenTakesSetupLink() {
        host.launch()
        compose.onNodeWithText("Not connected").assertIsDisplayed()
        compose.onNodeWithText("Open the setup link your operator sent you to get started.").assertIsDisplayed()
        // Phone.setupLink is given the service address the harness started.
        host.link(Phone.setupLink(base))
        compose.onNodeWithText("Connect").assertIsDisplayed()
        compose.onNodeWithText("Location").assertIsDisplayed()
        compose.onNodeWithText("None — everything goes through the tunnel").assertIsDisplayed()
        compose.onNodeWithText("Set up this device").assertIsDisplayed()
        // The service starts with trials closed, so the setup choices report them taken.
        waitFor("Today's free trials are all taken.")
        assertEquals(true, prefs().getBoolean(KEY_CONFIG_MINE, false))
    }

    /** A link whose config names no service changes nothing. */
    @Test fun unusableLinkChangesNothing() {
        host.launch()
        // Its config decodes to transports = ["udp"], which names no service.
        host.link("usva://setup?config=transports%20%3D%20%5B%22udp%22%5D")
        // This one carries no config at all.
        host.link("usva://setup?other=1")
        compose.onNodeWithText("Open the setup link your operator sent you to get started.").assertIsDisplayed()
        assertEquals("", activity.loadConfig())
    }
}
