package com.pelnedor.app

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import com.pelnedor.stubs.AccountService
import com.pelnedor.stubs.Host
import com.pelnedor.stubs.Phone
import com.pelnedor.stubs.ShadowMobile
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val compose = createComposeRule()
    private val host = Host(compose)
    private var base = ""

    @Before fun service() {
        AccountService.reset()
        base = AccountService.start(0)
        System.setProperty(ShadowMobile.SERVICE_URL, base)
    }

    @After fun stop() = AccountService.stop()

    /** J1 and J2: the main screen opens disconnected, and a setup link brings the setup choices and Connect. */
    @Test fun opensDisconnectedThenTakesSetupLink() {
        host.launch()
        compose.onNodeWithText("Not connected").assertIsDisplayed()
        compose.onNodeWithText("Open the setup link your operator sent you to get started.").assertIsDisplayed()
        host.link(Phone.setupLink(base))
        compose.onNodeWithText("Connect").assertIsDisplayed()
        compose.onNodeWithText("Location").assertIsDisplayed()
        compose.onNodeWithText("Set up this device").assertIsDisplayed()
    }
}
