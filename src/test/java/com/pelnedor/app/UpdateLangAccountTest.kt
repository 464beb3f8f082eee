package com.pelnedor.app

import android.content.Intent
import com.pelnedor.stubs.AccountService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class UpdateLangAccountTest : PhoneHarness() {
    /** A newer build is offered and downloaded; an unsupported one is required; a current one shows nothing. */
    @Test fun offersUpdate() {
        AccountService.latest = "1.3.0"
        launchSetUp()
        waitFor("Version 1.3.0 is available. You have 1.2.0.")
        host.tap("Download")
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("$base/download/usva-1.3.0.apk", opened.dataString)
        AccountService.oldest = "1.3.0"
        assertTrue(runBlocking { activity.checkForUpdate() }.unsupported)
        AccountService.latest = "1.2.0"
        AccountService.oldest = "1.0.0"
        assertFalse(runBlocking { activity.checkForUpdate() }.available)
    }

    /** Russian applies at once, to country names too, and is kept across a restart. */
    @Test fun switchesLanguage() {
        launchSetUp()
        host.tap("RU")
        waitFor("Не подключено")
        assertEquals("Финляндия", com.pelnedor.core.mobile.Mobile.countryNameIn("fi", Lang.tag))
        Lang.current.value = EN
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertSame(RU, Lang.current.value)
        host.tap("EN")
        waitFor("Not connected")
    }

    /** A malformed account number is refused; a well-formed one is kept and shown. */
    @Test fun entersAccountNumber() {
        launchSetUp()
        host.tap("Advanced")
        host.type("Account number", "1234")
        host.tap("Activate")
        waitFor("That account number is not valid")
        host.type("Account number", "1234 5678 1234 5678")
        host.tap("Activate")
        waitFor("Show")
        assertEquals("1234567812345678", activity.loadAccountNumber())
        host.tap("Show")
        assertTrue(shown("1234567812345678"))
    }
}
