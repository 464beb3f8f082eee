/*
 * Builds the apps, location and advanced sub-screens, each with a back button at the top. They
 * read live state from TunnelState flows and MainActivity, and report choices through callbacks.
 * AppsScreen loads installed apps off the main thread and saves the chosen set on every exit path.
 * LocationScreen loads endpoints, then measures latency. AdvancedScreen groups transport choice,
 * kill switch, account number and enrollment of another key.
 */
package com.pelnedor.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.pelnedor.core.mobile.Mobile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The apps that bypass the tunnel; leaving saves the chosen set. */
@Suppress("UNCHECKED_CAST")
@Composable
fun AppsScreen(onBack: () -> Unit, installedApps: () -> List<AppEntry>, currentExcluded: Set<String>, onSave: (Set<String>) -> Unit) {
    // Remembered without a key, so later changes to currentExcluded are not picked up while the
    // screen stays composed.
    val chosen = remember { mutableStateOf(currentExcluded) }
    // Stays null until the background load finishes, which shows the loading row.
    var apps by remember { mutableStateOf<List<AppEntry>?>(null) }
    LaunchedEffect(Unit) {
        // Loading runs on the IO dispatcher, off the main thread.
        val loaded = withContext(Dispatchers.IO) { loadAppsInBackground(installedApps) }
        // Applied as one snapshot, so that the lazy list sees it whichever thread the effect resumed on.
        Snapshot.withMutableSnapshot { apps = loaded }
    }
    // Saves before going back. The top and bottom buttons both use this, so either exit keeps the
    // choices.
    val leave = {
        onSave(chosen.value)
        onBack()
    }
    // A fresh state each visit: the list opens at its top, not where the last visit left it.
    LazyColumn(Modifier.padding(16.dp), state = remember { LazyListState() }) {
        item {
            TextButton(leave) { Text(s.back) }
            Text(s.appsTitle, style = MaterialTheme.typography.titleLarge)
            Text(s.appsIntro)
            Text(s.appsWarning, color = MaterialTheme.colorScheme.error)
            Text(s.appsApplyNote, style = MaterialTheme.typography.bodySmall)
        }
        // Copied into a local so the null check can smart-cast a delegated property.
        val list = apps
        if (list == null) {
            item { Text(s.appsLoading) }
        } else {
            // One item per app. The key is built from each entry's pkg, and the rows read and
            // write chosen.
            items(list.size, AppsItemsKey({ it.pkg }, list) as (Int) -> Any, AppsItemsContentType(AppsItemsNull, list), appsItemsContent(list, chosen))
        }
        // A second exit at the end of the list, with the same save-then-back behaviour.
        item(content = appsScreenLeaveItem(leave))
    }
}

@Composable
fun AppRow(label: String, pkg: String, checked: Boolean, onToggle: (Boolean) -> Unit) {
    // Tapping anywhere on the row flips the value; the switch reports its own new value.
    Row(Modifier.fillMaxWidth().clickable { onToggle(!checked) }.padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(label)
            Text(pkg, style = MaterialTheme.typography.bodySmall)
        }
        Switch(checked, onToggle)
    }
}

/** Automatic or one country, each with its measured response time. */
@Composable
fun LocationScreen(onBack: () -> Unit, onSelect: (String, Boolean) -> Unit, loadEndpoints: suspend () -> List<String>) {
    // Requires a MainActivity host; the cast fails otherwise.
    val activity = LocalContext.current as MainActivity
    var loaded by remember { mutableStateOf(false) }
    // Endpoints load before loaded is set, and loaded is set before measuring. The empty list then
    // reads as no servers rather than loading, even while latency is still being measured.
    LaunchedEffect(Unit) {
        loadEndpoints()
        loaded = true
        activity.measureLatency()
    }
    val countries by TunnelState.countries.collectAsState()
    val chosen by TunnelState.country.collectAsState()
    val state by TunnelState.state.collectAsState()
    // Read during composition; null means no measurement has finished yet.
    val latencies = activity.latencies.value
    // An empty chosen value means automatic, so the automatic row gets the dot when no country is
    // chosen.
    fun mark(country: String) = if (country == chosen) "● " else ""
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
        TextButton(onBack) { Text(s.back) }
        Text(s.locationTitle, style = MaterialTheme.typography.titleLarge)
        NavRow(mark("") + s.automatic, s.bestAvailableLong) { onSelect("", false) }
        when {
            // An empty list means still loading before endpoints arrive, and none offered after.
            countries.isEmpty() -> Text(if (loaded) s.noServersOffered else s.loadingServers)
            else -> countries.forEach { country ->
                val ms = latencies?.get(country) ?: -1
                NavRow(mark(country) + Mobile.countryNameIn(country, Lang.tag), if (latencies == null) s.measuring else if (ms < 0) s.unavailable else s.milliseconds(ms), s.onlyThisCountry) {
                    onSelect(country, false)
                }
            }
        }
        // Tells whether the times were measured through the tunnel or directly.
        Text(if (state == "connected") s.latencyThroughTunnel else s.latencyDirect, style = MaterialTheme.typography.bodySmall)
        Text(s.automaticExplainer, style = MaterialTheme.typography.bodySmall)
    }
}

/** Transport, kill switch, device key, account number and enrolling another key. */
@Composable
fun AdvancedScreen(
    onBack: () -> Unit,
    onSelectTransport: (String, Boolean) -> Unit,
    everConnected: Boolean,
    devicePubkey: String,
    onApply: (String) -> String,
    onCheckEnroll: suspend (String) -> EnrollView,
    onShare: (String) -> Unit,
    accountNumber: String,
    onSaveAccountNumber: (String) -> String,
    onCheckPendingEnroll: suspend () -> EnrollView?,
    onEndTrialWait: suspend () -> Unit,
    onLoadHeldCodes: () -> List<HeldCode>,
    onOpenSystemVpnSettings: () -> Unit,
) {
    // Requires a MainActivity host; the cast fails otherwise.
    val activity = LocalContext.current as MainActivity
    val scope = rememberCoroutineScope()
    val chosen by TunnelState.transport.collectAsState()
    val active by TunnelState.activeTransport.collectAsState()
    val state by TunnelState.state.collectAsState()
    // Starts from accountNumber and is replaced after a successful save.
    var number by remember { mutableStateOf(accountNumber) }
    // The number is masked until shown.
    var shown by remember { mutableStateOf(false) }
    var entered by remember { mutableStateOf("") }
    var error by remember { mutableStateOf("") }
    // Read from preferences when first composed; a missing value becomes "".
    var pending by remember { mutableStateOf(activity.prefs().getString("enroll_pending_token", "").orEmpty()) }
    // Checks once on entry and clears pending when the enrollment has been decided.
    LaunchedEffect(Unit) { if (onCheckPendingEnroll()?.decided == true) pending = "" }
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
        TextButton(onBack) { Text(s.back) }
        Text(s.advanced, style = MaterialTheme.typography.titleLarge)
        Section {
            Text(s.transport, style = MaterialTheme.typography.titleMedium)
            (listOf("auto") + activity.transports()).forEach { t ->
                TextButton({ onSelectTransport(t, false) }) { Text((if (t == chosen) "● " else "○ ") + (if (t == "auto") s.automatic else t)) }
            }
            // The transport in use is shown only while connected and known.
            if (state == "connected" && active.isNotEmpty()) Text(s.carryingOver(active))
            Text(s.transportExplainer, style = MaterialTheme.typography.bodySmall)
        }
        Section {
            Text(s.killSwitch, style = MaterialTheme.typography.titleMedium)
            Text(s.killSwitchRowValue, style = MaterialTheme.typography.bodySmall)
            Text(s.killSwitchAndroid)
            Button(onOpenSystemVpnSettings) { Text(s.openVpnSettings) }
        }
        // The no-op callback means minting here triggers no refresh.
        AddAnotherCard(onShare) {}
        Section {
            Text(s.accountNumber, style = MaterialTheme.typography.titleMedium)
            if (number.isNotEmpty()) {
                // One bullet per character; a 16-character number shows as 16 bullets.
                Text(if (shown) number else "•".repeat(number.length), fontFamily = FontFamily.Monospace)
                Row {
                    TextButton({ shown = !shown }) { Text(if (shown) s.hide else s.show) }
                    TextButton({ activity.copyText(number) }) { Text(s.copy) }
                }
            } else {
                OutlinedTextField(entered, { entered = it }, label = { Text(s.accountNumber) }, singleLine = true, modifier = Modifier.fillMaxWidth())
                Button({
                    // onSaveAccountNumber returns error text; an empty result means it was saved.
                    error = onSaveAccountNumber(entered)
                    if (error.isEmpty()) {
                        // Reloading swaps the entry field for the masked number.
                        number = activity.loadAccountNumber()
                        scope.launch { onEndTrialWait() }
                    }
                }) { Text(s.activate) }
                if (error.isNotEmpty()) Text(error, color = MaterialTheme.colorScheme.error)
            }
            Text(s.accountNumberExplainer, style = MaterialTheme.typography.bodySmall)
        }
        // Called on every recomposition.
        val held = onLoadHeldCodes()
        if (held.isNotEmpty()) Section {
            Text(s.enterOneOfThese)
            held.forEach { Text(it.token, fontFamily = FontFamily.Monospace) }
        }
        Section {
            // Only the first 8 characters of the key are shown.
            Text(s.keyLabel(devicePubkey.take(8)), fontFamily = FontFamily.Monospace)
            // Runs in pending mode when a token is stored. Resetting clears pending, and finishing
            // goes back.
            EnrollPart(true, pending.isNotEmpty(), pending, onApply, onShare, onCheckEnroll, { pending = "" }) { onBack() }
        }
    }
}
