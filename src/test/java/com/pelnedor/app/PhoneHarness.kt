package com.pelnedor.app

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.pelnedor.stubs.AccountService
import com.pelnedor.stubs.Host
import com.pelnedor.stubs.Phone
import com.pelnedor.stubs.ShadowMobile
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts the service stand-in unpaid and the app on the phone stand-in; test code alone pays. */
@RunWith(RobolectricTestRunner::class)
abstract class PhoneHarness {
    @get:Rule val compose = createComposeRule()
    val host by lazy { Host(compose) }
    var base = ""
    val activity get() = host.controller.get()

    @Before fun startService() {
        AccountService.reset()
        base = AccountService.start(0)
        System.setProperty(ShadowMobile.SERVICE_URL, base)
        pollSeconds = 1
        TunnelState.update("disconnected", "")
        TunnelState.clearAccount()
        @Suppress("UNCHECKED_CAST")
        (TunnelState::class.java.getDeclaredField("_deviceStatus").apply { isAccessible = true }.get(TunnelState) as MutableStateFlow<AccountView?>).value = null
    }

    @After fun stopService() = AccountService.stop()

    /** Launches the app, lets [before] set up the service for it, then delivers the operator's setup link. */
    fun launchSetUp(before: () -> Unit = {}) {
        host.launch()
        before()
        host.link(Phone.setupLink(base))
    }

    /** A paid account with [max] slots; returns its number. */
    fun paidAccount(max: Long = 5): String {
        val number = (1..16).joinToString("") { ((it * 7) % 10).toString() }
        AccountService.accounts[number] = AccountService.Account(number, "UREF42", "active", max, System.currentTimeMillis() / 1000 + 30 * 86400)
        return number
    }

    /** Enrolls this device on [number], as the service would after an approved activation. */
    fun enrollThisDevice(number: String) {
        AccountService.devices[activity.devicePubkey()] = number
        activity.saveAccountNumber(number)
    }

    fun prefs() = activity.prefs()

    /** Waits, as the phone does, until [text] is on screen. */
    fun waitFor(text: String, seconds: Int = 15) {
        val until = System.currentTimeMillis() + seconds * 1000
        while (compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()) {
            check(System.currentTimeMillis() < until) { "never shown: $text; on screen: ${host.texts()}" }
            host.wait(0.2)
        }
    }

    fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
}
