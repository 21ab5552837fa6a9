// Stands in for the school backend behind the https://*.example URLs: one HTTPS listener on 127.0.0.1:443 for all eight hosts.
package barton.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.*
import java.io.*
import java.net.InetSocketAddress
import java.net.URLEncoder
import java.security.*
import java.util.UUID
import java.util.concurrent.Executors
import java.util.zip.*
import javax.net.ssl.*

class Usr(var id: Int = 0, var email: String = "", var displayName: String = "", var role: String = "",
          var password: String = "", var phone: String = "", var photo: String? = null)
class Lsn(var id: Int = 0, var name: String = "", var teacherId: Int = 0, var taId: Int = 0,
          var studentIds: List<Int> = listOf(), var time: Long = 0)
class Fund(var currency: String = "", var amount: Double = 0.0)
class Pay(var orderIdPrimary: String = "", var amount: Double = 0.0, var currency: String = "",
          var channel: String = "", var paidOn: Long = 0)
class CFile(var id: Int = 0, var classId: Int = 0, var userId: Int = 0, var fileName: String = "",
            var postedOn: Long = 0, var content: String = "") { @Transient var bytes: ByteArray? = null }
class Hist(var id: Int = 0, var userId: Int = 0, var fileId: Int = 0, var postedOn: Long = 0)
class Msg(var classId: Int = 0, var userId: Int = 0, var username: String = "", var postedOn: Long = 0,
          var type: String = "text", var message: String = "")
class Order(val orderId: String, val userId: Int, val currency: String, val price: Double, var paid: Int = 0)
class Seed(var version: JsonObject = JsonObject(), var wechat: JsonObject = JsonObject(),
           var users: MutableList<Usr> = mutableListOf(), var lessons: List<Lsn> = listOf(),
           var funds: MutableMap<Int, MutableList<Fund>> = mutableMapOf(),
           var payments: MutableMap<Int, MutableList<Pay>> = mutableMapOf(),
           var files: MutableList<CFile> = mutableListOf(), var history: List<Hist> = listOf(),
           var messages: MutableList<Msg> = mutableListOf(), var screens: MutableMap<Int, JsonObject> = mutableMapOf())

private class Fail(val code: Int, msg: String) : Exception(msg)
private class Reply(val code: Int, val body: ByteArray, val type: String)
private const val TEXT = "text/plain; charset=utf-8"
private const val JSON = "application/json; charset=utf-8"

object SchoolBackend {
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val random = SecureRandom()
    private val pwRule = Regex("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z]).{4,}$")
    private var server: HttpsServer? = null
    private lateinit var d: Seed
    private val codes = HashMap<String, Pair<String, Long>>()
    private val tokens = HashMap<String, Int>()
    private val ratings = mutableListOf<JsonObject>()
    private val orders = LinkedHashMap<String, Order>()
    private val payReports = mutableListOf<JsonObject>()
    private val contacts = mutableListOf<JsonObject>()
    private var seq = 1000

    @Synchronized fun start() {
        if (server != null) return
        reset()
        val pass = System.getProperty("school.keystore.password", "changeit").toCharArray()
        val ks = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("school.keystore", "target/school.p12")).use { ks.load(it, pass) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, pass) }
        val ctx = if (Security.getProvider("Conscrypt") != null) SSLContext.getInstance("TLS", "Conscrypt")
                  else SSLContext.getInstance("TLS")
        ctx.init(kmf.keyManagers, null, null)
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(ctx)
            createContext("/") { handle(it) }
            executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "school-backend").apply { isDaemon = true } }
            start()
        }
    }

    @Synchronized fun reset() {
        d = gson.fromJson(File(System.getProperty("school.data", "stubs/backend/school-data.json")).readText(), Seed::class.java)
        d.files.forEach { it.bytes = it.content.toByteArray() }
        listOf(codes, tokens, orders).forEach { it.clear() }; listOf(ratings, payReports, contacts).forEach { it.clear() }
        seq = 1000
    }

    // Test-facing accessors.
    @Synchronized fun lastCode(phone: String): String? = codes[phone]?.first
    @Synchronized fun user(email: String): Usr? = d.users.find { it.email.equals(email, true) }
    @Synchronized fun token(email: String): String = uid().also { tokens[it] = user(email)!!.id }
    @Synchronized fun postedMessages(classId: Int): List<Msg> = d.messages.filter { it.classId == classId }
    @Synchronized fun ratings(): List<JsonObject> = ratings.toList()
    @Synchronized fun orders(): List<Order> = orders.values.toList()
    @Synchronized fun payReports(): List<JsonObject> = payReports.toList()
    @Synchronized fun sentContactMessages(): List<JsonObject> = contacts.toList()

    // The one way an order becomes paid: the payment is booked and the user's fund grows.
    @Synchronized fun markPaid(orderId: String): Boolean {
        val o = orders[orderId] ?: return false
        if (o.paid == 1) return true
        o.paid = 1
        d.payments.getOrPut(o.userId) { mutableListOf() }.add(Pay(o.orderId, o.price, o.currency, "wechat", now()))
        val funds = d.funds.getOrPut(o.userId) { mutableListOf() }
        (funds.find { it.currency == o.currency } ?: Fund(o.currency).also { funds.add(it) }).amount += o.price
        return true
    }

    private fun now() = System.currentTimeMillis()
    private fun uid() = UUID.randomUUID().toString().replace("-", "")
    private fun handle(x: HttpExchange) {
        val host = x.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
        val body = x.requestBody.readBytes()
        val r = try {
            synchronized(this) { route("${x.requestMethod} $host${x.requestURI.path}", x.requestHeaders, body) }
        } catch (f: Fail) {
            Reply(f.code, f.message!!.toByteArray(), TEXT)
        } catch (e: Exception) {
            Reply(400, "bad request: $e".toByteArray(), TEXT)
        }
        println("[school-backend] ${x.requestMethod} $host${x.requestURI.path} -> ${r.code}")
        x.responseHeaders.set("Content-Type", r.type)
        x.sendResponseHeaders(r.code, r.body.size.toLong())
        x.responseBody.use { it.write(r.body) }
    }

    private fun fail(code: Int, msg: String): Nothing = throw Fail(code, msg)
    private fun ok(o: Any?) = Reply(200, gson.toJson(o).toByteArray(), JSON)
    private fun obj(b: ByteArray): JsonObject = JsonParser.parseString(String(b, Charsets.UTF_8)).asJsonObject
    private fun JsonObject.s(k: String) = get(k)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
    private fun JsonObject.i(k: String) = get(k)?.takeIf { it.isJsonPrimitive }?.asDouble?.toInt() ?: 0
    private fun Headers.int(k: String) = getFirst(k)?.trim()?.toIntOrNull() ?: fail(400, "missing header $k")

    private fun byId(id: Int) = d.users.find { it.id == id }
    private fun lesson(id: Int) = d.lessons.find { it.id == id } ?: fail(404, "unknown class $id")
    private fun name(id: Int) = byId(id)?.displayName ?: ""
    private fun url(f: CFile) = "https://school.example/files/${f.id}/" + URLEncoder.encode(f.fileName, "UTF-8").replace("+", "%20")
    private fun pub(u: Usr?, auth: String? = null) = u?.let {
        mapOf("id" to it.id, "email" to it.email, "displayName" to it.displayName, "role" to it.role, "photo" to it.photo, "auth" to auth)
    }

    // A call that carries a token must carry a known one; `need` makes the token compulsory.
    private fun caller(h: Headers, need: Boolean = false): Usr? {
        val a = h.getFirst("Authorization") ?: return if (need) fail(401, "unauthorized") else null
        return tokens[a.removePrefix("Bearer ").trim()]?.let { byId(it) } ?: fail(401, "unauthorized")
    }

    private fun route(key: String, h: Headers, b: ByteArray): Reply {
        caller(h)
        val last = key.substringAfterLast('/')
        return when {
            key == "GET app-storage.example/android/version.json" -> ok(d.version)
            key == "GET app-storage.example/android/school-app-release.apk" -> Reply(200, apk(), "application/vnd.android.package-archive")
            key == "POST school-app.example/api/smscode" -> sendCode(obj(b))
            key == "POST school-app.example/api/smscode/verify" -> verifyCode(obj(b))
            key == "POST school-app.example/api/user/register" -> register(obj(b))
            key == "POST school-app.example/api/user/login" -> login(obj(b))
            key == "POST school-app.example/api/user/resetpasswordforgot" -> forgot(obj(b))
            key == "POST school-portal.example/api/user/resetpassword" -> resetPassword(caller(h, true)!!, obj(b))
            key == "GET lessons.example/api/classes" -> h.int("userid").let { u ->
                ok(d.lessons.filter { u == it.teacherId || u == it.taId || u in it.studentIds }.map { lessonJson(it) }) }
            key == "POST lessons.example/api/askfortry" -> askForTry(caller(h, true)!!)
            key == "GET school.example/api/classmessages" -> h.int("idclass").let { c -> lesson(c)
                ok(d.messages.filter { it.classId == c }.sortedByDescending { it.postedOn }.map {
                    mapOf("username" to it.username.ifEmpty { name(it.userId) }, "postedOn" to it.postedOn,
                          "message" to mapOf("type" to it.type, "message" to it.message)) }) }
            key == "POST school.example/api/classmessages" -> postMessage(obj(b))
            key == "GET school.example/api/classscreen" -> h.int("idclass").let { c -> lesson(c); val s = d.screens[c]
                ok(mapOf("classId" to c, "userId" to (s?.i("userId") ?: -1), "screenId" to (s?.i("screenId") ?: -1))) }
            key == "GET school.example/api/coursefiles" -> courseFiles(h.int("idclass"))
            key == "POST school.example/api/coursefiles" -> upload(caller(h, true)!!, h, b)
            key.startsWith("GET school.example/files/") -> d.files.find { it.id.toString() == key.split('/')[2] }
                ?.let { Reply(200, it.bytes!!, "application/octet-stream") } ?: fail(404, "no such file")
            key == "POST school.example/api/sendmessage" -> sendMessage(obj(b))
            key.startsWith("GET edu-portal.example/api/userfund/") -> ok(d.funds[known(last)] ?: listOf<Fund>())
            key.startsWith("GET learnhub.example/api/userpay/") -> ok(d.payments[known(last)] ?: listOf<Pay>())
            key == "GET school.example/api/lessonhistory" -> history(h.int("userid"))
            key == "POST school.example/api/rating" -> rate(obj(b))
            key == "POST payments.example/api/wechatpay/order" -> order(obj(b))
            key.startsWith("GET payments.example/api/wechatpay/") -> orders[last]
                ?.let { ok(mapOf("orderId" to it.orderId, "paid" to it.paid)) } ?: fail(404, "unknown order $last")
            key == "POST school.example/api/wechatpay/phone" -> phonePaid(obj(b))
            else -> fail(404, "not found: $key")
        }
    }

    private fun known(id: String) = id.toIntOrNull()?.takeIf { byId(it) != null } ?: fail(404, "unknown user $id")

    private fun apk(): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use {
            it.putNextEntry(ZipEntry("assets/version.txt"))
            it.write("school-app ${d.version.s("versionName")} (${d.version.i("versionCode")})".toByteArray())
        }
        return out.toByteArray()
    }

    private fun sendCode(b: JsonObject): Reply {
        val phone = b.s("phone").trim()
        if (phone.isEmpty()) fail(400, "sendcode.no_phone")
        codes[phone]?.let { if (now() - it.second < 60_000) fail(429, "sendcode.too_soon") }
        val code = String.format("%06d", random.nextInt(1_000_000))
        codes[phone] = code to now()
        println("[school-backend] sms to $phone: ${b.s("title")} $code")
        return ok(mapOf("phone" to phone, "sent" to true))
    }

    private fun verifyCode(b: JsonObject): Reply {
        val phone = b.s("phone").trim()
        if (codes[phone]?.first != b.s("code").trim()) fail(400, "smscode.wrong")
        return ok(mapOf("phone" to phone, "verified" to true))
    }

    private fun register(b: JsonObject): Reply {
        val email = b.s("email").trim()
        val pw = b.s("password")
        if (!email.contains('@')) fail(400, "Please enter a valid email address")
        if (user(email) != null) fail(409, "The email $email is already registered")
        if (pw.isEmpty() || pw != b.s("retypePassword")) fail(400, "The passwords do not match")
        val u = Usr(d.users.maxOf { it.id } + 1, email, email.substringBefore('@'), b.s("role").ifEmpty { "Student" }, pw, b.s("phone").trim())
        d.users.add(u)
        return ok(pub(u))
    }

    private fun login(b: JsonObject): Reply {
        val u = user(b.s("email").trim())?.takeIf { it.password == b.s("password") } ?: fail(401, "login.failed")
        val t = uid()
        tokens[t] = u.id
        return ok(pub(u, t))
    }

    private fun forgot(b: JsonObject): Reply {
        val u = user(b.s("email").trim())?.takeIf { it.phone.isNotEmpty() && it.phone == b.s("phone").trim() }
            ?: fail(404, "resetPasswordForgot.unknown")
        u.password = "Pw" + String.format("%06d", random.nextInt(1_000_000))
        println("[school-backend] new password for ${u.email} sent to ${u.phone}: ${u.password}")
        return ok(mapOf("email" to u.email, "sent" to true))
    }

    private fun resetPassword(u: Usr, b: JsonObject): Reply {
        val old = b.s("oldPassword"); val new = b.s("newPassword"); val confirm = b.s("confirmPassword")
        val errors = LinkedHashSet<String>()
        for ((k, v) in listOf("Old" to old, "New" to new, "Confirm" to confirm)) when {
            v.isEmpty() -> errors += "resetPassword.notEmpty$k"
            v.length > 20 -> errors += "resetPassword.tooLong$k"
            !pwRule.matches(v) -> errors += "resetPassword.wrongFormat$k"
        }
        if (old.isNotEmpty() && old != u.password) errors += "resetPassword.notMatch"
        if (new.isNotEmpty() && new == old) errors += "resetPassword.same"
        if (new != confirm) errors += "resetPassword.notMatch"
        if (errors.isNotEmpty()) return Reply(400, gson.toJson(errors).toByteArray(), JSON)
        u.password = new
        return ok(mapOf("email" to u.email, "changed" to true))
    }

    private fun lessonJson(l: Lsn) = mapOf("id" to l.id, "name" to l.name, "teacher" to pub(byId(l.teacherId)),
        "ta" to pub(byId(l.taId)), "students" to l.studentIds.mapNotNull { pub(byId(it)) }, "time" to l.time)

    private fun askForTry(u: Usr): Reply {
        if (u.phone.isBlank()) fail(400, "askForTry.noPhone: ${u.email} has no phone number")
        val m = mapOf("id" to ++seq, "message" to "Hello ${u.displayName}, we will call you on ${u.phone} to book a trial lesson.",
                      "messageTime" to now(), "messageTo" to u.id)
        return ok(m)
    }

    private fun postMessage(b: JsonObject): Reply {
        val inner = b.get("message")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        val m = Msg(lesson(b.i("idClass")).id, b.i("idUser"), b.s("username"), b.get("postedOn")?.asLong ?: now(),
                    inner.s("type").ifEmpty { "text" }, inner.s("message"))
        if (m.message.isEmpty()) fail(400, "classmessages.empty")
        d.messages.add(m)
        return ok(m)
    }

    private fun courseFiles(classId: Int): Reply {
        lesson(classId)
        return ok(d.files.filter { it.classId == classId }.groupBy { it.userId }.map { (uid, fs) ->
            mapOf("id" to fs[0].id, "userId" to uid, "classId" to classId, "userName" to name(uid),
                  "fileModels" to fs.map { mapOf("fileName" to it.fileName, "fileUrl" to url(it)) },
                  "postedOn" to fs.maxOf { it.postedOn })
        })
    }

    // Minimal multipart/form-data: split on the boundary, keep each part's name, filename and bytes.
    private fun upload(u: Usr, h: Headers, b: ByteArray): Reply {
        val boundary = h.getFirst("Content-Type").orEmpty().substringAfter("boundary=", "").trim('"')
        if (boundary.isEmpty()) fail(400, "coursefiles.notMultipart")
        val parts = String(b, Charsets.ISO_8859_1).split("--$boundary").mapNotNull { p ->
            val i = p.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
            val head = p.substring(0, i)
            val name = Regex("[; ]name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            name to (Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1) to
                    p.substring(i + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        }.toMap()
        val file = parts["file"] ?: fail(400, "coursefiles.noFile")
        val json = parts["json"]?.let { obj(it.second) } ?: JsonObject()
        val fileName = json.s("fileName").ifEmpty { file.first ?: "" }.substringAfterLast('/')
        if (fileName.isEmpty()) fail(400, "coursefiles.noFileName")
        val f = CFile(++seq, lesson(json.i("classId")).id, u.id, fileName, now()).apply { bytes = file.second }
        d.files.add(f)
        return ok(mapOf("id" to f.id, "userId" to u.id, "classId" to f.classId, "userName" to u.displayName,
                        "fileName" to fileName, "fileUrl" to url(f)))
    }

    private fun sendMessage(b: JsonObject): Reply {
        if (b.s("subject").isBlank() || b.s("message").isBlank()) fail(400, "sendmessage.empty: subject and message are required")
        b.addProperty("postedOn", now())
        contacts.add(b)
        return ok(b)
    }

    private fun history(userId: Int): Reply {
        known(userId.toString())
        return ok(d.history.filter { it.userId == userId }.sortedByDescending { it.postedOn }.mapNotNull { hi ->
            d.files.find { it.id == hi.fileId }?.let { f ->
                mapOf("id" to hi.id, "className" to lesson(f.classId).name, "userName" to name(userId), "classId" to f.classId,
                      "userId" to userId, "fileName" to f.fileName, "fileUrl" to url(f), "fileSize" to f.bytes!!.size,
                      "postedOn" to hi.postedOn)
            }
        })
    }

    private fun rate(b: JsonObject): Reply {
        if (b.i("rateValue") !in 1..5) fail(400, "rating.outOfRange: rateValue must be 1 to 5")
        lesson(b.i("idClass"))
        b.addProperty("id", ++seq)
        if (b.get("rateTime")?.asLong ?: 0L == 0L) b.addProperty("rateTime", now())
        ratings.add(b)
        return ok(b)
    }

    // WeChat app-pay order, signed the WeChat way: MD5 of the sorted fields plus the merchant key, upper case.
    private fun order(b: JsonObject): Reply {
        val u = byId(b.i("userId")) ?: fail(404, "unknown user ${b.s("userId")}")
        val price = b.get("price")?.asDouble ?: 0.0
        if (price <= 0) fail(400, "wechatpay.badPrice")
        val w = d.wechat
        val id = "WX-${++seq}"
        val f = sortedMapOf("appid" to w.s("appId"), "noncestr" to uid(),
            "package" to "Sign=WXPay", "partnerid" to w.s("partnerId"), "prepayid" to "wx" + uid(),
            "timestamp" to (now() / 1000).toString())
        val sign = MessageDigest.getInstance("MD5").digest((f.entries.joinToString("&") { "${it.key}=${it.value}" } + "&key=" + w.s("key"))
            .toByteArray()).joinToString("") { "%02X".format(it) }
        orders[id] = Order(id, u.id, b.s("currency").ifEmpty { "CNY" }, price)
        return ok(mapOf("appId" to f["appid"], "nonceStr" to f["noncestr"], "packageValue" to f["package"], "prepayId" to f["prepayid"],
                        "partnerId" to f["partnerid"], "sign" to sign, "timeStamp" to f["timestamp"], "orderId" to id))
    }

    // The phone's report is recorded only; billing still answers unpaid until markPaid.
    private fun phonePaid(b: JsonObject): Reply {
        val o = orders[b.s("orderId")] ?: fail(404, "unknown order ${b.s("orderId")}")
        payReports.add(b)
        return ok(mapOf("orderId" to o.orderId, "paid" to o.paid))
    }
}
