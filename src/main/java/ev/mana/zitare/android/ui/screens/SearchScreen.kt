/*
 * The search tab. A text field updates the query state, and a LaunchedEffect keyed on that state
 * asks the repository for matches and replaces the result list. A LazyColumn shows the results as
 * compact quote rows, and tapping one passes "quote/<slug>" to onOpen.
 */
package ev.mana.zitare.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ev.mana.zitare.android.data.Quote
import ev.mana.zitare.android.ui.components.CompactQuoteRow

/** Suche über Zitattext und Autor (ZitareRepository.search); Tippen öffnet das Zitat. */
@Composable
fun SearchScreen(onOpen: (String) -> Unit) {
    val container = container()
    var query by remember { mutableStateOf("") }
    // Results are kept until a newer search succeeds, so earlier matches stay on screen while the
    // user types.
    var results by remember { mutableStateOf<List<Quote>>(emptyList()) }
    // Restarts on every keystroke, cancelling the search for the previous query.
    LaunchedEffect(query) {
        // A failed search leaves the previous results in place and shows no error. The empty
        // initial query is also searched, on first composition.
        runCatching { container.repo.search(query) }.onSuccess { results = it }
    }
    Column(Modifier.fillMaxSize().padding(horizontal = 20.dp)) {
        Spacer(Modifier.height(16.dp))
        Text("Suchen", style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            label = { Text("Text oder Autor") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(12.dp))
        LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Slugs are the item keys and must be unique within results, because LazyColumn
            // rejects duplicate keys.
            items(results, key = { it.slug }) { q -> CompactQuoteRow(q) { onOpen("quote/${q.slug}") } }
        }
    }
}
