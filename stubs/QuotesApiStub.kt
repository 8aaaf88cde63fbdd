// Stand-in for the quotes API that ZitareApi calls: POST /api/v1/quotes stores a submitted draft for the
// signed-in caller, GET /api/v1/me/ answers the profile with contribution counts, GET /api/v1/me/contributions
// pages the caller's submissions (newest first).
package stubs

import ev.mana.zitare.android.data.ContributionStats
import ev.mana.zitare.android.data.MyContribution
import ev.mana.zitare.android.data.MyContributionAuthor
import ev.mana.zitare.android.data.MyContributionQuote
import ev.mana.zitare.android.data.MyContributionsPage
import ev.mana.zitare.android.data.MyProfile
import ev.mana.zitare.android.data.QuoteDraft
import ev.mana.zitare.android.data.SubmittedQuote
import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import java.text.Normalizer
import java.time.Instant
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

object QuotesApiStub {
    class Submission(val userId: String, val slug: String, val draft: QuoteDraft, val createdAt: String, val status: String = "draft")
    val submissions = CopyOnWriteArrayList<Submission>()

    /** First words of the text as a slug, numbered when taken. */
    fun newSlug(text: String): String {
        val base = Normalizer.normalize(text.lowercase().replace("ß", "ss"), Normalizer.Form.NFD).replace(Regex("\\p{M}"), "")
            .split(Regex("[^a-z0-9]+")).filter { it.isNotEmpty() }.take(5).joinToString("-").ifEmpty { "zitat" }
        val taken = submissions.map { it.slug } + SampleCorpus.quotes.map { it.slug }
        return generateSequence(1) { it + 1 }.map { if (it == 1) base else "$base-$it" }.first { it !in taken }
    }
}

fun Route.quotesApiStub() {
    post("/api/v1/quotes") {
        val user = call.userOr401() ?: return@post
        val draft = call.receive<QuoteDraft>()
        val error = when {
            draft.text.trim().length !in 10..1000 -> "text must be 10..1000 characters"
            draft.authorName.isNullOrBlank() && draft.authorSlug.isNullOrBlank() -> "author required"
            !draft.acceptedTos -> "terms not accepted"
            else -> null
        }
        if (error != null) return@post call.respond(HttpStatusCode.UnprocessableEntity, buildJsonObject { put("error", error) })
        val stored = synchronized(QuotesApiStub) {
            QuotesApiStub.Submission(user, QuotesApiStub.newSlug(draft.text), draft, Instant.now().toString())
                .also { QuotesApiStub.submissions += it }
        }
        call.respond(HttpStatusCode.Created, SubmittedQuote(stored.slug, stored.status))
    }
    get("/api/v1/me/") {
        val user = call.userOr401() ?: return@get
        val mine = QuotesApiStub.submissions.filter { it.userId == user }
        call.respond(MyProfile(user, AuthStub.emails[user], "free", ContributionStats(mine.size, mapOf("submit" to mine.size).filterValues { it > 0 })))
    }
    get("/api/v1/me/contributions") {
        val user = call.userOr401() ?: return@get
        val limit = call.parameters["limit"]?.toIntOrNull() ?: 30
        val offset = call.parameters["offset"]?.toIntOrNull() ?: 0
        val mine = QuotesApiStub.submissions.filter { it.userId == user }.reversed()
        val page = mine.drop(offset).take(limit).map {
            MyContribution("submit", it.createdAt, MyContributionQuote(it.slug, it.draft.text, it.status, MyContributionAuthor(it.draft.authorSlug, it.draft.authorName)))
        }
        call.respond(MyContributionsPage(limit, offset, offset + page.size < mine.size, page))
    }
}
