/*
 * Stand-in for the verification backend that the SDK talks to (the real one can't be had here).
 * A small HTTP server on 127.0.0.1 serving only the calls the SDK's Retrofit services make. It
 * starts from a seed data file (seed.json: the flow configs, one applicant and its required
 * documents, the questionnaire, the client integration settings) and keeps what it is sent:
 * questionnaire answers, uploaded and deleted images, verification codes and checks, the selfie,
 * service log entries and each document's state. A wrong access token gets 401.
 * Admin calls (no token): GET admin/state shows everything kept; POST admin/review
 * {"type", "answer": "Green"|"Red", "moderationComment"} reviews a document.
 *
 * Run: mvn -q test-compile exec:java -Dstub.port=8080
 */
package stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom

class BackendStub(seed: JsonObject) {

    private val gson = Gson()
    private val random = SecureRandom()
    private val accessToken = seed["accessToken"].asString
    private val flows = seed.getAsJsonObject("flows")
    private val questionnaire = seed.getAsJsonObject("questionnaire")
    private val settings = seed.getAsJsonObject("clientIntegrationSettings")
    private val verificationRules = seed.getAsJsonObject("verification")

    /** Everything the stand-in keeps; GET admin/state returns it. */
    val state = JsonObject().apply {
        add("applicant", seed["applicant"].deepCopy())
        add("answers", null)
        add("images", JsonObject())
        add("deletedImages", JsonArray())
        add("verifications", JsonObject())
        add("selfie", null)
        add("logs", JsonArray())
    }
    private var nextId = 1

    private val applicant get() = state.getAsJsonObject("applicant")
    private val documents get() = applicant.getAsJsonArray("documents").map { it.asJsonObject }

    fun start(port: Int): HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/") { exchange -> exchange.use { handle(it) } }
        start()
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/').split('/')
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body = exchange.requestBody.readBytes()
        val json by lazy { JsonParser.parseString(String(body)).asJsonObject }
        val route = "${exchange.requestMethod} ${path.first()}/${path.getOrNull(1).orEmpty()}"
        val (status, answer) = synchronized(this) {
            when {
                path.first() == "admin" -> admin(route) { json }
                exchange.requestHeaders.getFirst("X-Access-Token") != accessToken -> 401 to error("Unauthorized")
                else -> resource(route, path, query, body) { json }
            }
        }
        val bytes = gson.toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun resource(route: String, path: List<String>, query: Map<String, String>, body: ByteArray, json: () -> JsonObject): Pair<Int, JsonElement> {
        val id = path.getOrNull(2)
        return when (route) {
            "GET resources/flows" -> flows[id]?.let { 200 to it } ?: (404 to error("No flow $id"))
            "GET resources/applicants" -> if (id == applicant["id"].asString) 200 to applicant else 404 to error("No applicant $id")
            "GET resources/clientIntegrationSettings" -> 200 to settings
            "POST resources/verifications" -> if (path.getOrNull(3) == "check") checkCode(id, json()["code"].asString) else requestCode(json())
            "GET resources/questionnaire" -> 200 to JsonObject().apply {
                add("questionnaire", questionnaire)
                add("answers", state["answers"].takeUnless { it.isJsonNull } ?: gson.toJsonTree(mapOf("id" to applicant["id"].asString, "questionnaires" to emptyList<Any>())))
            }
            "POST resources/questionnaire" -> {
                state.add("answers", json())
                submitted("QUESTIONNAIRE")
                200 to questionnaire
            }
            "POST resources/images" -> {
                val image = JsonObject().apply {
                    addProperty("imageId", "img-${nextId++}")
                    addProperty("docType", query["docType"])
                    addProperty("idDocType", query["idDocType"])
                    addProperty("country", query["country"])
                    addProperty("size", body.size)
                }
                state.getAsJsonObject("images").add(image["imageId"].asString, image)
                200 to image
            }
            "DELETE resources/images" -> if (state.getAsJsonObject("images").remove(id) != null) {
                state.getAsJsonArray("deletedImages").add(id)
                200 to ok()
            } else 404 to error("No image $id")
            "POST resources/selfie" -> if (documents.any { it["type"].asString == "SELFIE" && it.getAsJsonObject("review")?.get("answer")?.asString == "Green" }) {
                409 to error("The selfie is already approved")
            } else {
                val selfie = JsonObject().apply {
                    addProperty("imageId", "img-${nextId++}")
                    addProperty("idDocSetType", query["idDocSetType"])
                    addProperty("size", body.size)
                }
                state.add("selfie", selfie)
                submitted("SELFIE")
                200 to selfie
            }
            "POST resources/serviceLogger" -> {
                state.getAsJsonArray("logs").add(json().apply { addProperty("type", id) })
                200 to ok()
            }
            else -> 404 to error("No route $route")
        }
    }

    /** Makes a code of the configured length for the identifier and "sends" it: it is printed. */
    private fun requestCode(request: JsonObject): Pair<Int, JsonElement> {
        val length = verificationRules["codeLength"].asInt
        val verification = JsonObject().apply {
            addProperty("id", "ver-${nextId++}")
            addProperty("status", "CREATED")
            addProperty("identifierType", request["identifierType"].asString)
            addProperty("identifier", request["identifier"].asString)
            addProperty("timeToResendInSec", verificationRules["timeToResendInSec"].asLong)
            addProperty("verificationCodeLength", length)
        }
        val code = (1..length).joinToString("") { random.nextInt(10).toString() }
        state.getAsJsonObject("verifications").add(verification["id"].asString, verification.deepCopy().apply {
            addProperty("code", code)
            addProperty("wrongTries", 0)
        })
        println("Backend stand-in: verification code for ${verification["identifier"].asString} is $code")
        return 200 to verification
    }

    /** RETRY on a wrong code, REJECTED after too many, VERIFIED on the right one. */
    private fun checkCode(id: String?, code: String): Pair<Int, JsonElement> {
        val kept = state.getAsJsonObject("verifications")[id]?.asJsonObject ?: return 404 to error("No verification $id")
        val right = kept["code"].asString == code
        val wrongTries = kept["wrongTries"].asInt + if (right) 0 else 1
        kept.addProperty("wrongTries", wrongTries)
        kept.addProperty("status", when {
            right -> "VERIFIED"
            wrongTries >= verificationRules["maxWrongTries"].asInt -> "REJECTED"
            else -> "RETRY"
        })
        if (kept["status"].asString != "RETRY") submitted("${kept["identifierType"].asString.uppercase()}_VERIFICATION")
        return 200 to kept.deepCopy().apply { remove("code"); remove("wrongTries") }
    }

    /** The document is sent; once all are, all wait for review. */
    private fun submitted(type: String) {
        documents.filter { it["type"].asString == type }.forEach {
            it.addProperty("isSubmitted", true)
            it.remove("review")
        }
        if (documents.all { it["isSubmitted"]?.asBoolean == true }) {
            documents.filter { !it.has("review") }.forEach { it.addProperty("isReviewing", true) }
        }
    }

    private fun admin(route: String, json: () -> JsonObject): Pair<Int, JsonElement> = when (route) {
        "GET admin/state" -> 200 to state
        "POST admin/review" -> {
            val review = json()
            documents.filter { it["type"].asString == review["type"].asString }.forEach {
                it.addProperty("isReviewing", false)
                it.add("review", JsonObject().apply {
                    add("answer", review["answer"])
                    add("moderationComment", review["moderationComment"])
                })
            }
            200 to ok()
        }
        else -> 404 to error("No route $route")
    }

    private fun ok() = JsonObject().apply { addProperty("ok", true) }

    private fun error(description: String) = JsonObject().apply { addProperty("description", description) }

    companion object {
        fun fromSeed(file: File) = BackendStub(JsonParser.parseString(file.readText()).asJsonObject)
    }
}

/** Arguments: the port (0 for any free one) and the seed data file. */
fun main(args: Array<String>) {
    val server = BackendStub.fromSeed(File(args.getOrElse(1) { "stubs/backend/seed.json" }))
        .start(args.getOrElse(0) { "8080" }.toInt())
    println("Backend stand-in listening on http://127.0.0.1:${server.address.port}/")
}
