/*
 * Wraps a MainActivity as a composable function and, when invoked, shows one of four screens
 * picked by a local state value. The main screen reads its inputs from the activity and its
 * preferences, and its callbacks mostly call straight into activity methods. Three of those
 * callbacks only change the state value to open the location, apps or advanced screen, and every
 * sub-screen's back action sets it to the main screen again. Values saved on a sub-screen reach
 * the main screen because its branch reads them again when it is composed.
 */
package com.pelnedor.app

import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

// Root content: switches between the main screen and its sub-screens.
class MainScreenContent(private val activity: MainActivity) : @Composable () -> Unit {
    /**
     * Because the class implements a composable function type, an instance can be passed wherever
     * a composable lambda is expected.
     */
    @Composable
    override fun invoke() {
        // remember keeps this value only while this composition lives, so a change that rebuilds
        // the composition, such as recreating the activity, starts again on Screen.Main.
        var screen by remember { mutableStateOf(Screen.Main) }
        // Only the matching branch is composed, so leaving a screen drops whatever state that
        // screen remembered, and opening it again starts fresh.
        when (screen) {
    // Only onCountryClick, onAppsClick and onAdvancedClick leave this branch; the other callbacks
    // keep the main screen showing.
    Screen.Main -> {
            // These arguments are read again on every recomposition of this branch, so returning
            // from a sub-screen shows values saved there.
            MainScreen(
                config = activity.loadConfig(),
                devicePubkey = activity.devicePubkey(),
                accountNumber = activity.loadAccountNumber(),
                everConnected = activity.prefs().getBoolean("ever_connected", false),
                enrollSubmitted = activity.prefs().getBoolean("enroll_submitted", false),
                enrollPendingToken = activity.prefs().getString("enroll_pending_token", "") ?: "",
                onCheckEnroll = { token -> activity.checkEnroll(token) },
                onConnect = { activity.connect() },
                onDisconnect = { activity.disconnect() },
                onCountrySelected = { id, isCustom -> activity.selectCountry(id, isCustom) },
                onCountryClick = { screen = Screen.Location },
                onAppsClick = { screen = Screen.Apps },
                onAdvancedClick = { screen = Screen.Advanced },
                appsDirectCount = activity.excludedCount.value,
                onUiLanguage = { tag -> Lang.set(activity, tag) },
                selfRemoved = activity.selfRemoved.value,
                onApply = { token -> activity.submitEnroll(token) },
                onShare = { text -> activity.shareText(text) },
                onMarkEverConnected = { activity.markEverConnected() },
                onAskTrial = { activity.askTrial() },
                onSaveTrialTag = { activity.saveTrialTag() },
                onBuyNow = { period -> activity.buyNow(period) },
                trialAskedAt = activity.trialAskedAt.value,
                onFetchStoredAccount = { activity.fetchStoredAccount() },
                onEndTrialWait = { activity.endTrialWait() },
                numberUnconfirmed = activity.numberUnconfirmed.value,
                onConfirmNumber = { activity.confirmNumber() },
                onResetEnrollment = { activity.forgetEnrollment() },
                onNumberToShare = { activity.numberToShare() },
                onSaveLang = { activity.saveLang() },
                onStatusFetched = { activity.onStatusFetched() },
                // runCatching drops any failure from startActivity, such as a URL no
                // installed app can open, instead of crashing.
                onOpenUrl = { url -> runCatching { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) } },
                onOpenSystemVpnSettings = { activity.openVpnSettings() },
                notificationsBlocked = activity.notificationsBlocked.value,
                onOpenAppNotificationSettings = { activity.openNotificationSettings() }
            )
        }
    Screen.Apps -> {
            // installedApps is a lambda, so AppsScreen decides when to query installed apps, while
            // currentExcluded is loaded again on every recomposition; onSave does not change the
            // screen, so the list stays open until onBack.
            AppsScreen(
                onBack = { screen = Screen.Main },
                installedApps = { ExcludedApps.installed(activity) },
                currentExcluded = ExcludedApps.load(activity),
                onSave = { selected -> activity.saveExcluded(selected) }
            )
        }
    Screen.Location -> {
            // onSelect stores the choice before switching back, so the main branch's loadConfig
            // call already sees the new country.
            LocationScreen(
                onBack = { screen = Screen.Main },
                onSelect = { id, isCustom -> activity.selectCountry(id, isCustom); screen = Screen.Main },
                loadEndpoints = { activity.loadEndpoints() }
            )
        }
    Screen.Advanced -> {
            // Several callbacks here call the same activity methods as the main screen, so
            // enrolling or sharing behaves the same from either place; an account number saved
            // here appears on the main screen after onBack because that branch reads
            // loadAccountNumber again.
            AdvancedScreen(
                onBack = { screen = Screen.Main },
                onSelectTransport = { t, isCustom -> activity.selectTransport(t, isCustom) },
                everConnected = activity.prefs().getBoolean("ever_connected", false),
                devicePubkey = activity.devicePubkey(),
                onApply = { token -> activity.submitEnroll(token) },
                onCheckEnroll = { token -> activity.checkEnroll(token) },
                onShare = { text -> activity.shareText(text) },
                accountNumber = activity.loadAccountNumber(),
                onSaveAccountNumber = { activity.saveAccountNumber(it) },
                onCheckPendingEnroll = { activity.checkPendingEnroll() },
                onEndTrialWait = { activity.endTrialWait() },
                onLoadHeldCodes = { activity.heldFromStore() },
                onOpenSystemVpnSettings = { activity.openVpnSettings() }
            )
        }
    }
    }
}
