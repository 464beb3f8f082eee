/*
 * Walks the ways into an account: redeeming a subscription code, enrolling with an activation
 * code, falling back to a shareable request when no service address is set, and starting a free
 * trial. Each test seeds AccountService with the voucher, token, account or open trial it needs.
 * It then drives the screens by their texts and checks the service's maps and the app's stored
 * values.
 */
package com.pelnedor.app

import androidx.compose.ui.test.onAllNodesWithText
import com.pelnedor.stubs.AccountService
import com.pelnedor.stubs.ShadowMobile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class JoiningTest : PhoneHarness() {
    /**
     * Puts an unused token for number straight into the service, valid for a day (86400 s). Its 32
     * characters match the length of tokens the service mints, where 24 random bytes give 32
     * base64url characters without padding.
     */
    private fun mintToken(number: String): String {
        val token = "tok_" + "a".repeat(28)
        AccountService.tokens[token] = AccountService.Token(token, number, System.currentTimeMillis() / 1000 + 86400)
        return token
    }

    /** A paid code gives the account number once, then the subscription is set up and this device activated. */
    @Test fun redeemsSubscriptionCode() {
        // Valid for 30 days and up to 5 devices, which the card later shows as 1 of 5.
        AccountService.vouchers["ABCD-EFGH-JKLM-NPQR"] = AccountService.Voucher(30, 5)
        launchSetUp()
        host.tap("I have a subscription code")
        host.tap("Activate")
        // Activate on an empty field, and later on a well-formed code the service does not hold,
        // both give this same message.
        waitFor("That code is not valid — check for a typo.")
        host.type("Subscription code", "WXYZ-0000-1111-2222")
        host.tap("Activate")
        waitFor("That code is not valid — check for a typo.")
        host.type("Subscription code", "ABCD-EFGH-JKLM-NPQR")
        host.tap("Activate")
        waitFor("Your account number")
        val number = activity.loadAccountNumber()
        assertTrue(shown(number))
        host.tap("I have written it down somewhere safe")
        waitFor("Your subscription is ready.")
        host.tap("Activate this device")
        waitFor("Subscription")
        assertTrue(shown("1 of 5 devices"))
        // Enrolling maps this device's key to the new account number.
        assertEquals(number, AccountService.devices[activity.devicePubkey()])
    }

    /** An activation code enrolls this device; keys, subscription codes and broken codes are told apart. */
    @Test fun enrollsWithActivationCode() {
        val token = mintToken(paidAccount())
        launchSetUp()
        host.tap("I have an activation code")
        // Each wrong input gets its own message: this device's own key, a 16-digit number, and the
        // token cut to 29 characters.
        for ((text, error) in listOf(
            activity.devicePubkey() to "That is a device key",
            "1234567812345678" to "That is a subscription code or an account number",
            token.dropLast(3) to "That is not a whole activation code",
        )) {
            host.type("Activation code", text)
            host.tap("Enroll this device")
            waitFor(error)
        }
        host.type("Activation code", token)
        host.tap("Enroll this device")
        waitFor("Subscription")
        assertTrue(AccountService.tokens.getValue(token).used)
        // This path leaves the flag unset, unlike the shared request in the next test.
        assertEquals(false, prefs().getBoolean("enroll_submitted", false))
    }

    /** A build with no enrollment address shows the request to hand over instead. */
    @Test fun withoutEnrollAddressShowsRequest() {
        val token = mintToken(paidAccount())
        launchSetUp()
        // Cleared after the setup link is in, so only the enrollment step finds no address.
        System.clearProperty(ShadowMobile.SERVICE_URL)
        host.tap("I have an activation code")
        host.type("Activation code", token)
        host.tap("Enroll this device")
        waitFor("Auto-submit is unavailable")
        assertTrue(shown("\"key\""))
        host.tap("Share")
        assertTrue(prefs().getBoolean("enroll_submitted", false))
    }

    /** An open trial is asked for, waited on and activated; the trial card shows. */
    @Test fun startsFreeTrial() {
        AccountService.trialOpen = true
        launchSetUp()
        host.tap("Try free for 3 days")
        waitFor("Your account number")
        host.tap("I have written it down somewhere safe")
        waitFor("Your free trial is ready.")
        host.tap("Activate this device")
        waitFor("Free trial")
        assertTrue(shown("One device, 3 days or 1 GB"))
        assertEquals(0L, prefs().getLong("trial_asked_at", 0))
    }

    /** The trial card alone; a refused code leaves its field for another try, and an accepted one is told. */
    @Test fun trialTakesSubscriptionCode() {
        AccountService.vouchers["ABCD-EFGH-JKLM-NPQR"] = AccountService.Voucher(30, 5)
        launchSetUp {
            // One slot, and the trial flag on the account makes the trial card show.
            val number = paidAccount(1)
            AccountService.accounts.getValue(number).trial = true
            enrollThisDevice(number)
        }
        host.tap("Enter a subscription code")
        host.type("Subscription code", "ABCD")
        host.tap("Activate")
        waitFor("That code is not valid — check for a typo.")
        host.type("Subscription code", "ABCD-EFGH-JKLM-NPQR")
        host.tap("Activate")
        waitFor("Code accepted.")
        // No node's text is exactly Subscription, so the subscription card still does not show
        // after the code is accepted.
        assertTrue(compose.onAllNodesWithText("Subscription").fetchSemanticsNodes().isEmpty())
    }
}
