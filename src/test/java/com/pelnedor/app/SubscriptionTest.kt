package com.pelnedor.app

import com.pelnedor.stubs.AccountService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SubscriptionTest : PhoneHarness() {
    /** This device and [others] more enrolled on a paid account of five slots, with one unused code. */
    private fun paidWithDevices(others: Int): String {
        val number = paidAccount(5)
        enrollThisDevice(number)
        repeat(others) { AccountService.devices["other$it"] = number }
        AccountService.tokens["t".repeat(32)] = AccountService.Token("t".repeat(32), number, System.currentTimeMillis() / 1000 + 86400)
        return number
    }

    /** The card and slots for 3 of 5 used with 1 unused code; then this device is removed. */
    @Test fun showsSlotsAndRemovesThisDevice() {
        launchSetUp { paidWithDevices(2) }
        waitFor("Subscription")
        assertTrue(shown("3 of 5 devices"))
        assertTrue(shown("account ref UREF42"))
        assertTrue(shown("3 in use · 1 unused code · 1 free"))
        assertTrue(shown("2 other devices"))
        assertTrue(shown("1 unused activation code"))
        assertEquals("UREF42", TunnelState.account.value?.ref)
        host.tap("Remove")
        waitFor("Remove this device?")
        host.tap("Remove #2")
        waitFor("This device has been removed from the subscription")
        assertFalse(AccountService.devices.containsKey(activity.devicePubkey()))
    }

    /** A device the service does not know shows that there is no account on it. */
    @Test fun unknownDeviceHasNoAccount() {
        launchSetUp()
        waitFor("No account on this device yet.")
        assertEquals(null, TunnelState.deviceStatus.value)
    }

    /** Codes for other devices are minted and held; one the service never registered is dropped. */
    @Test fun mintsAndHoldsCodes() {
        launchSetUp { paidWithDevices(0) }
        host.tap("Get an activation code")
        waitFor("Get another activation code")
        host.tap("Get another activation code")
        waitFor("Enter one of these")
        assertEquals(2, activity.heldFromStore().size)
        val lost = runBlocking { activity.addAnotherDevice() }.token
        AccountService.tokens.remove(lost)
        assertEquals(listOf(lost), runBlocking { activity.reconcileHeldCodes() }.pending.map { it.token })
        assertTrue(runBlocking { activity.reconcileHeldCodes() }.neverRegistered)
        assertEquals(2, activity.heldFromStore().size)
        host.tap("Get another activation code")
        host.tap("Get another activation code")
        waitFor("All the device slots on this subscription are in use")
    }
}
