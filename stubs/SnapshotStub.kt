// Stand-in for the snapshot host that ZitareRepository reads (index-min.json, axes.json and the
// *-detail.json files). Every file is derived from SampleCorpus at start, in the shapes of the app's data classes.
package stubs

import ev.mana.core.net.manaJson
import ev.mana.zitare.android.data.AuthorDetail
import ev.mana.zitare.android.data.AuthorDetailBulk
import ev.mana.zitare.android.data.AxesPayload
import ev.mana.zitare.android.data.CollectionDetail
import ev.mana.zitare.android.data.CollectionDetailBulk
import ev.mana.zitare.android.data.EpochAxis
import ev.mana.zitare.android.data.EpochDetail
import ev.mana.zitare.android.data.EpochDetailBulk
import ev.mana.zitare.android.data.PlaceAxis
import ev.mana.zitare.android.data.PlaceDetail
import ev.mana.zitare.android.data.PlaceDetailBulk
import ev.mana.zitare.android.data.Quote
import ev.mana.zitare.android.data.QuoteAuthorRef
import ev.mana.zitare.android.data.QuoteDetail
import ev.mana.zitare.android.data.QuoteDetailBulk
import ev.mana.zitare.android.data.QuoteListPayload
import ev.mana.zitare.android.data.RoleDetail
import ev.mana.zitare.android.data.RoleDetailBulk
import ev.mana.zitare.android.data.SlugName
import ev.mana.zitare.android.data.SlugNameRelation
import ev.mana.zitare.android.data.ThemeAxis
import ev.mana.zitare.android.data.ThemeDetail
import ev.mana.zitare.android.data.ThemeDetailBulk
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import java.time.Instant
import kotlinx.serialization.KSerializer

private object Snapshot {
    val c = SampleCorpus
    val generatedAt = Instant.now().toString()
    val authors = c.authors.associateBy { it.slug }
    val places = c.places.associateBy { it.slug }
    val epochNames = c.epochs.map { Entity(it.slug, it.name) }

    fun bucket(text: String) = when { text.length < 60 -> "short"; text.length < 140 -> "medium"; else -> "long" }
    fun slugName(all: List<Entity>, slugs: List<String>) = all.filter { it.slug in slugs }.map { SlugName(it.slug, it.name) }
    fun sn(e: Entity?) = e?.let { SlugName(it.slug, it.name) }
    fun sn(p: Place?) = p?.let { SlugName(it.slug, it.name) }

    /** An author's places with every enclosing place, so "deutschland" finds Weimar's quotes. */
    fun regions(a: Author): List<String> =
        a.places.keys.flatMap { generateSequence(places[it]) { p -> p.parent?.let(places::get) }.map { it.slug } }.distinct()

    val index = c.quotes.map { q ->
        val a = authors.getValue(q.author)
        Quote(q.slug, q.text, a.slug, a.name, q.language, bucket(q.text), q.form, q.themes, regions(a), a.epochs, a.roles, q.tags)
    }

    fun quotesWhere(pick: (Quote) -> Boolean) = index.filter(pick).map { it.slug }

    val files: Map<String, String> = mapOf(
        "index-min.json" to json(QuoteListPayload.serializer(), QuoteListPayload(generatedAt, index.size, index)),
        "axes.json" to json(AxesPayload.serializer(), AxesPayload(
            generatedAt,
            c.places.map { PlaceAxis(it.slug, it.name, it.kind, it.parent) },
            c.epochs.map { EpochAxis(it.slug, it.name, it.from, it.to) },
            c.themes.map { ThemeAxis(it.slug, it.name, it.parent) },
            c.roles.map { SlugName(it.slug, it.name) },
            c.tags.map { SlugName(it.slug, it.name) },
            index.mapNotNull { it.language }.distinct(),
            index.mapNotNull { it.form }.distinct(),
            listOf("short", "medium", "long").filter { b -> index.any { it.lengthBucket == b } },
        )),
        "quotes-detail.json" to json(QuoteDetailBulk.serializer(), QuoteDetailBulk(c.quotes.map { q ->
            val a = authors.getValue(q.author)
            QuoteDetail(
                q.slug, q.text, q.language, "public-domain", "hoch", bucket(q.text), q.form,
                context = q.context, contextKind = q.context?.let { "historical" },
                author = QuoteAuthorRef(a.slug, a.name, a.nameNative, authorPlaces(a), slugName(epochNames, a.epochs), slugName(c.roles, a.roles)),
                source = q.source, tags = slugName(c.tags, q.tags), themes = slugName(c.themes, q.themes), translations = q.translations,
            )
        })),
        "authors-detail.json" to json(AuthorDetailBulk.serializer(), AuthorDetailBulk(c.authors.map { a ->
            val quotes = quotesWhere { it.authorSlug == a.slug }
            AuthorDetail(
                a.slug, a.name, a.nameNative, a.born, a.died, a.description, a.wikidata, a.language, quotes.size, quotes,
                authorPlaces(a), slugName(epochNames, a.epochs), slugName(c.roles, a.roles),
            )
        })),
        "themes-detail.json" to json(ThemeDetailBulk.serializer(), ThemeDetailBulk(c.themes.map { t ->
            ThemeDetail(t.slug, t.name, t.description, sn(c.themes.find { it.slug == t.parent }),
                c.themes.filter { it.parent == t.slug }.map { SlugName(it.slug, it.name) }, quotesWhere { t.slug in it.themeSlugs })
        })),
        "places-detail.json" to json(PlaceDetailBulk.serializer(), PlaceDetailBulk(c.places.map { p ->
            PlaceDetail(p.slug, p.name, p.nameNative, p.countryCode, p.kind, sn(p.parent?.let(places::get)),
                c.places.filter { it.parent == p.slug }.map { SlugName(it.slug, it.name) }, quotes = quotesWhere { p.slug in it.regionSlugs })
        })),
        "epochs-detail.json" to json(EpochDetailBulk.serializer(), EpochDetailBulk(c.epochs.map { e ->
            EpochDetail(e.slug, e.name, e.description, e.from, e.to, quotesWhere { e.slug in it.epochSlugs })
        })),
        "roles-detail.json" to json(RoleDetailBulk.serializer(), RoleDetailBulk(c.roles.map { r ->
            RoleDetail(r.slug, r.name, r.description, quotesWhere { r.slug in it.roleSlugs })
        })),
        "collections-detail.json" to json(CollectionDetailBulk.serializer(), CollectionDetailBulk(c.collections.map { (e, quotes) ->
            CollectionDetail(e.slug, e.name, e.description, "curated", quotes)
        })),
    )

    fun authorPlaces(a: Author) = a.places.map { (slug, relation) -> SlugNameRelation(slug, places.getValue(slug).name, relation) }

    fun <T> json(serializer: KSerializer<T>, value: T) = manaJson.encodeToString(serializer, value)
}

fun Route.snapshotStub() {
    get("/{file}") {
        val body = Snapshot.files[call.parameters["file"]]
        if (body == null) call.respondText("no such snapshot file", status = HttpStatusCode.NotFound)
        else call.respondText(body, ContentType.Application.Json)
    }
}
