// Stand-in for the operator's account service (subscriptions, vouchers, trials, device slots, enrollment,
// updates): a billing and sign-in service, so not rebuilt, only a loopback HTTP server that lets the app's code
// run. It answers unpaid: it holds no voucher, no open trial and no entitled account until test code puts one in.
// Slots, tokens and enrollment follow their rules for whatever it holds.
package com.pelnedor.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.Base64

object AccountService {
    class Account(val number: String, val ref: String, var state: String, var maxDevices: Long, var paidThroughUnix: Long, var trial: Boolean = false, var cappedUntilUnix: Long = 0)

    class Voucher(val days: Long, val maxDevices: Long)

    class Token(val token: String, val number: String, val expiresUnix: Long, var used: Boolean = false)

    val accounts = HashMap<String, Account>()
    val vouchers = HashMap<String, Voucher>()
    val tokens = LinkedHashMap<String, Token>()

    /** Enrolled device keys, each with its account number. */
    val devices = HashMap<String, String>()

    /** Decisions on submitted enrollments, by token. */
    val decisions = HashMap<String, JSONObject>()
    var trialOpen = false
    /** When closed trials open again; 0 means the next midnight, UTC. */
    var trialReopensAt = 0L
    var latest = "1.2.0"
    var oldest = "1.0.0"
    var issuedUnix = 0L
    private var server: HttpServer? = null
    private var base = ""

    private fun now() = System.currentTimeMillis() / 1000

    /** Starts the server on loopback [port] (0 picks one) and returns its base URL. */
    fun start(port: Int): String {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { ex -> synchronized(this) { answer(ex) } }
        s.start()
        server = s
        base = "http://127.0.0.1:" + s.address.port
        return base
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Forgets everything it holds: the unpaid state it starts in. */
    @Synchronized fun reset() {
        listOf(accounts, vouchers, tokens, devices, decisions).forEach { it.clear() }
        trialOpen = false
        issuedUnix = 0
    }

    private fun answer(ex: HttpExchange) {
        val query = ex.requestURI.rawQuery.orEmpty().split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val body = if (ex.requestMethod == "POST") JSONObject(ex.requestBody.readBytes().toString(Charsets.UTF_8)) else JSONObject()
        val (code, reply) = try {
            200 to handle(ex.requestURI.path, query, body)
        } catch (e: Refusal) {
            e.status to JSONObject().put("error", e.message)
        }
        val bytes = reply.toString().toByteArray()
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private class Refusal(val status: Int, name: String) : Exception(name)

    private fun entitled(a: Account) = entitled(a.state, a.paidThroughUnix)

    private fun devicesUsed(number: String) = devices.values.count { it == number }

    private fun liveTokens(number: String) = tokens.values.filter { it.number == number && !it.used && it.expiresUnix > now() }

    private fun account(number: String) = accounts[number] ?: throw Refusal(404, "DeviceStatusUnpublished")

    private fun status(a: Account) = JSONObject()
        .put("ref", a.ref).put("state", a.state).put("maxDevices", a.maxDevices).put("paidThroughUnix", a.paidThroughUnix)
        .put("trial", a.trial).put("cappedUntilUnix", a.cappedUntilUnix)
        .put("devicesUsed", devicesUsed(a.number).toLong()).put("tokensPending", liveTokens(a.number).size.toLong())
        .put("issuedAtUnix", issuedUnix)

    private fun handle(path: String, q: Map<String, String>, body: JSONObject): JSONObject = when (path) {
        "/account" -> status(account(q["number"].orEmpty()))
        "/device" -> status(account(devices[q["key"]] ?: throw Refusal(404, "NoAccountStatus")))
        "/device/remove" -> {
            devices.remove(body.getString("key")) ?: throw Refusal(404, "NoAccountStatus")
            JSONObject()
        }
        "/redeem" -> {
            val v = vouchers.remove(body.getString("voucher")) ?: throw Refusal(404, "BadCode")
            val number = body.getString("number")
            val a = accounts.getOrPut(number) { Account(number, newRef(), "active", v.maxDevices, now()) }
            a.state = "active"
            a.trial = false
            a.maxDevices = maxOf(a.maxDevices, v.maxDevices)
            a.paidThroughUnix = maxOf(a.paidThroughUnix, now()) + v.days * 86400
            JSONObject().put("number", number)
        }
        "/trial" -> if (body.has("number")) {
            if (!trialOpen) throw Refusal(409, "NotEntitled")
            val number = body.getString("number")
            accounts.getOrPut(number) { Account(number, newRef(), "active", 1, now() + 3 * 86400, trial = true) }
            JSONObject().put("number", number)
        } else {
            JSONObject().put("open", trialOpen).put("reopensAt", trialReopensAt.takeIf { it > 0 } ?: ((now() / 86400 + 1) * 86400))
        }
        "/tokens" -> {
            val a = account(body.getString("number"))
            if (!entitled(a)) throw Refusal(403, "NotEntitled")
            if (devicesUsed(a.number) + liveTokens(a.number).size >= a.maxDevices) throw Refusal(403, "NoFreeSlot")
            val t = Token(Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(24).also { SecureRandom().nextBytes(it) }), a.number, now() + 86400)
            tokens[t.token] = t
            issuedUnix = now()
            JSONObject().put("token", t.token).put("accountRef", a.ref).put("expiresUnix", t.expiresUnix)
        }
        "/tokens/check" -> {
            val a = account(body.getString("number"))
            val asked = body.getString("tokens").split(",")
            val live = liveTokens(a.number).map { it.token }
            JSONObject().put("registered", asked.filter { it in tokens }.joinToString(","))
                .put("live", asked.filter { it in live }.joinToString(","))
                .put("issuedUnix", issuedUnix)
                .put("freeSlots", maxOf(0, a.maxDevices - devicesUsed(a.number) - live.size))
        }
        "/enroll" -> if (body.has("token")) {
            val token = body.getString("token")
            decisions[token] = enroll(token, body.getJSONObject("request").getString("key"))
            JSONObject()
        } else {
            val d = decisions[q["token"]]
            if (d == null || !d.getString("key").startsWith(q["key"].orEmpty())) {
                JSONObject().put("state", "pending").put("reason", "").put("used", 0).put("max", 0).put("accountRef", "")
            } else {
                d
            }
        }
        "/update" -> JSONObject().put("latest", latest).put("oldest", oldest).put("url", "$base/download/usva-$latest.apk").put("sha256", "")
        else -> throw Refusal(404, "NotFound")
    }

    /** A live token of an entitled account enrolls the key and is used up; anything else is refused with its reason. */
    private fun enroll(token: String, key: String): JSONObject {
        val d = JSONObject().put("key", key).put("state", "refused").put("used", 0).put("max", 0).put("accountRef", "")
        val t = tokens[token]?.takeIf { !it.used && it.expiresUnix > now() } ?: return d.put("reason", "unknown or used code")
        val a = accounts[t.number] ?: return d.put("reason", "no such account")
        val used = devicesUsed(a.number)
        d.put("used", used).put("max", a.maxDevices).put("accountRef", a.ref)
        if (!entitled(a)) return d.put("reason", "subscription not active")
        if (used >= a.maxDevices) return d.put("reason", "device limit")
        t.used = true
        devices[key] = a.number
        return d.put("state", "enrolled").put("reason", "").put("used", used + 1)
    }

    private fun newRef() = "U" + (1..6).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[SecureRandom().nextInt(32)] }.joinToString("")
}
