/*
 * Compose screens for reading quotes: a swipeable pager over all quotes, a quote detail view and
 * an author detail view, plus helpers that turn raw values into German labels. Each screen reads
 * from container().repo inside a LaunchedEffect and stores the results in remembered state. It
 * then picks a loading, error, not-found or content branch from those flags. Navigation leaves
 * every screen through onOpen with route strings such as "quote/<slug>", "author/<slug>",
 * "theme/<slug>" and "tag/<slug>". QuoteDetailScreen tries the rich detail first and falls back to
 * the plain quote, while RichQuoteBody separately loads the author's bio and other quotes.
 */
package ev.mana.zitare.android.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ev.mana.zitare.android.data.AuthorDetail
import ev.mana.zitare.android.data.Quote
import ev.mana.zitare.android.data.QuoteDetail
import ev.mana.zitare.android.ui.components.Chip
import ev.mana.zitare.android.ui.components.ChipFlow
import ev.mana.zitare.android.ui.components.CompactQuoteRow
import ev.mana.zitare.android.ui.components.EntityHeader
import ev.mana.zitare.android.ui.components.ErrorText
import ev.mana.zitare.android.ui.components.LoadingText
import ev.mana.zitare.android.ui.components.SectionLabel
import ev.mana.zitare.android.ui.components.quoteStyle
import ev.mana.zitare.android.ui.components.reflow
import ev.mana.zitare.android.ui.theme.SerifFamily

/** Alle Zitate als Swipe-Pager, Start beim Zitat des Tages. Zitattext in Serif. */
@Composable
fun HeuteScreen(onOpen: (String) -> Unit) {
    // The container is resolved during composition so the effect below can reach its repo.
    val container = container()
    var quotes by remember { mutableStateOf<List<Quote>>(emptyList()) }
    var startIndex by remember { mutableIntStateOf(0) }
    var error by remember { mutableStateOf<String?>(null) }
    var loaded by remember { mutableStateOf(false) }
    // Keyed on Unit, so the load runs once while the screen stays in composition; loaded is set on
    // both success and failure, so a failed load never leaves the loading text on screen.
    LaunchedEffect(Unit) {
        runCatching {
            val all = container.repo.quotes()
            // If there is no daily quote, or its slug is not in the list, indexOfFirst gives -1
            // and coerceAtLeast(0) turns that into the first page.
            val slug = container.repo.daily()?.slug
            val start = all.indexOfFirst { it.slug == slug }.coerceAtLeast(0)
            // Returning a Pair lets onSuccess assign the list and the start page together.
            all to start
        }.onSuccess { (list, start) ->
            quotes = list; startIndex = start; loaded = true
        }.onFailure { error = it.message; loaded = true }
    }

    when {
        // Error is checked before loaded because a failure also sets loaded; error!! is needed
        // because a delegated var does not smart-cast.
        error != null -> Column(Modifier.fillMaxSize().padding(24.dp)) { ErrorText(error!!) }
        !loaded -> Column(Modifier.fillMaxSize().padding(24.dp)) { LoadingText() }
        // An empty result after a successful load shows a message instead of a pager with zero
        // pages.
        quotes.isEmpty() -> Column(Modifier.fillMaxSize().padding(24.dp)) {
            Text("Kein Zitat verfügbar.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        else -> { val pagerState = rememberPagerState(initialPage = startIndex) { quotes.size }
        // The pager state is created only in this non-empty branch, so startIndex (between 0 and
        // size-1) is always a valid initial page.
        Column(Modifier.fillMaxSize()) {
            Text(
                "Zitare", Modifier.fillMaxWidth().padding(top = 16.dp, bottom = 4.dp),
                color = MaterialTheme.colorScheme.primary,
                fontFamily = SerifFamily,
                style = MaterialTheme.typography.titleMedium,
                textAlign = TextAlign.Center,
            )

            // weight(1f) lets the pager take all the height left below the title.
            HorizontalPager(state = pagerState, modifier = Modifier.weight(1f).fillMaxWidth()) { page ->
                val q = quotes[page]
                // Each page scrolls on its own, so long quotes stay readable while short ones stay
                // centred.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 24.dp)
                        .verticalScroll(rememberScrollState()),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(modifier = Modifier.fillMaxWidth()) {
                        // Zitat-Block antippbar → Detailseite
                        Column(Modifier.fillMaxWidth().clickable { onOpen("quote/${q.slug}") }) {
                            Text(
                                q.text,
                                style = quoteStyle(MaterialTheme.typography.headlineSmall),
                                fontFamily = SerifFamily,
                            )
                            // The author line and its spacer appear only when the quote has an
                            // author name.
                            q.authorName?.let {
                                Spacer(Modifier.height(16.dp))
                                Text(
                                    "— $it",
                                    style = MaterialTheme.typography.titleMedium,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                        Spacer(Modifier.height(44.dp))
                        // The share action always uses the quote's original text.
                        QuoteActionsBar(q.slug, shareText = q.text)
                    }
                }
            }
        }}
    }
}

/** Zitat-Detail: Volltext, Übersetzungs-Chips, Autor-Link, Quelle, Form/Thema/Tag-Chips, Kontext,
 *  „Über den Autor", „Mehr von …", Lizenz/Vertrauen/Sprache.
 *  Fallback auf bySlug (einfache Oberfläche), wenn quoteDetail nichts liefert. */
@Composable
fun QuoteDetailScreen(slug: String, onOpen: (String) -> Unit, onBack: () -> Unit) {
    val container = container()
    // All state is keyed on slug, so opening another quote resets detail, fallback, loading flag
    // and chosen language.
    var detail by remember(slug) { mutableStateOf<QuoteDetail?>(null) }
    var simple by remember(slug) { mutableStateOf<Quote?>(null) }
    var loaded by remember(slug) { mutableStateOf(false) }
    var shownLang by remember(slug) { mutableStateOf<String?>(null) }  // null = Original
    // Failures are swallowed; bySlug is tried only when quoteDetail failed or returned null, and
    // loaded is set after both attempts, whatever their outcome.
    LaunchedEffect(slug) {
        runCatching { container.repo.quoteDetail(slug) }.onSuccess { detail = it }
        if (detail == null) runCatching { container.repo.bySlug(slug) }.onSuccess { simple = it }
        loaded = true
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp)) {
        TextButton(onClick = onBack) { Text("← Zurück") }
        Spacer(Modifier.height(8.dp))
        // Local copies allow null checks on the delegated state; s!! is non-null there because the
        // previous branch already handled both being null.
        val d = detail; val s = simple
        when {
            !loaded -> LoadingText()
            d == null && s == null -> Text("Zitat nicht gefunden.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            d == null -> SimpleQuoteBody(s!!, onOpen)
            else -> {
                // The chosen language lives in this screen and RichQuoteBody reports chip taps
                // back through onShowLang.
                RichQuoteBody(d, shownLang, onShowLang = { shownLang = it }, onOpen)
            }
        }
    }
}

/**
 * Renders the fallback view from a plain Quote: text, optional author and the action bar.
 */
@Composable
private fun SimpleQuoteBody(quote: Quote, onOpen: (String) -> Unit) {
    Text(quote.text, style = quoteStyle(MaterialTheme.typography.headlineSmall), fontFamily = SerifFamily)
    quote.authorName?.let { name ->
        Spacer(Modifier.height(14.dp))
        val authorSlug = quote.authorSlug
        // The author name is a link only when an author slug exists; otherwise it is plain text.
        if (authorSlug != null) TextButton(onClick = { onOpen("author/$authorSlug") }) { Text("— $name") }
        else Text("— $name", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    Spacer(Modifier.height(20.dp))
    QuoteActionsBar(quote.slug, shareText = quote.text)
}

/**
 * Renders the full detail view. The author bio and up to five other quotes by the same author load
 * separately, so the quote shows at once and those sections appear when their data arrives.
 */
@Composable
private fun RichQuoteBody(d: QuoteDetail, shownLang: String?, onShowLang: (String?) -> Unit, onOpen: (String) -> Unit) {
    val container = container()
    // Text der angezeigten Variante (Original oder gewählte Übersetzung)
    val shownText = shownLang?.let { lang -> d.translations.firstOrNull { it.language == lang }?.text } ?: d.text

    // Autor-Bio + „Mehr von“: Nachlade-States, key auf Autor-Slug
    val authorSlug = d.author?.slug
    // Keyed on the author slug so a different author starts with an empty bio and list.
    var authorBio by remember(authorSlug) { mutableStateOf<String?>(null) }
    var moreQuotes by remember(authorSlug) { mutableStateOf<List<Quote>>(emptyList()) }
    LaunchedEffect(authorSlug) {
        // Without an author slug nothing is fetched, so the bio stays null and the "more from"
        // section stays hidden.
        if (authorSlug == null) return@LaunchedEffect
        // A failed author request only leaves the bio null; the quote list request below still
        // runs.
        runCatching { container.repo.author(authorSlug) }.getOrNull()?.let { authorBio = it.description }
        // Example: the author has 7 quotes including this one; filtering leaves 6 and take(5)
        // keeps the first 5.
        runCatching { container.repo.quotesByAuthor(authorSlug) }  // eigener runCatching: Fehler ≠ totaler Abbruch
            .onSuccess { all -> moreQuotes = all.filter { it.slug != d.slug }.take(5) }
            .onFailure { moreQuotes = emptyList() }
    }

    Text(shownText, style = quoteStyle(MaterialTheme.typography.headlineSmall), fontFamily = SerifFamily)
    // Autor
    Spacer(Modifier.height(14.dp))
    // The author line needs a non-null name; it links only when the author also has a slug.
    d.author?.takeIf { it.name != null }?.let { a ->
        if (a.slug != null) TextButton(onClick = { onOpen("author/${a.slug}") }) { Text("— ${a.name}") }
        else Text("— ${a.name}", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    // Quelle (italic)
    d.source?.let { src ->
        val line = listOfNotNull(src.title, src.year?.toString()).joinToString(", ").ifBlank { null }
        // Title and year are joined, e.g. "Faust, 1808"; when both are missing the blank result
        // becomes null and no source line is shown.
        line?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, fontStyle = FontStyle.Italic, style = MaterialTheme.typography.bodyMedium) }
    }
    Spacer(Modifier.height(20.dp))
    QuoteActionsBar(d.slug, shareText = shownText)   // teilt die gerade angezeigte Variante

    // Sprach-Chips (wenn Übersetzungen existieren) — Original + je Sprache
    if (d.translations.isNotEmpty()) {
        // Shown only when translations exist, since a lone original chip would offer no choice.
        Spacer(Modifier.height(20.dp)); SectionLabel("Sprache"); Spacer(Modifier.height(8.dp))
        ChipFlow {
            // The original chip shows the quote's language code in upper case, or "ORIGINAL" when
            // the language is unknown, and is selected while shownLang is null.
            Chip((d.language ?: "Original").uppercase(), selected = shownLang == null, onClick = { onShowLang(null) })
            d.translations.forEach { tr ->
                Chip(tr.language.uppercase(), selected = shownLang == tr.language, onClick = { onShowLang(tr.language) })
            }
        }
    }
    // Form / Themen / Tags — unter den Übersetzungs-Chips
    if (d.form != null || d.themes.isNotEmpty() || d.tags.isNotEmpty()) {
        Spacer(Modifier.height(20.dp))
        ChipFlow {
            // The form chip has no click action; theme and tag chips navigate to their own routes.
            d.form?.let { Chip(formLabel(it)) }
            d.themes.forEach { Chip(it.name, onClick = { onOpen("theme/${it.slug}") }) }
            d.tags.forEach { Chip("#${it.name}", onClick = { onOpen("tag/${it.slug}") }) }
        }
    }
    // Kontext (per reflow umgebrochen)
    d.context?.takeIf { it.isNotBlank() }?.let { note ->
        Spacer(Modifier.height(20.dp)); SectionLabel("Kontext"); Spacer(Modifier.height(6.dp))
        // The context note appears only when it is not blank.
        Text(reflow(note), style = MaterialTheme.typography.bodyMedium)
    }
    // „Über den Autor": nur wenn der Autor verknüpft ist UND (Bio oder Rollen/Epochen/Orte vorliegen).
    // Anzeige als Klartext-Namen, Orte mit Relation ("(geb.)" usw.), verkettet mit ·.
    d.author?.let { a ->
        if (authorBio != null || a.roles.isNotEmpty() || a.epochs.isNotEmpty() || a.places.isNotEmpty()) {
            Spacer(Modifier.height(20.dp)); HorizontalDivider(); Spacer(Modifier.height(12.dp))
            SectionLabel("Über den Autor"); Spacer(Modifier.height(6.dp))
            authorBio?.takeIf { it.isNotBlank() }?.let { bio -> Text(reflow(bio), style = MaterialTheme.typography.bodyMedium, maxLines = 6, overflow = TextOverflow.Ellipsis); Spacer(Modifier.height(8.dp)) }
            // Example: roles [Dichter], no epochs, places [Weimar with died_in] give "Dichter ·
            // Weimar (gest.)"; empty groups are dropped before joining.
            val parts = listOf(
                a.roles.joinToString(" · ") { it.name },
                a.epochs.joinToString(" · ") { it.name },
                a.places.joinToString(" · ") { listOfNotNull(it.name, relationLabel(it.relation)).joinToString(" ") },
            ).filter { it.isNotBlank() }.joinToString(" · ")
            if (parts.isNotBlank()) Text(parts, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            a.slug?.let { s -> TextButton(onClick = { onOpen("author/$s") }) { Text("Profil & alle Zitate →") } }
        }
    }
    // „Mehr von <Name>" (+ Fallback diesem Autor) — nach „Über den Autor"
    if (moreQuotes.isNotEmpty()) {
        Spacer(Modifier.height(16.dp))
        // Falls back to "diesem Autor" when the detail has no author name.
        SectionLabel("Mehr von ${d.author?.name ?: "diesem Autor"}")
        Spacer(Modifier.height(8.dp))
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            moreQuotes.forEach { q -> CompactQuoteRow(q, selected = false, onClick = { onOpen("quote/${q.slug}") }) }
        }
    }
    // Lizenz + Vertrauen + Sprache
    Spacer(Modifier.height(20.dp)); HorizontalDivider(); Spacer(Modifier.height(10.dp))
    // Missing license, trust score or language are simply left out; if all three are missing the
    // line is empty.
    val meta = listOfNotNull(d.license?.let { "Lizenz $it" }, d.trustScore?.let { "Vertrauen $it" }, d.language?.let { "Sprache ${it.uppercase()}" })
    Text(meta.joinToString("   ·   "), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
    Spacer(Modifier.height(24.dp))
}

/** Autor-Detail: Kopfzeile, Orte/Epochen/Rollen, darunter „Zitate (N)". */
@Composable
fun AuthorDetailScreen(slug: String, onOpen: (String) -> Unit, onBack: () -> Unit) {
    val container = container()
    // State is keyed on slug so opening another author starts fresh.
    var author by remember(slug) { mutableStateOf<AuthorDetail?>(null) }
    var quotes by remember(slug) { mutableStateOf<List<Quote>>(emptyList()) }
    var loaded by remember(slug) { mutableStateOf(false) }
    // The two requests fail independently; if only the author request fails, the screen shows "not
    // found" even though quotes loaded.
    LaunchedEffect(slug) {
        runCatching { container.repo.author(slug) }.onSuccess { author = it }
        runCatching { container.repo.quotesByAuthor(slug) }.onSuccess { quotes = it }
        loaded = true
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp)) {
        TextButton(onClick = onBack) { Text("← Zurück") }
        Spacer(Modifier.height(8.dp))
        val current = author
        when {
            !loaded -> LoadingText()
            current == null -> Text("Autor nicht gefunden.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            else -> {
                // EntityHeader: Name + Lebensdaten/Schreibsprache-Subline + Beschreibung
                val life = lifespanLabel(current.birthYear, current.deathYear)
                // The language code is shown in upper case, e.g. "de" becomes "schreibt auf DE".
                val lang = current.languageMain?.let { "schreibt auf ${it.uppercase()}" }
                // Example: 1749–1832 with language "de" gives "1749 – 1832 · schreibt auf DE";
                // with neither value the subline is null.
                val subline = listOfNotNull(life, lang).joinToString(" · ").ifBlank { null }
                // The native name is passed only when it differs from the display name.
                EntityHeader(current.name, current.nameNative?.takeIf { it != current.name }, subline, current.description)
                // Orte, Epochen, Rollen als SectionLabel + Klartext-Zeilen
                val groups = listOf(
                    "Orte" to current.places.joinToString(" · ") { p -> listOfNotNull(p.name, relationLabel(p.relation)).joinToString(" ") },
                    "Epochen" to current.epochs.joinToString(" · ") { it.name },
                    "Rollen" to current.roles.joinToString(" · ") { it.name },
                ).filter { it.second.isNotBlank() }
                // Groups with no entries are filtered out above, so no empty label is drawn.
                if (groups.isNotEmpty()) {
                    Spacer(Modifier.height(16.dp))
                    groups.forEach { (title, value) ->
                        SectionLabel(title); Text(value, style = MaterialTheme.typography.bodyMedium)
                        Spacer(Modifier.height(8.dp))
                    }
                }
                // Zitate des Autors (N)
                Spacer(Modifier.height(12.dp))
                // The count is the number of quotes loaded; it shows 0 if that request failed.
                SectionLabel("Zitate (${quotes.size})")
                Spacer(Modifier.height(10.dp))
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    quotes.forEach { q -> CompactQuoteRow(q, selected = false, onClick = { onOpen("quote/${q.slug}") }) }
                }
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

/** Deutsches Label für die Zitatform; Unbekanntes mit großem Anfangsbuchstaben. */
fun formLabel(form: String): String = when (form) {
    "letter" -> "Brief"
    "speech" -> "Rede"
    "dialogue" -> "Dialog"
    "poem" -> "Gedicht"
    "prose" -> "Prosa"
    "verse" -> "Vers"
    "aphorism" -> "Aphorismus"
    else -> form.replaceFirstChar { it.uppercase() }
}

/** Kurzlabel für die Ortsbeziehung, leer wenn unbekannt. */
fun relationLabel(relation: String?): String = when (relation) {
    "born_in" -> "(geb.)"
    "worked_in" -> "(wirkte)"
    "lived_in" -> "(lebte)"
    "died_in" -> "(gest.)"
    else -> ""
}

/** Lebensdaten; negative Jahre als „v.Chr.". */
fun lifespanLabel(birth: Int?, death: Int?): String? {
    // Negative years show their absolute value with "v.Chr.", e.g. -44 becomes "44 v.Chr."; zero
    // and positive years print as they are.
    fun yearLabel(year: Int): String = if (year < 0) "${-year} v.Chr." else year.toString()
    return when {
        // Both years give a range, e.g. -427 and -347 become "427 v.Chr. – 347 v.Chr.".
        birth != null && death != null -> "${yearLabel(birth)} – ${yearLabel(death)}"
        // With only one year known, the label says which one with a "geb." or "gest." prefix; with
        // neither, null is returned so callers can drop it.
        birth != null -> "geb. ${yearLabel(birth)}"
        death != null -> "gest. ${yearLabel(death)}"
        else -> null
    }
}
