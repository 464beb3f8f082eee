/*
 * Checks rules directly on model objects and singletons, without going through the screens;
 * Robolectric supplies the Android context.
 */
package com.pelnedor.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The rules the screens rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * Free slots are max minus used minus pending. 5-2-1 gives 2, 5-4-3 clamps to 0, and a pending
     * count of -1 counts as 0 to give 3. Counts left at their defaults give -1.
     */
    @Test fun freeSlotsCountPendingCodesAndNeverGoBelowZero() {
        assertEquals(2L, AccountView("r", "active", 5, 0, true, devicesUsed = 2, tokensPending = 1).freeSlots)
        assertEquals(0L, AccountView("r", "active", 5, 0, true, devicesUsed = 4, tokensPending = 3).freeSlots)
        assertEquals(3L, AccountView("r", "active", 5, 0, true, devicesUsed = 2, tokensPending = -1).freeSlots)
        assertEquals(-1L, AccountView("r", "active", 5, 0, true).freeSlots)
    }

    /**
     * The cap holds strictly before cappedUntil, at 99 but not at 100, and only for a trial.
     */
    @Test fun trialIsCappedOnlyUntilItsCapEnds() {
        val trial = AccountView("r", "active", 1, 0, true, trial = true, cappedUntil = 100)
        assertTrue(trial.cappedAt(99))
        assertFalse(trial.cappedAt(100))
        assertFalse(trial.copy(trial = false).cappedAt(99))
    }

    /**
     * State names are matched case-sensitively: Connected gets the same colour as disconnected,
     * and leak the same as error.
     */
    @Test fun statesHaveTheirColours() {
        assertEquals(StatusPalette.good(), StatusPalette.forState("connected"))
        assertEquals(StatusPalette.attention(), StatusPalette.forState("blocking"))
        assertEquals(StatusPalette.forState("leak"), StatusPalette.forState("error"))
        assertEquals(StatusPalette.forState("disconnected"), StatusPalette.forState("Connected"))
    }

    @Test fun russianPluralsFollowTheTeensAndLastDigit() {
        // 1 drops the numeral; 21 and 22 follow their last digit, while 11, 14 and 111 end in a
        // teen and take the same form as 5.
        val forms = listOf(1, 2, 5, 11, 14, 21, 22, 111).map { RU.registeringCodes(it, 0).substringBefore(" в подписке") }
        assertEquals(
            listOf("Регистрируем код", "Регистрируем 2 кода", "Регистрируем 5 кодов", "Регистрируем 11 кодов", "Регистрируем 14 кодов", "Регистрируем 21 код", "Регистрируем 22 кода", "Регистрируем 111 кодов"),
            forms,
        )
    }

    /**
     * An empty list and a null status each keep the previous value.
     */
    @Test fun emptyCountryListsAndNullStatusesAreIgnored() {
        TunnelState.setCountries(listOf("fi"))
        TunnelState.setCountries(emptyList())
        assertEquals(listOf("fi"), TunnelState.countries.value)
        val status = AccountView("r", "active", 5, 0, true)
        TunnelState.setDeviceStatus(status)
        TunnelState.setDeviceStatus(null)
        assertEquals(status, TunnelState.deviceStatus.value)
    }

    @Test fun excludingSkipsThisAppAndAppsNoLongerInstalled() {
        val service = Robolectric.setupService(UsvaVpnService::class.java)
        val builder = service.Builder()
        org.robolectric.Shadows.shadowOf(service.packageManager).installPackage(android.content.pm.PackageInfo().apply { packageName = "org.example.maps" })
        // Of the three packages, this app's own and one not installed are skipped, so only 1 is
        // applied.
        assertEquals(1, ExcludedApps.applyTo(service, builder, setOf(service.packageName, "org.example.gone", "org.example.maps")))
    }

    /**
     * Only enrolled and refused count as decided; timeout does not.
     */
    @Test fun enrollmentIsDecidedOnlyWhenApprovedOrRefused() {
        assertTrue(EnrollView("enrolled", "", 1, 5, false).decided)
        assertTrue(EnrollView("refused", "limit", 5, 5, true).decided)
        assertFalse(EnrollView("timeout", "", 0, 0, false).decided)
    }
}
