/*
 * Fetches JSON snapshot files from a base URL, decodes each with the serializer it is paired with,
 * and keeps the decoded result in an in-memory map keyed by path so later calls reuse it. Every
 * quote feed query (daily pick, search, filters, slug lookups) works on the single decoded quote
 * list. Detail lookups load one bulk file per entity type and scan it by slug. The mutex guards
 * only the map, while the network fetch and decoding run outside the lock.
 */
package ev.mana.zitare.android.data

import ev.mana.core.net.manaHttpClient
import ev.mana.core.net.manaJson
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.isSuccess
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.todayIn
import kotlinx.serialization.KSerializer

/** Memoizes the read-only snapshot's deserialized sections. */
class ZitareRepository(
    private val baseUrl: String = System.getProperty("zitare.snapshotUrl", "https://snapshot.example"),
    private val http: HttpClient = manaHttpClient(OkHttp.create()),
) {
    /**
     * HashMap is not thread-safe, and suspended calls may resume on different threads, so every
     * map read and write goes through this lock.
     */
    private val cacheLock = Mutex()
    /**
     * Values are stored untyped; the unchecked cast in load holds because each path here is always
     * loaded with the same serializer.
     */
    private val cache = HashMap<String, Any?>()

    private suspend fun <T> load(path: String, serializer: KSerializer<T>): T {
        // A cached entry returns at once, without any network call.
        cacheLock.withLock { @Suppress("UNCHECKED_CAST") (cache[path] as T?) }?.let { return it }
        val response = http.get("$baseUrl/$path") {
            header(HttpHeaders.Accept, "application/json")
        }
        // A non-success status throws with the status code and the first 120 characters of the
        // body; nothing is cached, so the next call retries the fetch.
        if (!response.status.isSuccess()) {
            throw RuntimeException(
                "Snapshot HTTP ${response.status.value} für $path: ${response.bodyAsText().take(120)}"
            )
        }
        // A decoding failure also propagates before caching, leaving the path uncached.
        val decoded = manaJson.decodeFromString(serializer, response.bodyAsText())
        // The decoded value is stored only after a successful fetch and decode.
        cacheLock.withLock { cache[path] = decoded }
        return decoded
    }

    suspend fun quotes(): List<Quote> = load("index-min.json", QuoteListPayload.serializer()).quotes

    /** Deterministic daily pick over the full feed. */
    suspend fun daily(): Quote? {
        val quotes = quotes()
        // Counts days since the epoch in the device's time zone, so the pick changes at local
        // midnight and stays fixed for the rest of that day while the list is unchanged.
        val days = Clock.System.todayIn(TimeZone.currentSystemDefault()).toEpochDays()
        // Returns null when the selector yields no slug.
        val slug = DailyQuoteSelector.slug(days.toLong(), quotes.map { it.slug }) ?: return null
        return quotes.firstOrNull { it.slug == slug }
    }

    suspend fun bySlug(slug: String): Quote? = quotes().firstOrNull { it.slug == slug }

    suspend fun search(query: String): List<Quote> = SearchService.search(query, quotes())

    /**
     * An empty filter returns the full list without checking each quote.
     */
    suspend fun filtered(filter: FilterState): List<Quote> =
        if (filter.isEmpty) quotes() else quotes().filter(filter::matches)

    suspend fun axes(): AxesPayload = load("axes.json", AxesPayload.serializer())

    // Detail lookups: load one bulk-detail snapshot per entity type and select by slug.
    // Each call re-reads the memoized load (cheap after the first).
    suspend fun quoteDetail(slug: String): QuoteDetail? =
        load("quotes-detail.json", QuoteDetailBulk.serializer()).quotes.firstOrNull { it.slug == slug }

    suspend fun author(slug: String): AuthorDetail? =
        load("authors-detail.json", AuthorDetailBulk.serializer()).authors.firstOrNull { it.slug == slug }

    suspend fun theme(slug: String): ThemeDetail? =
        load("themes-detail.json", ThemeDetailBulk.serializer()).themes.firstOrNull { it.slug == slug }

    suspend fun place(slug: String): PlaceDetail? =
        load("places-detail.json", PlaceDetailBulk.serializer()).places.firstOrNull { it.slug == slug }

    suspend fun epoch(slug: String): EpochDetail? =
        load("epochs-detail.json", EpochDetailBulk.serializer()).epochs.firstOrNull { it.slug == slug }

    suspend fun role(slug: String): RoleDetail? =
        load("roles-detail.json", RoleDetailBulk.serializer()).roles.firstOrNull { it.slug == slug }

    // Collections: load the collections snapshot once.
    suspend fun collections(): List<CollectionDetail> =
        load("collections-detail.json", CollectionDetailBulk.serializer()).collections

    /**
     * Scans the memoized collections list, so repeated lookups fetch nothing new.
     */
    suspend fun collection(slug: String): CollectionDetail? = collections().firstOrNull { it.slug == slug }

    // Feed filters (in-repo, no extra snapshot)

    suspend fun quotesByTheme(slug: String): List<Quote> = quotes().filter { it.themeSlugs.contains(slug) }

    suspend fun quotesByRegion(slug: String): List<Quote> = quotes().filter { it.regionSlugs.contains(slug) }

    suspend fun quotesByEpoch(slug: String): List<Quote> = quotes().filter { it.epochSlugs.contains(slug) }

    suspend fun quotesByRole(slug: String): List<Quote> = quotes().filter { it.roleSlugs.contains(slug) }

    suspend fun quotesByTag(slug: String): List<Quote> = quotes().filter { it.tagSlugs.contains(slug) }

    suspend fun quotesByLanguage(code: String): List<Quote> = quotes().filter { it.language == code }

    suspend fun quotesByAuthor(slug: String): List<Quote> = quotes().filter { it.authorSlug == slug }

    /** Resolve a list of quote slugs to Quotes, preserving the order of the slugs. */
    suspend fun quotesForSlugs(slugs: List<String>): List<Quote> {
        // associateBy keeps the last quote for a duplicated slug. Requested slugs that are missing
        // are dropped. For example, slugs [b, x, a] against quotes a and b give [b, a].
        val byId = quotes().associateBy { it.slug }
        return slugs.mapNotNull { byId[it] }
    }
}
