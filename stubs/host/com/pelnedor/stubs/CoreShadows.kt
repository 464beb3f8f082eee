// Stand-in for the Go core library (the native side of com.pelnedor.core.mobile), which cannot be had here.
// Robolectric shadows bind it (robolectric.properties); each member the app calls does the core's own work:
// keys kept through the SecureStore handed in, code and number formats, country names, and HTTP calls to the
// account service at the base URL it is handed, or, for calls handed none, at the URL in the system property
// usva.service.url. The service's refusals come back as the core's error values.
package com.pelnedor.stubs

import com.pelnedor.core.mobile.Account
import com.pelnedor.core.mobile.AddedDevice
import com.pelnedor.core.mobile.Callback
import com.pelnedor.core.mobile.DeviceStatus
import com.pelnedor.core.mobile.EnrollDecision
import com.pelnedor.core.mobile.Mobile
import com.pelnedor.core.mobile.Redeemed
import com.pelnedor.core.mobile.SecureStore
import com.pelnedor.core.mobile.TokenCheck
import com.pelnedor.core.mobile.TrialOffer
import com.pelnedor.core.mobile.Tunnel
import com.pelnedor.core.mobile.UpdateInfo
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.tomlj.Toml
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import java.security.KeyPairGenerator
import java.security.SecureRandom
import java.util.Base64
import java.util.Locale

@Implements(value = Mobile::class, isInAndroidSdk = false)
class ShadowMobile {
    companion object {
        const val SERVICE_URL = "usva.service.url"
        private var dataDir = ""
        private val errors = HashMap<String, Exception>()

        /** The core's error value [name]; the service names its refusals with these. */
        fun err(name: String): Exception = synchronized(errors) { errors.getOrPut(name) { Exception(name.replace(Regex("(?<=[a-z])(?=[A-Z])"), " ").lowercase()) } }

        /** The base URL handed in, or the setting; without either, the error value [missing]. */
        private fun base(handed: String, missing: String): String =
            handed.ifBlank { System.getProperty(SERVICE_URL).orEmpty() }.ifBlank { throw err(missing) }.trimEnd('/')

        /** One request to the service; a refusal throws the error value it names, an unreachable service an IOException. */
        internal fun call(base: String, path: String, body: JSONObject? = null): JSONObject {
            val c = URL(base + path).openConnection() as HttpURLConnection
            c.connectTimeout = 3000
            c.readTimeout = 10000
            if (body != null) {
                c.requestMethod = "POST"
                c.doOutput = true
                c.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            val code = c.responseCode
            val text = (if (code < 400) c.inputStream else c.errorStream).use { it.readBytes().toString(Charsets.UTF_8) }
            val reply = JSONObject(text)
            if (code >= 400) throw err(reply.optString("error", "NotEntitled"))
            return reply
        }

        internal fun q(s: String) = java.net.URLEncoder.encode(s, "UTF-8")

        @JvmStatic @Implementation fun setDataDir(dir: String) { dataDir = dir }
        @JvmStatic @Implementation fun dataDir(): String = dataDir

        @JvmStatic @Implementation fun countryName(code: String): String = countryNameIn(code, "en")

        @JvmStatic @Implementation fun countryNameIn(code: String, language: String): String =
            Locale("", code.uppercase()).getDisplayCountry(Locale(language)).ifEmpty { code }

        /** The key pair is made once; the store keeps the public half (32 bytes) followed by the private one. */
        @JvmStatic @Implementation fun devicePublicKey(store: SecureStore): String {
            val kept = store.load()
            if (kept != null && kept.size > 32) return Base64.getEncoder().encodeToString(kept.copyOf(32))
            val pair = KeyPairGenerator.getInstance("X25519").generateKeyPair()
            val public = pair.public.encoded.takeLast(32).toByteArray()
            store.store(public + pair.private.encoded)
            return Base64.getEncoder().encodeToString(public)
        }

        @JvmStatic @Implementation fun enrollmentRequest(store: SecureStore, name: String): String =
            JSONObject().put("key", devicePublicKey(store)).put("name", name).toString()

        private val accountNumber = Regex("\\d{16}")
        private val subscriptionCode = Regex("[A-Z0-9]{4}(-[A-Z0-9]{4}){3}")
        private val activationCode = Regex("[A-Za-z0-9_-]{32}")

        /** An account number is 16 digits; spaces between groups are allowed. */
        @JvmStatic @Implementation fun checkAccountNumber(number: String) {
            if (!accountNumber.matches(number.replace(" ", ""))) throw err("BadCode")
        }

        /** Returns the code as sent; a subscription code or account number given instead, or anything else, is refused. */
        @JvmStatic @Implementation fun checkActivationCode(code: String): String {
            val c = code.trim()
            if (activationCode.matches(c)) return c
            if (subscriptionCode.matches(c.uppercase()) || accountNumber.matches(c.replace(" ", ""))) throw err("IsSubscriptionCode")
            val key = runCatching { Base64.getDecoder().decode(c) }.getOrNull()
            if (key != null && key.size == 32) throw Exception("a device key, not an activation code")
            throw err("BadCode")
        }

        private fun newNumber() = (1..16).map { SecureRandom().nextInt(10) }.joinToString("")

        /** The number is stored before anything is sent, and sent again once if the service was not reached. */
        private fun redeem(path: String, body: JSONObject, userRef: String, store: SecureStore): Redeemed {
            val base = base("", "NoRedeem")
            val number = userRef.ifEmpty { store.load()?.toString(Charsets.UTF_8)?.ifEmpty { null } ?: newNumber().also { store.store(it.toByteArray()) } }
            body.put("number", number)
            var retried = false
            val reply = try {
                call(base, path, body)
            } catch (e: IOException) {
                retried = true
                call(base, path, body)
            }
            return Redeemed().also {
                it.number = reply.getString("number")
                it.retried = retried
            }
        }

        @JvmStatic @Implementation fun redeemVoucher(voucher: String, userRef: String, store: SecureStore): Redeemed =
            redeem("/redeem", JSONObject().put("voucher", voucher), userRef, store)

        @JvmStatic @Implementation fun redeemTrial(userRef: String, store: SecureStore): Redeemed = redeem("/trial", JSONObject(), userRef, store)

        @JvmStatic @Implementation fun trialOfferNow(baseUrl: String): TrialOffer {
            val r = call(base(baseUrl, "NoRedeem"), "/trial")
            return TrialOffer().also {
                it.open = r.getBoolean("open")
                it.reopensAt = r.getLong("reopensAt")
            }
        }

        @JvmStatic @Implementation fun fetchAccount(userRef: String, baseUrl: String): Account {
            val r = call(base(baseUrl, "NoAccountStatus"), "/account?number=" + q(userRef))
            return Account().also {
                it.ref = r.getString("ref")
                it.state = r.getString("state")
                it.maxDevices = r.getLong("maxDevices")
                it.paidThroughUnix = r.getLong("paidThroughUnix")
                it.pendingTokens = r.getLong("tokensPending")
                it.trial = r.getBoolean("trial")
                it.cappedUntilUnix = r.getLong("cappedUntilUnix")
            }
        }

        @JvmStatic @Implementation fun fetchDeviceStatus(baseUrl: String, store: SecureStore): DeviceStatus {
            val r = call(base(baseUrl, "NoDeviceStatus"), "/device?key=" + q(devicePublicKey(store)))
            return DeviceStatus().also {
                it.ref = r.getString("ref")
                it.state = r.getString("state")
                it.maxDevices = r.getLong("maxDevices")
                it.devicesUsed = r.getLong("devicesUsed")
                it.tokensPending = r.getLong("tokensPending")
                it.paidThroughUnix = r.getLong("paidThroughUnix")
                it.issuedAtUnix = r.getLong("issuedAtUnix")
            }
        }

        @JvmStatic @Implementation fun removeThisDevice(baseUrl: String, store: SecureStore) {
            call(base(baseUrl, "NoDeviceStatus"), "/device/remove", JSONObject().put("key", devicePublicKey(store)))
        }

        @JvmStatic @Implementation fun addDevice(userRef: String, baseUrl: String, reconnectSeconds: Long): AddedDevice {
            val r = call(base(baseUrl, "NoAddDevice"), "/tokens", JSONObject().put("number", userRef))
            return AddedDevice().also {
                it.token = r.getString("token")
                it.accountRef = r.getString("accountRef")
                it.expiresUnix = r.getLong("expiresUnix")
            }
        }

        @JvmStatic @Implementation fun registeredTokens(userRef: String, baseUrl: String, tokens: String): String =
            call(base(baseUrl, "NoAccountStatus"), "/tokens/check", JSONObject().put("number", userRef).put("tokens", tokens)).getString("registered")

        @JvmStatic @Implementation fun checkTokens(userRef: String, baseUrl: String, tokens: String): TokenCheck {
            val r = call(base(baseUrl, "NoAccountStatus"), "/tokens/check", JSONObject().put("number", userRef).put("tokens", tokens))
            return TokenCheck().also {
                it.live = r.getString("live")
                it.issuedUnix = r.getLong("issuedUnix")
                it.freeSlots = r.getLong("freeSlots")
            }
        }

        @JvmStatic @Implementation fun submitEnrollment(userRef: String, store: SecureStore, requestJSON: String) {
            call(base("", "NoEnrollURL"), "/enroll", JSONObject().put("token", userRef).put("request", JSONObject(requestJSON)))
        }

        @JvmStatic @Implementation fun checkEnrollment(userRef: String, keyPrefix: String): EnrollDecision {
            val r = call(base("", "NoEnrollAckURL"), "/enroll?token=" + q(userRef) + "&key=" + q(keyPrefix))
            return EnrollDecision().also {
                it.state = r.getString("state")
                it.reason = r.getString("reason")
                it.used = r.getLong("used")
                it.max = r.getLong("max")
                it.keyPrefix = keyPrefix
                it.accountRef = r.getString("accountRef")
            }
        }

        /** Asks once a second until the enrollment is decided, or [maxWaitSeconds] pass: then the state is timeout. */
        @JvmStatic @Implementation fun awaitEnrollment(userRef: String, keyPrefix: String, maxWaitSeconds: Long): EnrollDecision {
            val until = System.currentTimeMillis() + maxWaitSeconds * 1000
            while (true) {
                val d = checkEnrollment(userRef, keyPrefix)
                if (d.decided()) return d
                if (System.currentTimeMillis() >= until) return d.also { it.state = Mobile.EnrollTimedOut }
                Thread.sleep(1000)
            }
        }

        @JvmStatic @Implementation fun checkForUpdate(currentVersion: String, channel: String): UpdateInfo {
            val r = call(base("", "NoRedeem"), "/update?channel=" + q(channel))
            return UpdateInfo().also {
                it.available = compareVersions(r.getString("latest"), currentVersion) > 0
                it.unsupported = compareVersions(currentVersion, r.getString("oldest")) < 0
                it.version = r.getString("latest")
                it.url = r.getString("url")
                it.sha256 = r.getString("sha256")
            }
        }

        /** Dotted versions compared part by part as numbers. */
        fun compareVersions(a: String, b: String): Int {
            val x = a.split(".").map { it.toIntOrNull() ?: 0 }
            val y = b.split(".").map { it.toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(x.size, y.size)) {
                val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
                if (c != 0) return c
            }
            return 0
        }

        @JvmStatic @Implementation fun newTunnel(configJSON: String, pins: SecureStore, callback: Callback): Tunnel {
            val t = Shadow.newInstanceOf(Tunnel::class.java)
            Shadow.extract<ShadowTunnel>(t).let {
                it.config = JSONObject(configJSON)
                it.callback = callback
            }
            return t
        }

        @JvmStatic @Implementation fun getErrBadCode() = err("BadCode")
        @JvmStatic @Implementation fun setErrBadCode(v: Exception) = set("BadCode", v)
        @JvmStatic @Implementation fun getErrDeviceStatusUnpublished() = err("DeviceStatusUnpublished")
        @JvmStatic @Implementation fun setErrDeviceStatusUnpublished(v: Exception) = set("DeviceStatusUnpublished", v)
        @JvmStatic @Implementation fun getErrIsSubscriptionCode() = err("IsSubscriptionCode")
        @JvmStatic @Implementation fun setErrIsSubscriptionCode(v: Exception) = set("IsSubscriptionCode", v)
        @JvmStatic @Implementation fun getErrNoAccountStatus() = err("NoAccountStatus")
        @JvmStatic @Implementation fun setErrNoAccountStatus(v: Exception) = set("NoAccountStatus", v)
        @JvmStatic @Implementation fun getErrNoAddDevice() = err("NoAddDevice")
        @JvmStatic @Implementation fun setErrNoAddDevice(v: Exception) = set("NoAddDevice", v)
        @JvmStatic @Implementation fun getErrNoDeviceStatus() = err("NoDeviceStatus")
        @JvmStatic @Implementation fun setErrNoDeviceStatus(v: Exception) = set("NoDeviceStatus", v)
        @JvmStatic @Implementation fun getErrNoEnrollAckURL() = err("NoEnrollAckURL")
        @JvmStatic @Implementation fun setErrNoEnrollAckURL(v: Exception) = set("NoEnrollAckURL", v)
        @JvmStatic @Implementation fun getErrNoEnrollURL() = err("NoEnrollURL")
        @JvmStatic @Implementation fun setErrNoEnrollURL(v: Exception) = set("NoEnrollURL", v)
        @JvmStatic @Implementation fun getErrNoFreeSlot() = err("NoFreeSlot")
        @JvmStatic @Implementation fun setErrNoFreeSlot(v: Exception) = set("NoFreeSlot", v)
        @JvmStatic @Implementation fun getErrNoRedeem() = err("NoRedeem")
        @JvmStatic @Implementation fun setErrNoRedeem(v: Exception) = set("NoRedeem", v)
        @JvmStatic @Implementation fun getErrNotEntitled() = err("NotEntitled")
        @JvmStatic @Implementation fun setErrNotEntitled(v: Exception) = set("NotEntitled", v)

        private fun set(name: String, v: Exception) {
            synchronized(errors) { errors[name] = v }
        }
    }
}

/** Entitled: active and paid through a time still to come, or in grace. */
internal fun entitled(state: String, paidThroughUnix: Long) =
    state == "grace" || (state == "active" && paidThroughUnix > System.currentTimeMillis() / 1000)

@Implements(value = Account::class, isInAndroidSdk = false)
class ShadowAccount {
    @get:Implementation @set:Implementation var ref: String = ""
    @get:Implementation @set:Implementation var state: String = ""
    @get:Implementation @set:Implementation var maxDevices: Long = 0
    @get:Implementation @set:Implementation var paidThroughUnix: Long = 0
    @get:Implementation @set:Implementation var pendingTokens: Long = 0
    @get:Implementation @set:Implementation var trial: Boolean = false
    @get:Implementation @set:Implementation var cappedUntilUnix: Long = 0

    @Implementation fun entitled(): Boolean = entitled(state, paidThroughUnix)
}

@Implements(value = DeviceStatus::class, isInAndroidSdk = false)
class ShadowDeviceStatus {
    @get:Implementation @set:Implementation var ref: String = ""
    @get:Implementation @set:Implementation var state: String = ""
    @get:Implementation @set:Implementation var maxDevices: Long = 0
    @get:Implementation @set:Implementation var devicesUsed: Long = 0
    @get:Implementation @set:Implementation var tokensPending: Long = 0
    @get:Implementation @set:Implementation var paidThroughUnix: Long = 0
    @get:Implementation @set:Implementation var issuedAtUnix: Long = 0

    @Implementation fun entitled(): Boolean = entitled(state, paidThroughUnix)
}

@Implements(value = EnrollDecision::class, isInAndroidSdk = false)
class ShadowEnrollDecision {
    @get:Implementation @set:Implementation var state: String = ""
    @get:Implementation @set:Implementation var reason: String = ""
    @get:Implementation @set:Implementation var used: Long = 0
    @get:Implementation @set:Implementation var max: Long = 0
    @get:Implementation @set:Implementation var keyPrefix: String = ""
    @get:Implementation @set:Implementation var accountRef: String = ""

    @Implementation fun approved(): Boolean = state == Mobile.EnrollApproved

    @Implementation fun decided(): Boolean = state == Mobile.EnrollApproved || state == Mobile.EnrollRefused

    @Implementation fun deviceLimitReached(): Boolean = state == Mobile.EnrollRefused && max > 0 && used >= max
}

@Implements(value = AddedDevice::class, isInAndroidSdk = false)
class ShadowAddedDevice {
    @get:Implementation @set:Implementation var token: String = ""
    @get:Implementation @set:Implementation var accountRef: String = ""
    @get:Implementation @set:Implementation var expiresUnix: Long = 0
}

@Implements(value = Redeemed::class, isInAndroidSdk = false)
class ShadowRedeemed {
    @get:Implementation @set:Implementation var number: String = ""
    @get:Implementation @set:Implementation var retried: Boolean = false
}

@Implements(value = TokenCheck::class, isInAndroidSdk = false)
class ShadowTokenCheck {
    @get:Implementation @set:Implementation var live: String = ""
    @get:Implementation @set:Implementation var issuedUnix: Long = 0
    @get:Implementation @set:Implementation var freeSlots: Long = 0
}

@Implements(value = TrialOffer::class, isInAndroidSdk = false)
class ShadowTrialOffer {
    @get:Implementation @set:Implementation var open: Boolean = false
    @get:Implementation @set:Implementation var reopensAt: Long = 0
}

@Implements(value = UpdateInfo::class, isInAndroidSdk = false)
class ShadowUpdateInfo {
    @get:Implementation @set:Implementation var available: Boolean = false
    @get:Implementation @set:Implementation var unsupported: Boolean = false
    @get:Implementation @set:Implementation var version: String = ""
    @get:Implementation @set:Implementation var uRL: String = ""
    @get:Implementation @set:Implementation var sha256: String = ""
}

/**
 * Stand-in for the VPN device's tunnel: it asks the service about this device, as the servers would, and
 * reports connected only for an enrolled, entitled device; for the measurement core it times a TCP connect to
 * each endpoint of the config.
 */
@Implements(value = Tunnel::class, isInAndroidSdk = false)
class ShadowTunnel {
    var config = JSONObject()
    var callback: Callback? = null
    @Volatile private var running = false

    private fun toml() = Toml.parse(config.optString("config"))

    private fun endpoints(): Map<String, String> {
        val list = toml().getArray("endpoints") ?: return emptyMap()
        return (0 until list.size()).associate { list.getTable(it).getString("country").orEmpty() to list.getTable(it).getString("address").orEmpty() }
    }

    /** Milliseconds to open a TCP connection to host:port, -1 when it cannot be opened. */
    private fun connectTime(address: String): Int = try {
        val started = System.nanoTime()
        Socket().use { it.connect(InetSocketAddress(address.substringBeforeLast(":"), address.substringAfterLast(":").toInt()), 1000) }
        ((System.nanoTime() - started) / 1_000_000).toInt()
    } catch (e: Exception) {
        -1
    }

    @Implementation fun start() {
        val cb = callback!!
        running = true
        // A tunnel stopped meanwhile reports nothing more.
        fun report(state: String, detail: String) {
            if (running) cb.onState(state, detail)
        }
        val status = try {
            ShadowMobile.call(toml().getString("service").orEmpty().trimEnd('/'), "/device?key=" + ShadowMobile.q(config.optString("key")))
        } catch (e: IOException) {
            return report("error", "unreachable")
        } catch (e: Exception) {
            return report("error", "not_enrolled")
        }
        if (!entitled(status.getString("state"), status.getLong("paidThroughUnix"))) return report("error", "refused")
        val country = config.optString("country")
        val usable = endpoints().filter { (c, address) -> (country.isEmpty() || c == country) && connectTime(address) >= 0 }
        if (usable.isEmpty()) return report("error", if (country.isEmpty()) "unreachable" else "country")
        val transport = config.optString("transport").takeIf { it != "auto" } ?: toml().getArray("transports")?.getString(0) ?: "udp"
        cb.protect(SERVER_SOCKET)
        cb.establish("10.66.0.2/32", "10.66.0.1", "10.66.0.1", 1280)
        report("connected", transport + "/" + usable.keys.first())
    }

    companion object {
        /** The descriptor of the socket the device speaks to the servers through, which the app must keep outside the tunnel. */
        const val SERVER_SOCKET = 3L
    }

    @Implementation fun stop() {
        running = false
    }

    @Implementation fun measureLatency(): String = JSONObject(endpoints().mapValues { connectTime(it.value) }).toString()
}

/** Stand-in for the VPN device: protecting a socket from the tunnel is the device's own work. */
@Implements(value = android.net.VpnService::class)
class ShadowProtectingVpnService : org.robolectric.shadows.ShadowVpnService() {
    /**
     * Any descriptor of zero or more counts as protected, and nothing is done with the socket. On
     * Android, protect() binds the socket so its traffic goes around the VPN, and returns false
     * when that fails.
     */
    @Implementation fun protect(fd: Int): Boolean = fd >= 0
}

/** Stand-in for the VPN device: the interface that VpnService.Builder.establish() returns, and the apps it leaves out. */
@Implements(value = android.net.VpnService.Builder::class)
class ShadowVpnServiceBuilder {
    @org.robolectric.annotation.RealObject lateinit var real: android.net.VpnService.Builder

    /** The packages the interface leaves outside the tunnel. */
    val disallowed = mutableSetOf<String>()

    /** As the device does: an app that is not installed cannot be left out. */
    @Implementation fun addDisallowedApplication(pkg: String): android.net.VpnService.Builder {
        org.robolectric.RuntimeEnvironment.getApplication().packageManager.getApplicationInfo(pkg, 0)
        disallowed += pkg
        return real
    }

    /**
     * Always returns a descriptor on /dev/null, whatever addresses, routes or left-out apps were
     * set and whether or not the app was prepared. On Android, establish() returns the new
     * interface's descriptor, or null when the app has not been prepared through
     * VpnService.prepare().
     */
    @Implementation fun establish(): android.os.ParcelFileDescriptor =
        android.os.ParcelFileDescriptor.open(java.io.File("/dev/null"), android.os.ParcelFileDescriptor.MODE_READ_WRITE)
}
