// Stand-in for the account/auth service that AuthClient, ThemePassClient, ManaAvatarImageStore, FeedbackClient
// and the sync library's VaultClient/ScopeVaultClient call: email/password sign-in for one stand-in account,
// token refresh and logout, the avatar, the tried-apps settings, the encryption vault with per-scope keys, feedback.
package stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO
import ev.mana.core.net.manaJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

object AuthStub {
    /** The stand-in account. */
    const val EMAIL = "leser@example.org"
    const val PASSWORD = "lesen-bildet"
    const val USER_ID = "user-leser"
    val emails = mapOf(USER_ID to EMAIL)
    private val passwords = mapOf(EMAIL to (PASSWORD to USER_ID))

    /** refresh token -> (user id, access token issued with it). */
    private val refreshTokens = ConcurrentHashMap<String, Pair<String, String>>()
    val triedApps = ConcurrentHashMap<String, MutableSet<String>>()
    private val masterKeys = ConcurrentHashMap<String, ByteArray>()
    private class ScopeKey(val key: ByteArray?, val shredAt: Instant?)
    private val scopeKeys = ConcurrentHashMap<String, ScopeKey>()
    /** Feedback received: (user id or null, the request body). */
    val feedback = CopyOnWriteArrayList<Pair<String?, JsonObject>>()

    private val random = SecureRandom()
    private fun key32() = ByteArray(32).also(random::nextBytes)
    private fun b64(bytes: ByteArray) = Base64.getEncoder().encodeToString(bytes)

    private fun issue(userId: String) = buildJsonObject {
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        StubServer.users[access] = userId
        refreshTokens[refresh] = userId to access
        put("accessToken", access)
        put("refreshToken", refresh)
        put("expiresIn", 900)
        put("userId", userId)
        put("email", emails.getValue(userId))
    }

    /** Ends a session: its refresh token and the access token issued with it stop working. */
    private fun revoke(refresh: String?) = refresh?.let(refreshTokens::remove)?.also { StubServer.users.remove(it.second) }

    fun Route.routes() {
        route("/api/v1/auth") {
            post("/login") {
                val body = call.receive<JsonObject>()
                val account = passwords[body.str("email")]
                if (account == null || account.first != body.str("password")) {
                    call.respond(HttpStatusCode.Unauthorized, buildJsonObject { put("error", "E-Mail oder Passwort falsch") })
                } else call.respond(issue(account.second))
            }
            post("/refresh") {
                val session = revoke(call.receive<JsonObject>().str("refreshToken"))
                if (session == null) call.respond(HttpStatusCode.Unauthorized, buildJsonObject { put("error", "Sitzung abgelaufen") })
                else call.respond(issue(session.first))
            }
            post("/logout") {
                revoke(call.receive<JsonObject>().str("refreshToken"))
                call.respond(HttpStatusCode.NoContent)
            }
        }
        get("/api/v1/me/avatar") {
            val user = call.userOr401() ?: return@get
            // A plain square in a colour taken from the user id.
            val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
            val g = image.createGraphics().apply { color = java.awt.Color(user.hashCode() and 0xFFFFFF); fillRect(0, 0, 64, 64) }
            g.dispose()
            val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
            call.respondBytes(png, ContentType.Image.PNG)
        }
        route("/api/v1/settings") {
            suspend fun ApplicationCall.settings(user: String) = respond(buildJsonObject {
                put("triedApps", buildJsonArray { triedApps[user].orEmpty().sorted().forEach { add(JsonPrimitive(it)) } })
            })
            get {
                call.settings(call.userOr401() ?: return@get)
            }
            post("/visited/{app}") {
                val user = call.userOr401() ?: return@post
                triedApps.getOrPut(user) { ConcurrentHashMap.newKeySet() } += call.parameters["app"]!!
                call.settings(user)
            }
        }
        route("/api/v1/me/encryption-vault") {
            suspend fun ApplicationCall.masterKey(key: ByteArray) = respond(buildJsonObject {
                put("masterKey", b64(key))
                put("formatVersion", 1)
            })
            get("/key") {
                val user = call.userOr401() ?: return@get
                val key = masterKeys[user]
                if (key == null) call.respond(HttpStatusCode.NotFound, buildJsonObject { put("error", "vault not initialized") })
                else call.masterKey(key)
            }
            post("/init") {
                val user = call.userOr401() ?: return@post
                call.masterKey(masterKeys.computeIfAbsent(user) { key32() })
            }
            route("/scopes/{appId}/{scopeId}/key") {
                suspend fun ApplicationCall.scope(mint: Boolean) {
                    val user = userOr401() ?: return
                    val id = "$user/${parameters["appId"]}/${parameters["scopeId"]}"
                    val entry = if (mint) scopeKeys.computeIfAbsent(id) { ScopeKey(key32(), null) } else scopeKeys[id]
                    when {
                        entry?.shredAt != null && !entry.shredAt.isAfter(Instant.now()) ->
                            respond(HttpStatusCode.Gone, buildJsonObject { put("error", "scope shredded") })
                        entry?.key == null -> respond(HttpStatusCode.NotFound, buildJsonObject { put("error", "no scope key") })
                        else -> respond(buildJsonObject { put("subKey", b64(entry.key)) })
                    }
                }
                get { call.scope(mint = false) }
                post { call.scope(mint = true) }
                delete {
                    val user = call.userOr401() ?: return@delete
                    val id = "$user/${call.parameters["appId"]}/${call.parameters["scopeId"]}"
                    val text = call.receiveText()
                    val after = if (text.isBlank()) null else (manaJson.parseToJsonElement(text) as JsonObject).str("shredAfter")
                    scopeKeys[id] = ScopeKey(scopeKeys[id]?.key, after?.let(Instant::parse) ?: Instant.now())
                    call.respond(HttpStatusCode.NoContent)
                }
            }
        }
        post("/api/v1/feedback") {
            val body = call.receive<JsonObject>()
            if (body.str("message").isNullOrBlank() || body.str("appId").isNullOrBlank()) {
                call.respond(HttpStatusCode.BadRequest, buildJsonObject { put("error", "message and appId required") })
                return@post
            }
            feedback += call.bearerUser() to body
            call.respond(HttpStatusCode.Created, buildJsonObject { put("id", feedback.size) })
        }
    }
}

fun Route.authStub() = with(AuthStub) { routes() }

internal fun JsonObject.str(key: String): String? = this[key]?.jsonPrimitive?.contentOrNull

/** The caller's user id, or null after answering 401. */
suspend fun ApplicationCall.userOr401(): String? =
    bearerUser() ?: null.also { respond(HttpStatusCode.Unauthorized, buildJsonObject { put("error", "not signed in") }) }
