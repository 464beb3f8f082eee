// Stand-in for the phone, the app's host: Robolectric is Android here, and this runs MainActivity under it
// and shows its Compose content headless (Compose desktop). It starts the account service stand-in on
// loopback (port from -Dusva.port, default 8470; the build it offers from -Dusva.latest and -Dusva.oldest),
// prints a setup link for it, and reads commands from standard input: tap TEXT [#N], type LABEL TEXT, link URI,
// shot FILE.png, wait SECONDS, quit. After each it prints the texts on screen, any activity the app started
// and any notification it posted. The README's start command runs it through JUnitCore; the tests do not.
package com.pelnedor.stubs

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.graphics.toAwtImage
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import org.robolectric.RuntimeEnvironment
import com.pelnedor.app.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.io.File
import java.net.URLEncoder
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h860dp")
class Phone {
    @get:Rule val compose = createComposeRule()

    @Test fun run() {
        AccountService.latest = System.getProperty("usva.latest", AccountService.latest)
        AccountService.oldest = System.getProperty("usva.oldest", AccountService.oldest)
        val base = AccountService.start(Integer.getInteger("usva.port", 8470))
        System.setProperty(ShadowMobile.SERVICE_URL, base)
        val host = Host(compose)
        host.installApps("org.example.maps" to "Maps", "ru.example.bank" to "Bank", "org.example.chat" to "Chat")
        host.launch()
        println("setup link: " + setupLink(base))
        host.report()
        val input = System.`in`.bufferedReader()
        while (true) {
            print("> ")
            System.out.flush()
            val line = input.readLine()?.trim() ?: break
            val (cmd, rest) = line.substringBefore(" ") to line.substringAfter(" ", "")
            try {
                when (cmd) {
                    "quit" -> break
                    "tap" -> host.tap(rest)
                    "type" -> host.type(rest.substringBefore(" "), rest.substringAfter(" ", ""))
                    "link" -> host.link(rest)
                    "shot" -> host.shot(rest)
                    "wait" -> host.wait((rest.toDoubleOrNull() ?: 1.0))
                    "" -> {}
                    else -> println("commands: tap TEXT, type LABEL TEXT, link URI, shot FILE.png, wait SECONDS, quit")
                }
            } catch (e: Throwable) {
                println("! ${e.message?.lineSequence()?.firstOrNull()}")
            }
            host.report()
        }
        AccountService.stop()
    }

    companion object {
        /** The operator's setup link for a service at [base]: two countries, the second with no server listening. */
        fun setupLink(base: String): String {
            val port = base.substringAfterLast(":").toInt()
            val toml = "service = \"$base\"\nshop = \"$base/shop\"\ntransports = [\"udp\", \"tcp\"]\n" +
                "[[endpoints]]\ncountry = \"fi\"\naddress = \"127.0.0.1:$port\"\n" +
                "[[endpoints]]\ncountry = \"se\"\naddress = \"127.0.0.1:${port + 1}\"\n"
            return "usva://setup?config=" + URLEncoder.encode(toml, "UTF-8").replace("+", "%20")
        }
    }
}

/** The host's part, shared by the start and the tests: the activity, its started services, and what it shows. */
class Host(val compose: androidx.compose.ui.test.junit4.ComposeContentTestRule) {
    val app: Application = RuntimeEnvironment.getApplication()
    lateinit var controller: ActivityController<MainActivity>
    private val services = HashMap<Class<*>, android.app.Service>()
    private var shownNotifications = ""

    fun installApps(vararg apps: Pair<String, String>) {
        val pm = shadowOf(app.packageManager)
        for ((pkg, label) in apps) {
            val info = android.content.pm.PackageInfo().apply {
                packageName = pkg
                applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = pkg; name = label; nonLocalizedLabel = label }
            }
            pm.installPackage(info)
            val component = android.content.ComponentName(pkg, "$pkg.Main")
            pm.addActivityIfNotPresent(component)
            pm.addIntentFilterForActivity(component, android.content.IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
    }

    fun launch() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        compose.setContent { controller.get().content!!() }
        settle()
    }

    /** Runs the services the app started, as the system would, and lets the UI and main looper catch up. */
    fun settle() {
        repeat(3) {
            consentToVpn()
            while (true) {
                val intent = shadowOf(app).nextStartedService ?: break
                val cls = Class.forName(intent.component!!.className)
                val service = services.getOrPut(cls) { Robolectric.buildService(cls as Class<android.app.Service>, intent).create().get() }
                service.onStartCommand(intent, 0, 1)
            }
            shadowOf(android.os.Looper.getMainLooper()).idle()
            compose.waitForIdle()
        }
    }

    /** The user agrees to the system's VPN dialog, once; after that prepare() answers that no dialog is needed. */
    private fun consentToVpn() {
        val activity = shadowOf(controller.get())
        val asked = activity.peekNextStartedActivityForResult() ?: return
        if (!asked.intent.filterEquals(android.net.VpnService.prepare(app))) return
        activity.nextStartedActivityForResult
        org.robolectric.shadows.ShadowVpnService.setPrepareResult(null)
        activity.receiveResult(asked.intent, android.app.Activity.RESULT_OK, null)
    }

    fun wait(seconds: Double) {
        val until = System.currentTimeMillis() + (seconds * 1000).toLong()
        while (System.currentTimeMillis() < until) {
            Thread.sleep(100)
            settle()
        }
    }

    /** Taps the first control showing [text], or else the first text; `TEXT #N` taps the N-th control showing TEXT. */
    fun tap(text: String) {
        val nth = Regex("(.*) #(\\d+)").matchEntire(text)?.groupValues
        val controls = compose.onAllNodes(hasText(nth?.get(1) ?: text) and hasClickAction())
        val count = controls.fetchSemanticsNodes().size
        val node = when {
            nth != null -> nth[2].toInt().let { n -> check(n in 1..count) { "no control #$n showing ${nth[1]}" }; controls[n - 1] }
            count > 0 -> controls[0]
            else -> compose.onAllNodes(hasText(text))[0]
        }
        runCatching { node.performScrollTo() }
        node.performClick()
        wait(0.5)
    }

    fun type(label: String, text: String) {
        compose.onAllNodes(hasSetTextAction() and hasText(label, substring = true))[0].performTextReplacement(text)
        wait(0.2)
    }

    fun link(uri: String) {
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        wait(0.5)
    }

    fun shot(file: String) {
        ImageIO.write(compose.onRoot().captureToImage().toAwtImage(), "png", File(file))
        println("saved $file")
    }

    /** The texts on screen, in order. */
    fun texts(): List<String> = compose.onAllNodes(androidx.compose.ui.test.isRoot()).fetchSemanticsNodes().flatMap { root ->
        fun walk(n: androidx.compose.ui.semantics.SemanticsNode): List<String> =
            (n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
                (n.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf("[" + it.text + "]") } ?: emptyList()) +
                n.children.flatMap { walk(it) }
        walk(root)
    }

    fun report() {
        println("screen:")
        texts().forEach { println("  $it") }
        while (true) {
            val started = shadowOf(app).nextStartedActivity ?: break
            println("started activity: $started ${started.extras?.keySet()?.joinToString { k -> "$k=${started.extras?.get(k)}" } ?: ""}")
        }
        val notes = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.joinToString("\n") { n ->
            "notification: " + n.extras.getCharSequence("android.title") + " — " + n.extras.getCharSequence("android.text") + " [" + n.actions.orEmpty().joinToString { it.title } + "]"
        }
        if (notes.isNotEmpty() && notes != shownNotifications) println(notes)
        shownNotifications = notes
    }
}
