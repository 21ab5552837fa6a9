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

class User(var id: Int = 0, var email: String = "", var displayName: String = "", var role: String = "",
          var password: String = "", var phone: String = "", var photo: String? = null)
class Lesson(var id: Int = 0, var name: String = "", var teacherId: Int = 0, var taId: Int = 0,
            var studentIds: List<Int> = listOf(), var time: Long = 0)
class Fund(var currency: String = "", var amount: Double = 0.0)
class Payment(var orderIdPrimary: String = "", var amount: Double = 0.0, var currency: String = "",
              var channel: String = "", var paidOn: Long = 0)
class CourseFile(var id: Int = 0, var classId: Int = 0, var userId: Int = 0, var fileName: String = "",
                 var postedOn: Long = 0, var content: String = "") { @Transient var bytes: ByteArray? = null }
class History(var id: Int = 0, var userId: Int = 0, var fileId: Int = 0, var postedOn: Long = 0)
class Message(var classId: Int = 0, var userId: Int = 0, var username: String = "", var postedOn: Long = 0,
              var type: String = "text", var message: String = "")
class Order(val orderId: String, val userId: Int, val currency: String, val price: Double, var paid: Int = 0)
class Seed(var version: JsonObject = JsonObject(), var wechat: JsonObject = JsonObject(),
           var users: MutableList<User> = mutableListOf(), var lessons: List<Lesson> = listOf(),
           var funds: MutableMap<Int, MutableList<Fund>> = mutableMapOf(),
           var payments: MutableMap<Int, MutableList<Payment>> = mutableMapOf(),
           var files: MutableList<CourseFile> = mutableListOf(), var history: List<History> = listOf(),
           var messages: MutableList<Message> = mutableListOf(), var screens: MutableMap<Int, JsonObject> = mutableMapOf())

private class Fail(val code: Int, message: String) : Exception(message)
private class Reply(val code: Int, val body: ByteArray, val type: String)
private const val TEXT = "text/plain; charset=utf-8"
private const val JSON = "application/json; charset=utf-8"

object SchoolBackend {
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val random = SecureRandom()
    private val passwordRule = Regex("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z]).{4,}$")
    private var server: HttpsServer? = null
    private lateinit var data: Seed
    private val codes = HashMap<String, Pair<String, Long>>()
    private val tokens = HashMap<String, Int>()
    private val ratings = mutableListOf<JsonObject>()
    private val orders = LinkedHashMap<String, Order>()
    private val payReports = mutableListOf<JsonObject>()
    private val contacts = mutableListOf<JsonObject>()
    private var sequence = 1000

    @Synchronized fun start() {
        if (server != null) return
        reset()
        val password = "changeit".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        FileInputStream("target/school.p12").use { keyStore.load(it, password) }
        val keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }
        val sslContext = if (Security.getProvider("Conscrypt") != null) SSLContext.getInstance("TLS", "Conscrypt")
                         else SSLContext.getInstance("TLS")
        sslContext.init(keyManagerFactory.keyManagers, null, null)
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(sslContext)
            createContext("/") { handle(it) }
            executor = Executors.newFixedThreadPool(4) { runnable -> Thread(runnable, "school-backend").apply { isDaemon = true } }
            start()
        }
    }

    // Takes the listener down, as a lost network does: the app's requests fail with no answer.
    @Synchronized fun stop() {
        server?.stop(0)
        server = null
    }

    @Synchronized fun reset() {
        data = gson.fromJson(File("stubs/backend/school-data.json").readText(), Seed::class.java)
        data.files.forEach { it.bytes = it.content.toByteArray() }
        listOf(codes, tokens, orders).forEach { it.clear() }
        listOf(ratings, payReports, contacts).forEach { it.clear() }
        sequence = 1000
    }

    // Test-facing accessors.
    @Synchronized fun lastCode(phone: String): String? = codes[phone]?.first
    @Synchronized fun user(email: String): User? = data.users.find { it.email.equals(email, true) }
    @Synchronized fun token(email: String): String = uniqueId().also { tokens[it] = user(email)!!.id }
    @Synchronized fun postedMessages(classId: Int): List<Message> = data.messages.filter { it.classId == classId }
    @Synchronized fun ratings(): List<JsonObject> = ratings.toList()
    @Synchronized fun orders(): List<Order> = orders.values.toList()
    @Synchronized fun payReports(): List<JsonObject> = payReports.toList()
    @Synchronized fun sentContactMessages(): List<JsonObject> = contacts.toList()

    // The one way an order becomes paid: the payment is booked and the user's fund grows.
    @Synchronized fun markPaid(orderId: String): Boolean {
        val order = orders[orderId] ?: return false
        if (order.paid == 1) return true
        order.paid = 1
        data.payments.getOrPut(order.userId) { mutableListOf() }
            .add(Payment(order.orderId, order.price, order.currency, "wechat", now()))
        val funds = data.funds.getOrPut(order.userId) { mutableListOf() }
        (funds.find { it.currency == order.currency } ?: Fund(order.currency).also { funds.add(it) }).amount += order.price
        return true
    }

    private fun now() = System.currentTimeMillis()
    private fun uniqueId() = UUID.randomUUID().toString().replace("-", "")
    private fun handle(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
        val body = exchange.requestBody.readBytes()
        val reply = try {
            synchronized(this) { route("${exchange.requestMethod} $host${exchange.requestURI.path}", exchange.requestHeaders, body) }
        } catch (failure: Fail) {
            Reply(failure.code, failure.message!!.toByteArray(), TEXT)
        } catch (exception: Exception) {
            Reply(400, "bad request: $exception".toByteArray(), TEXT)
        }
        println("[school-backend] ${exchange.requestMethod} $host${exchange.requestURI.path} -> ${reply.code}")
        exchange.responseHeaders.set("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.code, reply.body.size.toLong())
        exchange.responseBody.use { it.write(reply.body) }
    }

    private fun fail(code: Int, message: String): Nothing = throw Fail(code, message)
    private fun ok(value: Any?) = Reply(200, gson.toJson(value).toByteArray(), JSON)
    private fun parse(bytes: ByteArray): JsonObject = JsonParser.parseString(String(bytes, Charsets.UTF_8)).asJsonObject
    private fun JsonObject.text(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
    private fun JsonObject.number(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asDouble?.toInt() ?: 0
    private fun Headers.intHeader(name: String) = getFirst(name)?.trim()?.toIntOrNull() ?: fail(400, "missing header $name")

    private fun byId(id: Int) = data.users.find { it.id == id }
    private fun lesson(id: Int) = data.lessons.find { it.id == id } ?: fail(404, "unknown class $id")
    private fun name(id: Int) = byId(id)?.displayName ?: ""
    private fun url(file: CourseFile) =
        "https://school.example/files/${file.id}/" + URLEncoder.encode(file.fileName, "UTF-8").replace("+", "%20")
    private fun profile(user: User?, auth: String? = null) = user?.let {
        mapOf("id" to it.id, "email" to it.email, "displayName" to it.displayName, "role" to it.role, "photo" to it.photo, "auth" to auth)
    }

    // A call that carries a token must carry a known one; `need` makes the token compulsory.
    private fun caller(headers: Headers, need: Boolean = false): User? {
        val authorization = headers.getFirst("Authorization") ?: return if (need) fail(401, "unauthorized") else null
        return tokens[authorization.removePrefix("Bearer ").trim()]?.let { byId(it) } ?: fail(401, "unauthorized")
    }

    private fun route(key: String, headers: Headers, body: ByteArray): Reply {
        caller(headers)
        val last = key.substringAfterLast('/')
        return when {
            key == "GET app-storage.example/android/version.json" -> ok(data.version)
            key == "GET app-storage.example/android/school-app-release.apk" -> Reply(200, apk(), "application/vnd.android.package-archive")
            key == "POST school-app.example/api/smscode" -> sendCode(parse(body))
            key == "POST school-app.example/api/smscode/verify" -> verifyCode(parse(body))
            key == "POST school-app.example/api/user/register" -> register(parse(body))
            key == "POST school-app.example/api/user/login" -> login(parse(body))
            key == "POST school-app.example/api/user/resetpasswordforgot" -> forgot(parse(body))
            key == "POST school-portal.example/api/user/resetpassword" -> resetPassword(caller(headers, true)!!, parse(body))
            key == "GET lessons.example/api/classes" -> headers.intHeader("userid").let { userId ->
                ok(data.lessons.filter { userId == it.teacherId || userId == it.taId || userId in it.studentIds }.map { lessonJson(it) })
            }
            key == "POST lessons.example/api/askfortry" -> askForTry(caller(headers, true)!!)
            key == "GET school.example/api/classmessages" -> headers.intHeader("idclass").let { classId ->
                lesson(classId)
                ok(data.messages.filter { it.classId == classId }.sortedByDescending { it.postedOn }.map {
                    mapOf("username" to it.username.ifEmpty { name(it.userId) }, "postedOn" to it.postedOn,
                          "message" to mapOf("type" to it.type, "message" to it.message)) })
            }
            key == "POST school.example/api/classmessages" -> postMessage(parse(body))
            key == "GET school.example/api/classscreen" -> headers.intHeader("idclass").let { classId ->
                lesson(classId)
                val screen = data.screens[classId]
                ok(mapOf("classId" to classId, "userId" to (screen?.number("userId") ?: -1),
                         "screenId" to (screen?.number("screenId") ?: -1)))
            }
            key == "GET school.example/api/coursefiles" -> courseFiles(headers.intHeader("idclass"))
            key == "POST school.example/api/coursefiles" -> upload(caller(headers, true)!!, headers, body)
            key.startsWith("GET school.example/files/") -> data.files.find { it.id.toString() == key.split('/')[2] }
                ?.let { Reply(200, it.bytes!!, "application/octet-stream") } ?: fail(404, "no such file")
            key == "POST school.example/api/sendmessage" -> sendMessage(parse(body))
            key.startsWith("GET edu-portal.example/api/userfund/") -> ok(data.funds[known(last)] ?: listOf<Fund>())
            key.startsWith("GET learnhub.example/api/userpay/") -> ok(data.payments[known(last)] ?: listOf<Payment>())
            key == "GET school.example/api/lessonhistory" -> history(headers.intHeader("userid"))
            key == "POST school.example/api/rating" -> rate(parse(body))
            key == "POST payments.example/api/wechatpay/order" -> order(parse(body))
            key.startsWith("GET payments.example/api/wechatpay/") -> orders[last]
                ?.let { ok(mapOf("orderId" to it.orderId, "paid" to it.paid)) } ?: fail(404, "unknown order $last")
            key == "POST school.example/api/wechatpay/phone" -> phonePaid(parse(body))
            else -> fail(404, "not found: $key")
        }
    }

    private fun known(id: String) = id.toIntOrNull()?.takeIf { byId(it) != null } ?: fail(404, "unknown user $id")

    private fun apk(): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use {
            it.putNextEntry(ZipEntry("assets/version.txt"))
            it.write("school-app ${data.version.text("versionName")} (${data.version.number("versionCode")})".toByteArray())
        }
        return out.toByteArray()
    }

    private fun sendCode(body: JsonObject): Reply {
        val phone = body.text("phone").trim()
        if (phone.isEmpty()) fail(400, "sendcode.no_phone")
        codes[phone]?.let { if (now() - it.second < 60_000) fail(429, "sendcode.too_soon") }
        val code = String.format("%06d", random.nextInt(1_000_000))
        codes[phone] = code to now()
        // No SMS is sent: the code is only printed and kept for lastCode, whereas a real SMS step
        // would deliver it to the phone.
        println("[school-backend] sms to $phone: ${body.text("title")} $code")
        return ok(mapOf("phone" to phone, "sent" to true))
    }

    private fun verifyCode(body: JsonObject): Reply {
        val phone = body.text("phone").trim()
        if (codes[phone]?.first != body.text("code").trim()) fail(400, "smscode.wrong")
        return ok(mapOf("phone" to phone, "verified" to true))
    }

    private fun register(body: JsonObject): Reply {
        val email = body.text("email").trim()
        val password = body.text("password")
        if (!email.contains('@')) fail(400, "Please enter a valid email address")
        if (user(email) != null) fail(409, "The email $email is already registered")
        if (password.isEmpty() || password != body.text("retypePassword")) fail(400, "The passwords do not match")
        val role = body.text("role").ifEmpty { "Student" }
        val phone = body.text("phone").trim()
        val user = User(data.users.maxOf { it.id } + 1, email, email.substringBefore('@'), role, password, phone)
        data.users.add(user)
        return ok(profile(user))
    }

    private fun login(body: JsonObject): Reply {
        val user = user(body.text("email").trim())?.takeIf { it.password == body.text("password") } ?: fail(401, "login.failed")
        val token = uniqueId()
        tokens[token] = user.id
        return ok(profile(user, token))
    }

    private fun forgot(body: JsonObject): Reply {
        val user = user(body.text("email").trim())?.takeIf { it.phone.isNotEmpty() && it.phone == body.text("phone").trim() }
            ?: fail(404, "resetPasswordForgot.unknown")
        user.password = "Pw" + String.format("%06d", random.nextInt(1_000_000))
        // The new password is only printed to the console, not sent to the user's phone as the
        // message suggests.
        println("[school-backend] new password for ${user.email} sent to ${user.phone}: ${user.password}")
        return ok(mapOf("email" to user.email, "sent" to true))
    }

    private fun resetPassword(user: User, body: JsonObject): Reply {
        val old = body.text("oldPassword")
        val new = body.text("newPassword")
        val confirm = body.text("confirmPassword")
        val errors = LinkedHashSet<String>()
        for ((field, value) in listOf("Old" to old, "New" to new, "Confirm" to confirm)) when {
            value.isEmpty() -> errors += "resetPassword.notEmpty$field"
            value.length > 20 -> errors += "resetPassword.tooLong$field"
            !passwordRule.matches(value) -> errors += "resetPassword.wrongFormat$field"
        }
        if (old.isNotEmpty() && old != user.password) errors += "resetPassword.notMatch"
        if (new.isNotEmpty() && new == old) errors += "resetPassword.same"
        if (new != confirm) errors += "resetPassword.notMatch"
        if (errors.isNotEmpty()) return Reply(400, gson.toJson(errors).toByteArray(), JSON)
        user.password = new
        return ok(mapOf("email" to user.email, "changed" to true))
    }

    private fun lessonJson(lesson: Lesson) = mapOf("id" to lesson.id, "name" to lesson.name,
        "teacher" to profile(byId(lesson.teacherId)), "ta" to profile(byId(lesson.taId)),
        "students" to lesson.studentIds.mapNotNull { profile(byId(it)) }, "time" to lesson.time)

    private fun askForTry(user: User): Reply {
        if (user.phone.isBlank()) fail(400, "askForTry.noPhone: ${user.email} has no phone number")
        val text = "Hello ${user.displayName}, we will call you on ${user.phone} to book a trial lesson."
        val message = mapOf("id" to ++sequence, "message" to text, "messageTime" to now(), "messageTo" to user.id)
        return ok(message)
    }

    private fun postMessage(body: JsonObject): Reply {
        val inner = body.get("message")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        val message = Message(lesson(body.number("idClass")).id, body.number("idUser"), body.text("username"),
                              body.get("postedOn")?.asLong ?: now(), inner.text("type").ifEmpty { "text" }, inner.text("message"))
        if (message.message.isEmpty()) fail(400, "classmessages.empty")
        data.messages.add(message)
        return ok(message)
    }

    private fun courseFiles(classId: Int): Reply {
        lesson(classId)
        return ok(data.files.filter { it.classId == classId }.groupBy { it.userId }.map { (userId, files) ->
            mapOf("id" to files[0].id, "userId" to userId, "classId" to classId, "userName" to name(userId),
                  "fileModels" to files.map { mapOf("fileName" to it.fileName, "fileUrl" to url(it)) },
                  "postedOn" to files.maxOf { it.postedOn })
        })
    }

    // Minimal multipart/form-data: split on the boundary, keep each part's name, filename and bytes.
    private fun upload(user: User, headers: Headers, body: ByteArray): Reply {
        val boundary = headers.getFirst("Content-Type").orEmpty().substringAfter("boundary=", "").trim('"')
        if (boundary.isEmpty()) fail(400, "coursefiles.notMultipart")
        val parts = String(body, Charsets.ISO_8859_1).split("--$boundary").mapNotNull { part ->
            val headEnd = part.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
            val head = part.substring(0, headEnd)
            val name = Regex("[; ]name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            name to (Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1) to
                    part.substring(headEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        }.toMap()
        val file = parts["file"] ?: fail(400, "coursefiles.noFile")
        val json = parts["json"]?.let { parse(it.second) } ?: JsonObject()
        val fileName = json.text("fileName").ifEmpty { file.first ?: "" }.substringAfterLast('/')
        if (fileName.isEmpty()) fail(400, "coursefiles.noFileName")
        val courseFile = CourseFile(++sequence, lesson(json.number("classId")).id, user.id, fileName, now()).apply { bytes = file.second }
        data.files.add(courseFile)
        return ok(mapOf("id" to courseFile.id, "userId" to user.id, "classId" to courseFile.classId, "userName" to user.displayName,
                        "fileName" to fileName, "fileUrl" to url(courseFile)))
    }

    private fun sendMessage(body: JsonObject): Reply {
        if (body.text("subject").isBlank() || body.text("message").isBlank()) {
            fail(400, "sendmessage.empty: subject and message are required")
        }
        body.addProperty("postedOn", now())
        contacts.add(body)
        return ok(body)
    }

    private fun history(userId: Int): Reply {
        known(userId.toString())
        return ok(data.history.filter { it.userId == userId }.sortedByDescending { it.postedOn }.mapNotNull { entry ->
            data.files.find { it.id == entry.fileId }?.let { file ->
                mapOf("id" to entry.id, "className" to lesson(file.classId).name, "userName" to name(userId), "classId" to file.classId,
                      "userId" to userId, "fileName" to file.fileName, "fileUrl" to url(file), "fileSize" to file.bytes!!.size,
                      "postedOn" to entry.postedOn)
            }
        })
    }

    private fun rate(body: JsonObject): Reply {
        if (body.number("rateValue") !in 1..5) fail(400, "rating.outOfRange: rateValue must be 1 to 5")
        lesson(body.number("idClass"))
        body.addProperty("id", ++sequence)
        if (body.get("rateTime")?.asLong ?: 0L == 0L) body.addProperty("rateTime", now())
        ratings.add(body)
        return ok(body)
    }

    // WeChat app-pay order, signed the WeChat way: MD5 of the sorted fields plus the merchant key, upper case.
    private fun order(body: JsonObject): Reply {
        val user = byId(body.number("userId")) ?: fail(404, "unknown user ${body.text("userId")}")
        val price = body.get("price")?.asDouble ?: 0.0
        if (price <= 0) fail(400, "wechatpay.badPrice")
        val wechat = data.wechat
        val id = "WX-${++sequence}"
        val fields = sortedMapOf("appid" to wechat.text("appId"), "noncestr" to uniqueId(),
            "package" to "Sign=WXPay", "partnerid" to wechat.text("partnerId"), "prepayid" to "wx" + uniqueId(),
            "timestamp" to (now() / 1000).toString())
        val sign = MessageDigest.getInstance("MD5")
            .digest((fields.entries.joinToString("&") { "${it.key}=${it.value}" } + "&key=" + wechat.text("key")).toByteArray())
            .joinToString("") { "%02X".format(it) }
        orders[id] = Order(id, user.id, body.text("currency").ifEmpty { "CNY" }, price)
        return ok(mapOf("appId" to fields["appid"], "nonceStr" to fields["noncestr"], "packageValue" to fields["package"],
                        "prepayId" to fields["prepayid"], "partnerId" to fields["partnerid"], "sign" to sign,
                        "timeStamp" to fields["timestamp"], "orderId" to id))
    }

    // The phone's report is recorded only; billing still answers unpaid until markPaid.
    private fun phonePaid(body: JsonObject): Reply {
        val order = orders[body.text("orderId")] ?: fail(404, "unknown order ${body.text("orderId")}")
        payReports.add(body)
        return ok(mapOf("orderId" to order.orderId, "paid" to order.paid))
    }
}
