/*
 * Two Compose screens for browsing quotes by category. ExploreScreen loads the axes, the
 * collections and the total quote count once. With an empty filter it shows chip sections whose
 * taps call onOpen with a "kind/slug" route; otherwise it lists filtered results, and a bottom
 * sheet edits the shared FilterState. EntityDetailScreen takes a kind and slug of the same shapes,
 * loads the matching entity and its quotes, and shows a header followed by the quote list. Small
 * helpers turn length buckets, place kinds and year ranges into German labels.
 */
package ev.mana.zitare.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ev.mana.zitare.android.data.AxesPayload
import ev.mana.zitare.android.data.CollectionDetail
import ev.mana.zitare.android.data.FilterState
import ev.mana.zitare.android.data.Quote
import ev.mana.zitare.android.ui.components.ChipFlow
import ev.mana.zitare.android.ui.components.Chip
import ev.mana.zitare.android.ui.components.LoadingText
import ev.mana.zitare.android.ui.components.SectionLabel

@Composable
fun ExploreScreen(onOpen: (String) -> Unit) {
    val container = container()
    // Stays null until the axes load succeeds; null both shows the loading text and keeps the
    // filter sheet from opening.
    var axes by remember { mutableStateOf<AxesPayload?>(null) }
    var collections by remember { mutableStateOf<List<CollectionDetail>>(emptyList()) }
    var filter by remember { mutableStateOf(FilterState.EMPTY) }
    var results by remember { mutableStateOf<List<Quote>>(emptyList()) }
    // Size of the full quote list, used as the "von" figure next to the result count; stays 0 if
    // that load fails.
    var totalCount by remember { mutableStateOf(0) }
    var showFilter by remember { mutableStateOf(false) }

    // Keyed on Unit, so it runs once while the screen stays in composition; each load has its own
    // runCatching, so one failing call leaves the other two results in place.
    LaunchedEffect(Unit) {
        runCatching { container.repo.axes() }.onSuccess { axes = it }
        runCatching { container.repo.collections() }.onSuccess { collections = it }
        runCatching { container.repo.quotes() }.onSuccess { totalCount = it.size }
    }
    // Keyed on filter, so every new FilterState cancels a running query and starts a fresh one; an
    // empty filter clears the results without calling the repository.
    LaunchedEffect(filter) {
        results = if (filter.isEmpty) emptyList() else container.repo.filtered(filter)
    }

    // Local copy of the delegated state so the null check below can smart-cast it inside the
    // branches.
    val axesPayload = axes
    Column(Modifier.fillMaxSize().padding(horizontal = 20.dp)) {
        Spacer(Modifier.height(16.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text("Erkunden", style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.primary)
            TextButton(onClick = { showFilter = true }) {
                // Shows how many criteria are active, e.g. two set criteria give "Filter (2)".
                Text(if (filter.activeCount > 0) "Filter (${filter.activeCount})" else "Filter")
            }
        }
        Spacer(Modifier.height(8.dp))

        // Filter mode is checked first, so results appear even while the axes are still loading.
        if (!filter.isEmpty) {
            // Search-results mode
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text("${results.size} von $totalCount", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                TextButton(onClick = { filter = FilterState.EMPTY }) { Text("Zurücksetzen") }
            }
            Spacer(Modifier.height(8.dp))
            LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Items are keyed by slug so rows keep their identity when results change;
                // LazyColumn requires these keys to be unique.
                items(results.size, key = { results[it].slug }) { ExploreQuoteItem(results, it, onOpen) }
            }
        } else if (axesPayload == null) {
            LoadingText()
        } else {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                AxisSection("Sammlungen", collections.map { it.slug to it.title }) { onOpen("collection/$it") }
                AxisSection("Themen", axesPayload.themes.map { it.slug to it.name }) { onOpen("theme/$it") }
                AxisSection("Regionen", axesPayload.places.map { it.slug to it.name }) { onOpen("region/$it") }
                AxisSection("Epochen", axesPayload.epochs.map { it.slug to it.name }) { onOpen("epoch/$it") }
                AxisSection("Rollen", axesPayload.roles.map { it.slug to it.name }) { onOpen("role/$it") }
                // Languages are bare codes, so the code doubles as the slug and, uppercased, as
                // the label, e.g. "de" becomes "DE".
                AxisSection("Sprachen", axesPayload.languages.map { it to it.uppercase() }) { onOpen("language/$it") }
                // Only the first 40 tags get a chip here.
                AxisSection("Tags", axesPayload.tags.take(40).map { it.slug to it.name }) { onOpen("tag/$it") }
                Spacer(Modifier.height(24.dp))
            }
        }
    }
    // If Filter is tapped before the axes arrive, showFilter is already true and the sheet opens
    // as soon as axesPayload becomes non-null.
    if (showFilter && axesPayload != null) {
        FilterSheet(axes = axesPayload, filter = filter, onChange = { filter = it }, onDismiss = { showFilter = false })
    }
}

@Composable
private fun AxisSection(title: String, items: List<Pair<String, String>>, onTap: (String) -> Unit) {
    // An empty list renders nothing, not even the heading.
    if (items.isEmpty()) return
    Spacer(Modifier.height(20.dp))
    SectionLabel(title)
    Spacer(Modifier.height(10.dp))
    ChipFlow {
        items.forEach { (slug, name) -> Chip(name, onClick = { onTap(slug) }) }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FilterSheet(axes: AxesPayload, filter: FilterState, onChange: (FilterState) -> Unit, onDismiss: () -> Unit) {
    // Every chip tap goes straight to onChange, so the filter and the results update live;
    // dismissing or tapping Fertig only closes the sheet.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(20.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text("Filter", style = MaterialTheme.typography.titleLarge)
                // Resetting to EMPTY also makes the parent clear its results and leave search
                // mode.
                TextButton(onClick = { onChange(FilterState.EMPTY) }) { Text("Zurücksetzen") }
            }
            FilterSingleSelect("Sprache", axes.languages.map { it to it.uppercase() }, filter.language) {
                // copy keeps all other criteria; a null value means no restriction on this axis.
                onChange(filter.copy(language = it))
            }
            FilterSingleSelect("Länge", axes.lengthBuckets.map { it to lengthLabel(it) }, filter.lengthBucket) {
                onChange(filter.copy(lengthBucket = it))
            }
            FilterSingleSelect("Form", axes.forms.map { it to formLabel(it) }, filter.form) {
                onChange(filter.copy(form = it))
            }
            FilterMultiSelect("Themen", axes.themes.map { it.slug to it.name }, filter.themes) { onChange(filter.toggleTheme(it)) }
            FilterMultiSelect("Regionen", axes.places.map { it.slug to it.name }, filter.regions) { onChange(filter.toggleRegion(it)) }
            FilterMultiSelect("Epochen", axes.epochs.map { it.slug to it.name }, filter.epochs) { onChange(filter.toggleEpoch(it)) }
            FilterMultiSelect("Rollen", axes.roles.map { it.slug to it.name }, filter.roles) { onChange(filter.toggleRole(it)) }
            Spacer(Modifier.height(12.dp))
            TextButton(onClick = onDismiss) { Text("Fertig") }
            Spacer(Modifier.height(16.dp))
        }
    }
}

@Composable
private fun FilterSingleSelect(title: String, items: List<Pair<String, String>>, selected: String?, onSelect: (String?) -> Unit) {
    if (items.isEmpty()) return
    Spacer(Modifier.height(16.dp))
    SectionLabel(title)
    Spacer(Modifier.height(8.dp))
    ChipFlow {
        // "Alle" counts as selected exactly when no value is chosen, and tapping it clears the
        // choice.
        Chip("Alle", selected = selected == null, onClick = { onSelect(null) })
        // Tapping the chip that is already selected passes null, so it toggles off instead of
        // staying chosen.
        items.forEach { (value, name) ->
            Chip(name, selected = selected == value, onClick = { onSelect(if (selected == value) null else value) })
        }
    }
}

@Composable
private fun FilterMultiSelect(title: String, items: List<Pair<String, String>>, selected: Set<String>, onToggle: (String) -> Unit) {
    if (items.isEmpty()) return
    Spacer(Modifier.height(16.dp))
    SectionLabel(title)
    Spacer(Modifier.height(8.dp))
    ChipFlow {
        // Unlike single select, each tap is handed to a FilterState toggle method, which decides
        // whether the slug is added or removed.
        items.forEach { (slug, name) ->
            Chip(name, selected = selected.contains(slug), onClick = { onToggle(slug) })
        }
    }
}

/**
 * Known buckets get German labels; any other value is shown with its first character uppercased,
 * e.g. "xl" becomes "Xl".
 */
fun lengthLabel(bucket: String): String = when (bucket) {
    "short" -> "Kurz"; "medium" -> "Mittel"; "long" -> "Lang"
    else -> bucket.replaceFirstChar { it.uppercase() }
}

// ─── Entity detail ───────────────────────────────────────────────────────

@Composable
fun EntityDetailScreen(kind: String, slug: String, onOpen: (String) -> Unit, onBack: () -> Unit) {
    val container = container()
    // All state is keyed on kind and slug, so opening a different entity resets it to blank with
    // loaded false instead of showing the previous entity.
    var title by remember(kind, slug) { mutableStateOf("") }
    var subtitle by remember(kind, slug) { mutableStateOf<String?>(null) }
    var meta by remember(kind, slug) { mutableStateOf<String?>(null) }
    var description by remember(kind, slug) { mutableStateOf<String?>(null) }
    var quotes by remember(kind, slug) { mutableStateOf<List<Quote>>(emptyList()) }
    var loaded by remember(kind, slug) { mutableStateOf(false) }

    // Restarts when kind or slug changes. An unknown kind matches no branch, so the screen shows
    // an empty title and no quotes once loaded is set.
    LaunchedEffect(kind, slug) {
        when (kind) {
            "theme" -> {
                val theme = container.repo.theme(slug)
                // When the lookup returns null, the slug itself is used as the title.
                title = theme?.name ?: slug
                // Only themes with a parent get a subtitle.
                subtitle = theme?.parent?.let { "Unterthema von ${it.name}" }
                description = theme?.description
                quotes = container.repo.quotesByTheme(slug)
            }
            "epoch" -> {
                val epoch = container.repo.epoch(slug)
                title = epoch?.name ?: slug
                // See yearSpan: a missing epoch or a missing year on both ends leaves meta null.
                meta = yearSpan(epoch?.yearFrom, epoch?.yearTo)
                description = epoch?.description
                quotes = container.repo.quotesByEpoch(slug)
            }
            "role" -> {
                val role = container.repo.role(slug)
                title = role?.name ?: slug
                description = role?.description
                quotes = container.repo.quotesByRole(slug)
            }
            "region" -> {
                val place = container.repo.place(slug)
                title = place?.name ?: slug
                // listOfNotNull drops absent parts, e.g. kind "city" with parent "Bayern" gives
                // "Stadt · Teil von Bayern"; with neither, the joined text is blank and meta
                // becomes null.
                val parts = listOfNotNull(place?.kind?.let { placeKindLabel(it) }, place?.parent?.let { "Teil von ${it.name}" })
                meta = parts.joinToString(" · ").ifBlank { null }
                description = place?.description
                quotes = container.repo.quotesByRegion(slug)
            }
            "tag" -> {
                // Tag names are found only in the axes payload; if that call fails or the tag
                // isn't listed, the title falls back to the slug.
                val name = runCatching { container.repo.axes().tags.firstOrNull { it.slug == slug }?.name }.getOrNull()
                title = "#${name ?: slug}"
                quotes = container.repo.quotesByTag(slug)
            }
            "collection" -> {
                val col = container.repo.collection(slug)
                title = col?.title ?: slug
                meta = col?.kind?.let { "Sammlung · $it" }
                description = col?.description
                // A collection holds quote slugs; a missing collection yields an empty slug list
                // and so no quotes.
                quotes = container.repo.quotesForSlugs(col?.quotes ?: emptyList())
            }
            "language" -> {
                title = slug.uppercase()
                meta = "Sprach-Code"
                quotes = container.repo.quotesByLanguage(slug)
            }
        }
        // Set only after all fields are filled, so the list never renders half-loaded data.
        loaded = true
    }

    Column(Modifier.fillMaxSize().padding(horizontal = 20.dp)) {
        TextButton(onClick = onBack) { Text("Zurück") }
        if (!loaded) {
            LoadingText()
        } else {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The header is the first lazy item, so it scrolls together with the quotes.
                item { EntityDetailHeaderItem(title, subtitle, meta, description, quotes) }
                items(quotes.size, key = { quotes[it].slug }) { EntityDetailQuoteItem(quotes, it, onOpen) }
                item { Spacer(Modifier.height(24.dp)) }
            }
        }
    }
}

/**
 * Known place kinds get German labels; other kinds are shown with their first character
 * uppercased.
 */
fun placeKindLabel(kind: String): String = when (kind) {
    "continent" -> "Kontinent"; "country" -> "Land"; "state" -> "Bundesland"
    "region" -> "Region"; "city" -> "Stadt"
    else -> kind.replaceFirstChar { it.uppercase() }
}

/**
 * Negative years count as BC, e.g. -44 becomes "44 v.Chr."; zero and positive years print
 * unchanged.
 */
private fun formatYear(n: Int): String = if (n < 0) "${-n} v.Chr." else "$n"

/**
 * Examples: (-500, 14) gives "500 v.Chr. – 14", (1800, null) gives "ab 1800", (null, 1900) gives
 * "bis 1900", and two nulls give null.
 */
fun yearSpan(from: Int?, to: Int?): String? = when {
    from != null && to != null -> "${formatYear(from)} – ${formatYear(to)}"
    from != null -> "ab ${formatYear(from)}"
    to != null -> "bis ${formatYear(to)}"
    else -> null
}
