package com.pelnedor.app

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** How often a screen that waits on the service asks again. */
internal var pollSeconds = 5L

/** The form for a device with server settings but no subscription: the ways to join, then the account's set-up. */
@Composable
fun FormScreen(
    onConfirmNumber: () -> Unit,
    onRedeem: suspend (String) -> RedeemView,
    numberUnconfirmed: Boolean,
    devicePubkey: String,
    onApply: (String) -> String,
    onAskTrial: suspend (Boolean) -> RedeemView,
    onShare: (String) -> Unit,
    accountNumber: String,
    onNumberToShare: suspend () -> String,
    onSaveTrialTag: suspend () -> Unit,
    onFetchStoredAccount: suspend () -> AccountView,
    onResetEnrollment: () -> Unit,
    onJoined: () -> Unit,
) {
    val activity = LocalContext.current as MainActivity
    val scope = rememberCoroutineScope()
    var way by remember { mutableStateOf("") }
    var error by remember { mutableStateOf("") }
    var offer by remember { mutableStateOf<TrialOfferView?>(null) }
    LaunchedEffect(Unit) { offer = activity.trialOffer() }
    Section {
        Text(s.setUpThisDevice, style = MaterialTheme.typography.titleMedium)
        if (accountNumber.isNotEmpty()) {
            AccountPart(accountNumber, numberUnconfirmed, onConfirmNumber, onAskTrial, onNumberToShare, onSaveTrialTag, onFetchStoredAccount, onApply, onShare, onResetEnrollment, onJoined)
            return@Section
        }
        Text(s.chooseHowJoining)
        TextButton({ way = "code" }) { Text(s.haveSubscriptionCode) }
        TextButton({ way = "token" }) { Text(s.haveOneTimeToken) }
        offer?.let {
            if (it.open) {
                Text(s.trialTerms, style = MaterialTheme.typography.bodySmall)
                TextButton({
                    way = "trial"
                    scope.launch { error = onAskTrial(false).error }
                }) { Text(s.trialOption) }
            } else {
                Text(s.trialClosed(timeText(it.reopensAt)), style = MaterialTheme.typography.bodySmall)
            }
        }
        when (way) {
            "code" -> {
                Text(s.redeemIntro)
                CodeField(s.subscriptionCodeLabel) { code, busy ->
                    scope.launch {
                        busy.value = true
                        error = onRedeem(code).error
                        busy.value = false
                    }
                }
            }
            "token" -> {
                Text(s.keyLabel(devicePubkey.take(8)), fontFamily = FontFamily.Monospace)
                EnrollPart(false, false, "", onApply, onShare, { activity.checkEnroll(it) }, onResetEnrollment, onJoined)
            }
            "trial" -> if (error.isEmpty()) Text(s.startingTrial)
        }
        if (error.isNotEmpty() && way != "token") Text(error, color = MaterialTheme.colorScheme.error)
    }
}

/** A stored account number: shown once to write down, then waited on until it is usable, then this device is activated. */
@Composable
private fun AccountPart(
    number: String,
    numberUnconfirmed: Boolean,
    onConfirmNumber: () -> Unit,
    onAskTrial: suspend (Boolean) -> RedeemView,
    onNumberToShare: suspend () -> String,
    onSaveTrialTag: suspend () -> Unit,
    onFetchStoredAccount: suspend () -> AccountView,
    onApply: (String) -> String,
    onShare: (String) -> Unit,
    onResetEnrollment: () -> Unit,
    onJoined: () -> Unit,
) {
    val activity = LocalContext.current as MainActivity
    val scope = rememberCoroutineScope()
    if (numberUnconfirmed) {
        Text(s.yourAccountNumber)
        keepYourNumberCardText(number)()
        Text(s.writeItDown)
        Text(s.seeAgainUnderAdvanced, style = MaterialTheme.typography.bodySmall)
        Row {
            Button(onConfirmNumber) { Text(s.wroteItDown) }
            TextButton({ scope.launch { onShare(onNumberToShare()) } }) { Text(s.share) }
        }
        return
    }
    val trial = remember(number) { activity.trialAskedAt.value > 0 }
    var ready by remember { mutableStateOf(false) }
    var polls by remember { mutableStateOf(0) }
    var offer by remember { mutableStateOf(TrialOfferView(true, 0)) }
    var sentAgain by remember { mutableStateOf(false) }
    LaunchedEffect(number) {
        while (!ready) {
            ready = runCatching { onFetchStoredAccount().entitled }.getOrDefault(false)
            if (!ready) {
                if (trial) offer = activity.trialOffer()
                polls++
                delay(pollSeconds * 1000)
            }
        }
    }
    var added by remember { mutableStateOf<AddedView?>(null) }
    var busy by remember { mutableStateOf(false) }
    val done = added
    when {
        done != null && done.error.isEmpty() ->
            return EnrollPart(false, true, done.token, onApply, onShare, { activity.checkEnroll(it) }, onResetEnrollment, onJoined)
        ready -> {
            Text(if (trial) s.trialReady else s.subscriptionReady)
            Button({
                scope.launch {
                    busy = true
                    added = activity.addThisDevice()
                    busy = false
                }
            }, enabled = !busy) { Text(if (busy) s.activating else s.activateThisDevice) }
            done?.let { Text(it.error, color = MaterialTheme.colorScheme.error) }
        }
        trial && !offer.open -> {
            Text(s.trialRanOut(timeText(offer.reopensAt)))
            TextButton({ scope.launch { onSaveTrialTag(); onAskTrial(true); sentAgain = true } }) { Text(s.trialSendAgain) }
        }
        trial -> {
            Text(s.trialWaiting, style = MaterialTheme.typography.titleMedium)
            Text(s.trialWaitingBody)
            if (sentAgain) {
                Text(s.trialSentAgain)
            } else if (polls >= 3) {
                Text(s.trialStillNotStarted)
                TextButton({ scope.launch { onAskTrial(true); sentAgain = true } }) { Text(s.trialSendAgain) }
            }
        }
        else -> {
            Text(s.settingUp, style = MaterialTheme.typography.titleMedium)
            Text(s.settingUpBody)
        }
    }
}

/** Holds an enrollment's state for [EnrollScreen], and submits it. */
@Composable
internal fun EnrollPart(
    inAdvanced: Boolean,
    submitted: Boolean,
    pendingToken: String,
    onApply: (String) -> String,
    onShare: (String) -> Unit,
    onCheckEnroll: suspend (String) -> EnrollView,
    onResetEnrollment: () -> Unit,
    onApproved: () -> Unit,
) {
    val activity = LocalContext.current as MainActivity
    val token = remember { mutableStateOf(pendingToken) }
    var waiting by remember { mutableStateOf(submitted) }
    var decision by remember { mutableStateOf(EnrollView("", "", 0, 0, false)) }
    var busy by remember { mutableStateOf(false) }
    var checks by remember { mutableStateOf(0) }
    var error by remember { mutableStateOf("") }
    var noAck by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    EnrollScreen(
        inAdvanced, waiting, decision, busy, token.value, TunnelState.deviceStatus.value != null, checks >= 10,
        activity.enrollRequest.value.isNotEmpty(), pollSeconds,
        { token.value = it },
        {
            busy = true
            error = withContext(Dispatchers.IO) { submitEnrollment(onApply, token) }
            if (error.isEmpty()) {
                waiting = true
                decision = activity.awaitEnroll(token.value)
                if (decision.approved) onApproved()
            }
            busy = false
        },
        onShare,
        { activity.copyText(it) },
        onCheckEnroll,
        {
            decision = it
            checks++
            if (it.approved) onApproved()
            // No decision yet, but the subscription may already list this device.
            if (!it.decided) scope.launch { noAck = runCatching { activity.fetchDeviceStatus() }.isSuccess }
        },
        { busy = it },
        {
            onResetEnrollment()
            waiting = false
            token.value = ""
            checks = 0
            decision = EnrollView("", "", 0, 0, false)
        },
    )
    if (noAck) Text(s.deviceSetUpNoAck)
    if (error.isNotEmpty() && error != s.autoSubmitUnavailable) Text(error, color = MaterialTheme.colorScheme.error)
}

/** Enrolling this device with an activation code, and the wait for the decision. */
@Composable
fun EnrollScreen(
    inAdvanced: Boolean,
    submitted: Boolean,
    decision: EnrollView,
    busy: Boolean,
    token: String,
    enrolled: Boolean,
    longWait: Boolean,
    requestShown: Boolean,
    checkEverySeconds: Long,
    onTokenChange: (String) -> Unit,
    onSubmit: suspend () -> Unit,
    onShare: (String) -> Unit,
    onCopy: (String) -> Unit,
    onCheckEnroll: suspend (String) -> EnrollView,
    onDecision: (EnrollView) -> Unit,
    onBusy: (Boolean) -> Unit,
    onReset: () -> Unit,
) {
    val activity = LocalContext.current as MainActivity
    val scope = rememberCoroutineScope()
    LaunchedEffect(submitted, decision) {
        if (!submitted || decision.decided) return@LaunchedEffect
        if (decision.state.isNotEmpty()) delay(checkEverySeconds * 1000)
        onBusy(true)
        onDecision(onCheckEnroll(token))
        onBusy(false)
    }
    Text(if (enrolled || inAdvanced) s.enrollAnotherKey else s.enrollThisDevice, style = MaterialTheme.typography.titleMedium)
    if (!submitted) {
        Text(s.pasteToken)
        OutlinedTextField(token, onTokenChange, label = { Text(s.enrollmentTokenLabel) }, singleLine = true, modifier = Modifier.fillMaxWidth())
        Button({ scope.launch { onSubmit() } }, enabled = !busy) { Text(s.enrollThisDevice) }
        if (requestShown) {
            Text(s.autoSubmitUnavailable)
            enrollmentFieldsRequestText(activity.enrollRequest)()
            Row {
                TextButton({ onShare(activity.enrollRequest.value) }) { Text(s.share) }
                TextButton({ onCopy(activity.enrollRequest.value) }) { Text(s.copy) }
            }
        }
        return
    }
    Text(
        when {
            decision.approved -> s.enrollApproved
            decision.deviceLimit -> s.enrollDeviceLimit(decision.used, decision.max)
            decision.state == "refused" -> s.enrollRefused
            decision.state == "error" -> s.couldNotEnroll
            longWait -> s.stillWaitingUnusual
            decision.state.isEmpty() -> s.enrollSubmitted
            else -> s.enrollStillWaiting
        },
    )
    if (!decision.approved && (decision.decided || decision.state == "error" || longWait)) TextButton(onReset) { Text(s.startOverNewToken) }
}

/** Runs [FormScreen] again with the composer it is given, for [FormScreenRestart]. */
@Suppress("UNCHECKED_CAST")
fun restartFormScreen(
    onConfirmNumber: Function0<*>, onRedeem: Function2<*, *, *>, numberUnconfirmed: Boolean, devicePubkey: String,
    onApply: Function1<*, *>, onAskTrial: Function2<*, *, *>, onShare: Function1<*, *>, accountNumber: String,
    onNumberToShare: Function1<*, *>, onSaveTrialTag: Function1<*, *>, onFetchStoredAccount: Function1<*, *>,
    onResetEnrollment: Function0<*>, onJoined: Function0<*>, changed: Int, changed1: Int, composer: Composer, flags: Int,
): Any? {
    val content: @Composable () -> Unit = {
        FormScreen(
            onConfirmNumber as () -> Unit, onRedeem as suspend (String) -> RedeemView, numberUnconfirmed, devicePubkey,
            onApply as (String) -> String, onAskTrial as suspend (Boolean) -> RedeemView, onShare as (String) -> Unit, accountNumber,
            onNumberToShare as suspend () -> String, onSaveTrialTag as suspend () -> Unit, onFetchStoredAccount as suspend () -> AccountView,
            onResetEnrollment as () -> Unit, onJoined as () -> Unit,
        )
    }
    return (content as (Composer, Int) -> Unit)(composer, flags)
}

/** Runs [EnrollScreen] again with the composer it is given, for [EnrollScreenRestart]. */
@Suppress("UNCHECKED_CAST")
fun restartEnrollScreen(
    inAdvanced: Boolean, submitted: Boolean, decision: EnrollView, busy: Boolean, token: String, enrolled: Boolean,
    longWait: Boolean, requestShown: Boolean, checkEverySeconds: Long, onTokenChange: Function1<*, *>, onSubmit: Function1<*, *>,
    onShare: Function1<*, *>, onCopy: Function1<*, *>, onCheckEnroll: Function2<*, *, *>, onDecision: Function1<*, *>,
    onBusy: Function1<*, *>, onReset: Function0<*>, changed: Int, changed1: Int, composer: Composer, flags: Int,
): Any? {
    val content: @Composable () -> Unit = {
        EnrollScreen(
            inAdvanced, submitted, decision, busy, token, enrolled, longWait, requestShown, checkEverySeconds,
            onTokenChange as (String) -> Unit, onSubmit as suspend () -> Unit, onShare as (String) -> Unit, onCopy as (String) -> Unit,
            onCheckEnroll as suspend (String) -> EnrollView, onDecision as (EnrollView) -> Unit, onBusy as (Boolean) -> Unit,
            onReset as () -> Unit,
        )
    }
    return (content as (Composer, Int) -> Unit)(composer, flags)
}
