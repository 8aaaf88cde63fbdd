/*
 * Compose screens for a user's quote lists: an overview that loads every list from
 * container.lists, shows it with an item count and takes a name for a new list, and a detail
 * screen that loads one list and resolves its item slugs to quotes through container.repo. Each
 * screen reloads through a LaunchedEffect keyed on a reload counter that is bumped only after a
 * suspend write returns, so the screen re-reads the data after the write finishes. Moving to
 * another screen goes through the onOpen callback with route strings such as "list/<id>".
 */
package ev.mana.zitare.android.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ev.mana.core.auth.AuthStatus
import ev.mana.ui.ManaScreenHeader
import ev.mana.zitare.android.data.ListState
import ev.mana.zitare.android.data.Quote
import ev.mana.zitare.android.ui.components.CompactQuoteRow
import ev.mana.zitare.android.ui.components.LoadingText
import kotlinx.coroutines.launch

@Composable
fun ListsScreen(onOpen: (String) -> Unit) {
    val container = container()
    val scope = rememberCoroutineScope()
    val status by container.auth.status.collectAsState()
    // Null means the first load has not finished, which selects the LoadingText branch; an empty
    // list is a loaded result and shows only the input row.
    var lists by remember { mutableStateOf<List<ListState>?>(null) }
    var reload by remember { mutableIntStateOf(0) }
    var newName by remember { mutableStateOf("") }

    // The effect restarts whenever reload is bumped after a create or the auth status changes; a
    // running load is cancelled when either key changes.
    LaunchedEffect(reload, status) { lists = container.lists.lists() }

    Column(Modifier.fillMaxSize().padding(20.dp)) {
        ManaScreenHeader(title = "Meine Listen", topPadding = 0.dp, bottomPadding = 0.dp)
        Spacer(Modifier.height(12.dp))
        // The hint appears for every status other than SignedIn, and the list area below is still
        // shown once lists have loaded.
        if (status !is AuthStatus.SignedIn) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.surfaceVariant,
            ) {
                Text("Listen werden angezeigt, sobald ein ev.mana-Konto verbunden ist.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            Spacer(Modifier.height(14.dp))
        }
        // A local copy lets the compiler smart-cast, which it cannot do on the delegated var.
        val currentLists = lists
        if (currentLists != null) {
            // weight(1f) gives the list the remaining height, which keeps the input row at the
            // bottom.
            LazyColumn(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(currentLists, key = { it.id }) { list ->
                    ListRow(list, onClick = { onOpen("list/${list.id}") })
                }
            }
            Spacer(Modifier.height(16.dp))
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = newName,
                    onValueChange = { newName = it },
                    label = { Text("Neue Liste…") },
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                )
                // The name is trimmed, so "  " becomes "" and no list is created. The field is
                // cleared and reload bumped only after createList returns; if createList throws,
                // the text stays and no reload happens.
                IconButton(onClick = {
                    val title = newName.trim()
                    if (title.isNotEmpty()) scope.launch { container.lists.createList(title); newName = ""; reload++ }
                }) { Icon(Icons.Filled.Add, contentDescription = "Liste anlegen") }
            }
        } else {
            LoadingText()
        }
    }
}

/**
 * The favourites list gets a heart icon and every other list a list icon; the trailing number is
 * the count of slugs in the list, not of quotes that resolve.
 */
@Composable
internal fun ListRow(list: ListState, onClick: () -> Unit) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(if (list.isFavorites) Icons.Filled.Favorite else Icons.AutoMirrored.Filled.List, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(12.dp))
            Text(list.title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            Text(list.items.size.toString(), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
fun ListDetailScreen(listId: String, onOpen: (String) -> Unit, onBack: () -> Unit) {
    val container = container()
    val scope = rememberCoroutineScope()
    // State keyed on listId is dropped when the screen is reused for another list, while the
    // rename dialog state is not keyed and carries over.
    var list by remember(listId) { mutableStateOf<ListState?>(null) }
    var quotes by remember(listId) { mutableStateOf<List<Quote>>(emptyList()) }
    var reload by remember(listId) { mutableIntStateOf(0) }
    // This flag tells "still loading" apart from "not found", because list is null in both cases.
    var loaded by remember(listId) { mutableStateOf(false) }
    var renaming by remember { mutableStateOf(false) }
    var renameText by remember { mutableStateOf("") }

    // The list is fetched first, then its item slugs are turned into quotes; loaded becomes true
    // even when the list is missing.
    LaunchedEffect(listId, reload) {
        list = container.lists.list(listId)
        val state = list
        quotes = if (state == null) emptyList() else container.repo.quotesForSlugs(state.items)
        loaded = true
    }

    Column(Modifier.fillMaxSize().padding(20.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
            TextButton(onClick = onBack) { Text("Zurück") }
            val current = list
            // Rename and delete stay hidden until the list has loaded and are never offered for
            // the favourites list.
            if (current != null && !current.isFavorites) {
                Row() {
                    TextButton(onClick = { renameText = current.title; renaming = true }) { Text("Umbenennen") }
                    // Runs in the screen's scope, so leaving the composition cancels it.
                    TextButton(onClick = { scope.launch { DeleteListAndBack(container, listId, onBack)() } }) { Text("Löschen", color = MaterialTheme.colorScheme.error) }
                }
            }
        }
        Text(list?.title.orEmpty(), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(12.dp))
        if (!loaded) {
            LoadingText()
        } else {
            // Checks run in order: missing list, then quotes to show, then the empty-list hint,
            // which also appears when the slugs resolve to no quotes.
            if (list == null) {
                Text("Liste nicht gefunden.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            } else if (quotes.isNotEmpty()) {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Items are keyed by slug; LazyColumn throws if two quotes share a slug.
                    itemsIndexed(quotes, key = { _, q -> q.slug }) { _, quote -> QuoteCard(quote = quote, onOpen = onOpen) }
                }
            } else {
                Text("Diese Liste ist leer. Markiere Zitate mit dem Herz- oder Lesezeichen-Symbol.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
    // The dialog closes at once on save, while the rename runs in the coroutine and bumps reload
    // only after it returns, so the new title appears only after the reload finishes.
    if (renaming) {
        AlertDialog(
            onDismissRequest = { renaming = false },
            title = { Text("Liste umbenennen") },
            text = { OutlinedTextField(value = renameText, onValueChange = { renameText = it }, singleLine = true) },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch { container.lists.rename(listId, renameText); reload++ }
                    renaming = false
                }) { Text("Speichern") }
            },
            dismissButton = { TextButton(onClick = { renaming = false }) { Text("Abbrechen") } },
        )
    }
}

/** The plainest card of a list's quote: the compact row; a tap opens the quote. */
@Composable
private fun QuoteCard(quote: Quote, onOpen: (String) -> Unit) {
    CompactQuoteRow(quote, onClick = OpenQuoteAction(onOpen, quote))
}
