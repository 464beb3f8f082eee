/*
 * Builds the main Compose screen from tunnel state flows held in TunnelState and from callbacks
 * passed in by the caller. The big MainScreen overload collects those flows and fetches device
 * status whenever the config or a local refresh counter changes. It then picks one of three
 * bodies: a removed-device notice, enrollment or form screens when there is no status, or
 * subscription, slot and add-device cards when there is. Those cards call back into MainActivity
 * and bump the refresh counter after acting, which refetches status. Small helpers turn state
 * codes, Unix-second timestamps and counts into display text.
 */
package com.pelnedor.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.clickable
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.pelnedor.core.mobile.Mobile
import kotlinx.coroutines.launch
import java.text.DateFormat
import java.util.Date
import java.util.Locale

/** The app's root screen: the main screen and its sub-screens. */
@Composable
fun MainScreen(activity: MainActivity) {
    // MainScreenContent(activity) yields a value that is called at once with no arguments, inside
    // this composable.
    MainScreenContent(activity)()
}

/**
 * Maps a tunnel state code to its text from s. Any code not listed, such as "disconnected" or "",
 * falls through to the disconnected text.
 */
internal fun statusText(state: String): String = when (state) {
    "connected" -> s.statusConnected
    "connecting" -> s.statusConnecting
    "reconnecting" -> s.statusReconnecting
    "blocking" -> s.statusBlocked
    "leak" -> s.statusLeak
    "error" -> s.statusError
    else -> s.statusDisconnected
}

/** The text for a tunnel state's detail code. */
internal fun detailText(detail: String): String = when (detail) {
    "" -> ""
    "not_enrolled" -> s.enrollBelowFirst
    "refused" -> s.refusedGeneric
    "dropped" -> s.detailLinkDropped
    "country" -> s.detailCountryUnavailable
    "not_accepted" -> s.detailNotAcceptedYet
    "unreachable" -> s.detailServersUnreachable
    "failed" -> s.detailFailed
    else -> s.detailGeneric
}

/**
 * The input is in Unix seconds, so it is scaled by 1000 for Date. For example, 86400 becomes
 * 86,400,000 ms. The date is formatted in medium style for Locale(Lang.tag).
 */
internal fun dateText(unix: Long): String =
    DateFormat.getDateInstance(DateFormat.MEDIUM, Locale(Lang.tag)).format(Date(unix * 1000))

/**
 * Uses the same seconds-to-milliseconds scaling as dateText, but shows a short date plus a short
 * time.
 */
internal fun timeText(unix: Long): String =
    DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale(Lang.tag)).format(Date(unix * 1000))

/**
 * Current time in whole Unix seconds. Integer division drops the milliseconds, so 12,345 ms gives
 * 12.
 */
internal fun now(): Long = System.currentTimeMillis() / 1000

/** A titled row that opens a sub-screen. */
@Composable
internal fun NavRow(title: String, value: String, sub: String = "", onClick: () -> Unit) {
    // clickable comes before padding, so the padded area is part of the tap target.
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp)) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        Text(value)
        // With the default empty sub, the third line is left out.
        if (sub.isNotEmpty()) Text(sub, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * Card that spans the full width, with 6 dp of vertical spacing and 12 dp of inner padding around
 * a column of content.
 */
@Composable
internal fun Section(content: @Composable () -> Unit) {
    Card(Modifier.fillMaxWidth().padding(vertical = 6.dp)) { Column(Modifier.padding(12.dp)) { content() } }
}

/**
 * Body of the root screen. It must run inside a MainActivity, because it casts LocalContext to
 * that type. Children that change the account (enrolling, removing this device, minting codes)
 * report back through refresh++, which re-runs the status fetch.
 */
@Composable
fun MainScreen(
    config: String,
    devicePubkey: String,
    accountNumber: String,
    everConnected: Boolean,
    enrollSubmitted: Boolean,
    enrollPendingToken: String,
    onCheckEnroll: suspend (String) -> EnrollView,
    onConnect: () -> Unit,
    onDisconnect: () -> Unit,
    onCountrySelected: (String, Boolean) -> Unit,
    onCountryClick: () -> Unit,
    onAppsClick: () -> Unit,
    onAdvancedClick: () -> Unit,
    appsDirectCount: Int,
    onUiLanguage: (String) -> Unit,
    selfRemoved: Boolean,
    onApply: (String) -> String,
    onShare: (String) -> Unit,
    onMarkEverConnected: () -> Unit,
    onAskTrial: suspend (Boolean) -> RedeemView,
    onSaveTrialTag: suspend () -> Unit,
    onBuyNow: suspend (String) -> String,
    trialAskedAt: Long,
    onFetchStoredAccount: suspend () -> AccountView,
    onEndTrialWait: suspend () -> Unit,
    numberUnconfirmed: Boolean,
    onConfirmNumber: () -> Unit,
    onResetEnrollment: () -> Unit,
    onNumberToShare: suspend () -> String,
    onSaveLang: suspend () -> String,
    onStatusFetched: suspend () -> Unit,
    onOpenUrl: (String) -> Unit,
    onOpenSystemVpnSettings: () -> Unit,
    notificationsBlocked: Boolean,
    onOpenAppNotificationSettings: () -> Unit,
) {
    // Throws ClassCastException if the hosting context is not a MainActivity.
    val activity = LocalContext.current as MainActivity
    val scope = rememberCoroutineScope()
    // Each collectAsState recomposes this screen whenever its TunnelState flow emits.
    val state by TunnelState.state.collectAsState()
    val detail by TunnelState.detail.collectAsState()
    val country by TunnelState.country.collectAsState()
    val activeCountry by TunnelState.activeCountry.collectAsState()
    val status by TunnelState.deviceStatus.collectAsState()
    val account by TunnelState.account.collectAsState()
    // Holds the failure from the last status fetch, or null after a fetch that succeeded.
    var statusError by remember { mutableStateOf<Throwable?>(null) }
    var update by remember { mutableStateOf<UpdateView?>(null) }
    // A counter used only as an effect key. Incrementing it restarts the status fetch below.
    var refresh by remember { mutableStateOf(0) }
    // Runs again on every state change but only acts on "connected", so onMarkEverConnected can be
    // called once per reconnect.
    LaunchedEffect(state) { if (state == "connected") onMarkEverConnected() }
    // Checks for an update once, when the screen enters composition. A null result hides the
    // update card.
    LaunchedEffect(Unit) { update = activity.checkForUpdate() }
    // Keyed on config and refresh, so a new config or any refresh++ fetches status again.
    LaunchedEffect(config, refresh) {
        // With no config, nothing is fetched and onStatusFetched is not called.
        if (config.isBlank()) return@LaunchedEffect
        // A try expression: null when fetchDeviceStatus returns, the caught exception when it
        // throws.
        statusError = try {
            activity.fetchDeviceStatus()
            null
        } catch (e: Exception) {
            e
        }
        // Runs after both success and failure, once statusError has been set.
        onStatusFetched()
    }
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(BuildConfig.BRAND_NAME, style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
            // Switches the UI language first, then persists it in a coroutine so the click handler
            // does not suspend.
            TextButton({ onUiLanguage("en"); scope.launch { onSaveLang() } }) { Text("EN") }
            TextButton({ onUiLanguage("ru"); scope.launch { onSaveLang() } }) { Text("RU") }
        }
        if (notificationsBlocked) Section {
            Text(s.notificationsOffTitle, style = MaterialTheme.typography.titleMedium)
            Text(s.notificationsOffBody)
            Button(onOpenAppNotificationSettings) { Text(s.turnOnNotifications) }
        }
        // Shown only when checkForUpdate returned a result and that result has available set.
        update?.takeIf { it.available }?.let { UpdateCard(it, onOpenUrl) }
        Text(statusText(state), color = StatusPalette.forState(state), style = MaterialTheme.typography.headlineSmall)
        if (detail.isNotEmpty()) Text(detailText(detail))
        // Choosing "" with false selects automatic, the way out when the chosen country is
        // unavailable.
        if (detail == "country") TextButton({ onCountrySelected("", false) }) { Text(s.switchToAutomatic) }
        if (config.isBlank()) {
            Text(s.noServerSettings)
            Text(s.openSetupLink)
        } else {
            // Every state other than "disconnected", including "connecting" and "error", shows the
            // disconnect button.
            if (state == "disconnected") Button(onConnect) { Text(s.connect) } else Button(onDisconnect) { Text(s.disconnect) }
            // Automatic names the country it is using while connected.
            val countryName = when {
                // An explicit country wins. With country "" and state "connected", a non-empty
                // activeCountry is shown after the automatic text, joined by " · ".
                country.isNotEmpty() -> Mobile.countryNameIn(country, Lang.tag)
                state == "connected" && activeCountry.isNotEmpty() -> s.automatic + " · " + Mobile.countryNameIn(activeCountry, Lang.tag)
                else -> s.automatic
            }
            NavRow(s.locationTitle, countryName, onClick = onCountryClick)
            // A count of 0 shows the none texts; a count such as 3 shows appsSome(3) with the
            // some-apps subtitle.
            NavRow(s.appsTitle, if (appsDirectCount == 0) s.appsNone else s.appsSome(appsDirectCount), if (appsDirectCount == 0) s.appsNoneSub else s.appsSomeSub, onAppsClick)
            NavRow(s.advanced, s.advancedRowValue, onClick = onAdvancedClick)
            // The kill-switch row appears only once a connection has ever succeeded.
            if (everConnected) NavRow(s.killSwitch, s.killSwitchRowValue, onClick = onOpenSystemVpnSettings)
            // Copied into a local so the null checks below can smart-cast it; a delegated property
            // cannot be smart-cast.
            val device = status
            // The wait for an asked-for trial is over once this device is on an account.
            LaunchedEffect(device != null) { if (device != null && trialAskedAt > 0) onEndTrialWait() }
            when {
                // Checked first, so the removed notice wins even when a device status is present.
                selfRemoved -> Section {
                    Text(s.removedFromSubscription, style = MaterialTheme.typography.titleMedium)
                    Text(s.thisDeviceRemoved)
                }
                // No device status yet: any fetch error is shown above the enrollment flow or the
                // form.
                device == null -> {
                    statusError?.let { Text(activity.fetchError(it), style = MaterialTheme.typography.bodySmall) }
                    if (enrollSubmitted) {
                        // A submitted enrollment shows its pending token. A finished check bumps
                        // refresh so the status is fetched again.
                        EnrollPart(false, true, enrollPendingToken, onApply, onShare, onCheckEnroll, onResetEnrollment) { refresh++ }
                    } else {
                        // Redeeming a voucher goes straight to MainActivity. The trailing lambda
                        // bumps refresh once the form completes.
                        FormScreen(
                            onConfirmNumber, { activity.redeemVoucher(it) }, numberUnconfirmed, devicePubkey, onApply, onAskTrial, onShare,
                            accountNumber, onNumberToShare, onSaveTrialTag, onFetchStoredAccount, onResetEnrollment,
                        ) { refresh++ }
                    }
                }
                else -> {
                    // account comes from TunnelState and may be null; device is the fetched status
                    // and is non-null here.
                    SubscriptionCard(device, account, onBuyNow, onOpenUrl)
                    // Removing this device bumps refresh, so the status is refetched and the
                    // screen leaves this branch.
                    SlotsCard(device) { refresh++ }
                    // Each mint bumps refresh, whether it succeeded or not.
                    AddAnotherCard(onShare) { refresh++ }
                }
            }
        }
    }
}

/**
 * Wording depends on update.unsupported. The two body strings take the new version and
 * BuildConfig.VERSION_NAME in opposite orders.
 */
@Composable
private fun UpdateCard(update: UpdateView, onOpenUrl: (String) -> Unit) {
    val activity = LocalContext.current as MainActivity
    Section {
        Text(if (update.unsupported) s.updateRequired else s.updateAvailable, style = MaterialTheme.typography.titleMedium)
        Text(if (update.unsupported) s.updateBodyRequired(BuildConfig.VERSION_NAME, update.version) else s.updateBodyAvailable(update.version, BuildConfig.VERSION_NAME))
        Text(s.updateKeepsEverything, style = MaterialTheme.typography.bodySmall)
        Row {
            // Opens update.url through the caller; the copy button beside it puts the same URL on
            // the clipboard.
            Button({ onOpenUrl(update.url) }) { Text(s.download) }
            TextButton({ activity.copyText(update.url) }) { Text(s.copyLink) }
        }
    }
}

/** The subscription behind this device, or its trial's card. */
@Composable
private fun SubscriptionCard(device: AccountView, account: AccountView?, onBuyNow: suspend (String) -> String, onOpenUrl: (String) -> Unit) {
    // Scope for the purchase call, tied to this card's place in composition.
    val scope = rememberCoroutineScope()
    // The trial card is used only when account is non-null with trial set. Otherwise the
    // subscription card reads from device.
    if (account?.trial == true) Section {
        Text(s.trialTitle, style = MaterialTheme.typography.titleMedium)
        Text(
            when {
                // The order matters. An active cap is checked first, then entitlement, then a cap
                // time that is set but not current (used up). Anything else means the trial has
                // ended.
                account.cappedAt(now()) -> s.trialCapped(timeText(account.cappedUntil))
                account.entitled -> s.trialUntil(dateText(account.paidThroughUnix))
                account.cappedUntil > 0 -> s.trialUsedUp
                else -> s.trialEnded
            },
        )
        Text(s.trialTermsShort, style = MaterialTheme.typography.bodySmall)
        // onBuyNow("month") suspends to fetch a URL, so it runs in a coroutine and the URL it
        // returns is opened.
        Button({ scope.launch { onOpenUrl(onBuyNow("month")) } }) { Text(s.buySubscription) }
        ConvertPart()
    } else Section {
        Text(s.subscriptionTitle, style = MaterialTheme.typography.titleMedium)
        Text(
            when (device.state) {
                "active" -> s.subActiveUntil(dateText(device.paidThroughUnix))
                "grace" -> s.subGrace
                "suspended" -> s.subSuspended
                else -> s.subExpiredOn(dateText(device.paidThroughUnix))
            },
        )
        // A maxDevices of 0 or less means no cap is shown. For example, 2 used with max 5 reads as
        // devicesOf(2, 5).
        Text(if (device.maxDevices > 0) s.devicesOf(device.devicesUsed, device.maxDevices) else s.devicesTotal(device.devicesUsed))
        Text(s.accountRef(device.ref), style = MaterialTheme.typography.bodySmall)
    }
}

/** A code bought during the trial turns it into a subscription. */
@Composable
private fun ConvertPart() {
    val activity = LocalContext.current as MainActivity
    val scope = rememberCoroutineScope()
    var open by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    var accepted by remember { mutableStateOf(false) }
    // Collapsed until tapped. The early return leaves out the field and the error line.
    if (!open) {
        TextButton({ open = true }) { Text(s.enterSubscriptionCode) }
        return
    }
    Text(s.convertIntro)
    // Once a code is accepted, the field is replaced for as long as this composable stays in
    // composition.
    if (accepted) Text(s.convertAccepted) else CodeField(s.subscriptionCodeLabel) { code, busy ->
        scope.launch {
            // busy disables the send button until redeemVoucher returns.
            busy.value = true
            val r = activity.redeemVoucher(code)
            busy.value = false
            error = r.error
            // An empty error means the code was accepted.
            accepted = r.error.isEmpty()
        }
    }
    if (error.isNotEmpty()) Text(error)
}

/** Who uses this subscription's device slots, and removing this device. */
@Composable
private fun SlotsCard(device: AccountView, onRemoved: () -> Unit) {
    val activity = LocalContext.current as MainActivity
    val scope = rememberCoroutineScope()
    var confirm by remember { mutableStateOf(false) }
    // Kept as a MutableState object, not a delegate, so the same state can be handed to
    // SlotsRemoveButtonLabel.
    val busy = remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    // freeSlots may be negative; the summary clamps it, while the row below checks for a positive
    // count.
    val free = device.freeSlots
    Section {
        Text(s.deviceSlots, style = MaterialTheme.typography.titleMedium)
        // Negative counts show as 0. For example, tokensPending -1 gives slotsUnusedCodes(0).
        Text(listOf(s.slotsInUse(device.devicesUsed), s.slotsUnusedCodes(maxOf(0, device.tokensPending)), s.slotsFree(maxOf(0, free))).joinToString(" · "))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(s.thisDevice)
                Text(s.thisDeviceUsingSlot, style = MaterialTheme.typography.bodySmall)
            }
            // Removal asks for confirmation first.
            TextButton({ confirm = true }) { Text(s.remove) }
        }
        // Excludes this device. For example, 3 in use gives otherDevices(2).
        if (device.devicesUsed > 1) SlotRow(s.otherDevices(device.devicesUsed - 1), s.otherDevicesSub)
        if (device.tokensPending > 0) SlotRow(s.unusedCodes(device.tokensPending), s.unusedCodesSub)
        if (free > 0) SlotRow(s.freeSlotsRow(free), s.freeSlotsSub)
        Text(s.slotExplainer, style = MaterialTheme.typography.bodySmall)
        if (confirm) Section {
            Text(s.removeDeviceTitle, style = MaterialTheme.typography.titleMedium)
            Text(s.removeDeviceBody)
            Row(horizontalArrangement = Arrangement.End, modifier = Modifier.fillMaxWidth()) {
                TextButton({ confirm = false }) { Text(s.cancel) }
                // removeThisDevice returns error text; only an empty result counts as removed and
                // calls onRemoved.
                Button({
                    scope.launch {
                        busy.value = true
                        error = activity.removeThisDevice()
                        busy.value = false
                        if (error.isEmpty()) onRemoved()
                    }
                }, enabled = !busy.value) { SlotsRemoveButtonLabel(busy) }
            }
        }
        if (error.isNotEmpty()) Text(error, color = MaterialTheme.colorScheme.error)
    }
}

/**
 * A title line with a smaller subtitle line beneath it.
 */
@Composable
private fun SlotRow(title: String, sub: String) {
    Text(title)
    Text(sub, style = MaterialTheme.typography.bodySmall)
}

/** Activation codes for other devices, held here until the service lists them. */
@Composable
internal fun AddAnotherCard(onShare: (String) -> Unit, onMinted: () -> Unit) {
    val activity = LocalContext.current as MainActivity
    val scope = rememberCoroutineScope()
    var busy by remember { mutableStateOf(false) }
    // Starts with no tokens and no error. Each change to it re-runs the reconcile effect.
    var added by remember { mutableStateOf(AddedView("", "")) }
    var held by remember { mutableStateOf(HeldState(emptyList(), 0, false)) }
    // Reconciles held codes on entry and after each mint. A failure keeps the previous held value.
    LaunchedEffect(added) { runCatching { activity.reconcileHeldCodes() }.onSuccess { held = it } }
    Section {
        Text(s.addAnotherDevice, style = MaterialTheme.typography.titleMedium)
        Text(s.addAnotherExplainer, style = MaterialTheme.typography.bodySmall)
        Button({
            scope.launch {
                busy = true
                // On success the new result replaces the old one. On error the tokens already
                // shown are kept and only the error is set.
                added = activity.addAnotherDevice().let { if (it.error.isEmpty()) it else added.copy(error = it.error) }
                busy = false
                // Called after every attempt, successful or not.
                onMinted()
            }
        }, enabled = !busy) { Text(if (busy) s.collecting else if (added.tokens.isEmpty()) s.getActivationCode else s.getAnotherCode) }
        if (added.error.isNotEmpty()) Text(added.error, color = MaterialTheme.colorScheme.error)
        if (added.tokens.isNotEmpty()) {
            Text(s.enterOneOfThese)
            // Each token gets its own copy and share buttons.
            added.tokens.forEach { token ->
                Text(token, fontFamily = FontFamily.Monospace)
                Row {
                    TextButton({ activity.copyText(token) }) { Text(s.copy) }
                    TextButton({ onShare(token) }) { Text(s.share) }
                }
            }
        }
        // Shown while held codes are still pending; held.minutes is passed to the text with the
        // count.
        if (held.pending.isNotEmpty()) Text(s.registeringCodes(held.pending.size, held.minutes))
        if (held.neverRegistered) Text(s.codeNeverRegistered, color = MaterialTheme.colorScheme.error)
    }
}

/** A code field with its send button, labelled by [RedeemFieldsButtonLabel]. */
@Composable
internal fun CodeField(label: String, onSend: (String, MutableState<Boolean>) -> Unit) {
    var code by remember { mutableStateOf("") }
    // busy is handed to onSend, so the caller sets and clears it; the field is not cleared after
    // sending.
    val busy = remember { mutableStateOf(false) }
    OutlinedTextField(code, { code = it }, label = { Text(label) }, singleLine = true, modifier = Modifier.fillMaxWidth())
    Row { Button({ onSend(code, busy) }, enabled = !busy.value) { RedeemFieldsButtonLabel(busy) } }
}

/** Runs [MainScreen] again with the composer it is given, for [MainScreenRestart]. */
@Suppress("UNCHECKED_CAST")
fun restartMainScreen(
    config: String, devicePubkey: String, accountNumber: String, everConnected: Boolean, enrollSubmitted: Boolean,
    enrollPendingToken: String, onCheckEnroll: Function2<*, *, *>, onConnect: Function0<*>, onDisconnect: Function0<*>,
    onCountrySelected: Function2<*, *, *>, onCountryClick: Function0<*>, onAppsClick: Function0<*>, onAdvancedClick: Function0<*>,
    appsDirectCount: Int, onUiLanguage: Function1<*, *>, selfRemoved: Boolean, onApply: Function1<*, *>, onShare: Function1<*, *>,
    onMarkEverConnected: Function0<*>, onAskTrial: Function2<*, *, *>, onSaveTrialTag: Function1<*, *>, onBuyNow: Function2<*, *, *>,
    trialAskedAt: Long, onFetchStoredAccount: Function1<*, *>, onEndTrialWait: Function1<*, *>, numberUnconfirmed: Boolean,
    onConfirmNumber: Function0<*>, onResetEnrollment: Function0<*>, onNumberToShare: Function1<*, *>, onSaveLang: Function1<*, *>,
    onStatusFetched: Function1<*, *>, onOpenUrl: Function1<*, *>, onOpenSystemVpnSettings: Function0<*>, notificationsBlocked: Boolean,
    onOpenAppNotificationSettings: Function0<*>, changed: Int, changed1: Int, changed2: Int, changed3: Int, composer: Composer, flags: Int,
): Any? {
    // Each erased FunctionN argument is cast back to its typed form. These casts are unchecked, so
    // a mismatched type fails only when that callback is invoked.
    val content: @Composable () -> Unit = {
        MainScreen(
            config, devicePubkey, accountNumber, everConnected, enrollSubmitted, enrollPendingToken,
            onCheckEnroll as suspend (String) -> EnrollView, onConnect as () -> Unit, onDisconnect as () -> Unit,
            onCountrySelected as (String, Boolean) -> Unit, onCountryClick as () -> Unit, onAppsClick as () -> Unit,
            onAdvancedClick as () -> Unit, appsDirectCount, onUiLanguage as (String) -> Unit, selfRemoved,
            onApply as (String) -> String, onShare as (String) -> Unit, onMarkEverConnected as () -> Unit,
            onAskTrial as suspend (Boolean) -> RedeemView, onSaveTrialTag as suspend () -> Unit, onBuyNow as suspend (String) -> String,
            trialAskedAt, onFetchStoredAccount as suspend () -> AccountView, onEndTrialWait as suspend () -> Unit, numberUnconfirmed,
            onConfirmNumber as () -> Unit, onResetEnrollment as () -> Unit, onNumberToShare as suspend () -> String,
            onSaveLang as suspend () -> String, onStatusFetched as suspend () -> Unit, onOpenUrl as (String) -> Unit,
            onOpenSystemVpnSettings as () -> Unit, notificationsBlocked, onOpenAppNotificationSettings as () -> Unit,
        )
    }
    // The composable lambda is called as a plain two-argument function with composer and flags;
    // its Unit is the return value.
    return (content as (Composer, Int) -> Unit)(composer, flags)
}
