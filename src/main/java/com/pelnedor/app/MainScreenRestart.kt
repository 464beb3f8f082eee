/*
 * Captures the full argument set of one main screen call, including state values, many callbacks
 * and four change masks. When invoked, it replays that call through restartMainScreen with the
 * supplied Composer and flags. Construction freezes each value, so a restart uses exactly what the
 * earlier call received. Adding or removing a parameter means changing the constructor, the field
 * list and the forwarding call together, all in the same order.
 */
package com.pelnedor.app

import androidx.compose.runtime.Composer

/** Runs the screen composable again with its captured arguments when its scope recomposes. */
class MainScreenRestart(
    val config: String,
    val devicePubkey: String,
    val accountNumber: String,
    val everConnected: Boolean,
    val enrollSubmitted: Boolean,
    val enrollPendingToken: String,
    val onCheckEnroll: Function2<*, *, *>,
    val onConnect: Function0<*>,
    val onDisconnect: Function0<*>,
    val onCountrySelected: Function2<*, *, *>,
    val onCountryClick: Function0<*>,
    val onAppsClick: Function0<*>,
    val onAdvancedClick: Function0<*>,
    val appsDirectCount: Int,
    val onUiLanguage: Function1<*, *>,
    val selfRemoved: Boolean,
    val onApply: Function1<*, *>,
    val onShare: Function1<*, *>,
    val onMarkEverConnected: Function0<*>,
    val onAskTrial: Function2<*, *, *>,
    val onSaveTrialTag: Function1<*, *>,
    val onBuyNow: Function2<*, *, *>,
    val trialAskedAt: Long,
    val onFetchStoredAccount: Function1<*, *>,
    val onEndTrialWait: Function1<*, *>,
    val numberUnconfirmed: Boolean,
    val onConfirmNumber: Function0<*>,
    val onResetEnrollment: Function0<*>,
    val onNumberToShare: Function1<*, *>,
    val onSaveLang: Function1<*, *>,
    val onStatusFetched: Function1<*, *>,
    val onOpenUrl: Function1<*, *>,
    val onOpenSystemVpnSettings: Function0<*>,
    val notificationsBlocked: Boolean,
    val onOpenAppNotificationSettings: Function0<*>,
    val changed: Int,
    val changed1: Int,
    val changed2: Int,
    val changed3: Int,
) : Function2<Composer, Int, Any?> {
    /**
     * Only composer and flags vary between calls. The changed through changed3 masks are forwarded
     * exactly as they were stored, and the result of restartMainScreen is returned unchanged.
     */
    override fun invoke(composer: Composer, flags: Int): Any? {
        // With dozens of positional arguments, many of them sharing types such as Boolean or
        // Function0, a misordered argument still compiles. For example, swapping onConnect and
        // onDisconnect would invert those actions without any error. Check the order against
        // restartMainScreen's parameter list.
        return restartMainScreen(config, devicePubkey, accountNumber, everConnected, enrollSubmitted, enrollPendingToken, onCheckEnroll, onConnect, onDisconnect, onCountrySelected, onCountryClick, onAppsClick, onAdvancedClick, appsDirectCount, onUiLanguage, selfRemoved, onApply, onShare, onMarkEverConnected, onAskTrial, onSaveTrialTag, onBuyNow, trialAskedAt, onFetchStoredAccount, onEndTrialWait, numberUnconfirmed, onConfirmNumber, onResetEnrollment, onNumberToShare, onSaveLang, onStatusFetched, onOpenUrl, onOpenSystemVpnSettings, notificationsBlocked, onOpenAppNotificationSettings, changed, changed1, changed2, changed3, composer, flags)
    }
}
