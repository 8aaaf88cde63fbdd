/*
 * Renders the action row shown with a quote, and supplies a helper that pulls the shared app
 * container out of the application context. Every action launches a coroutine that writes through
 * the container's list store and then bumps a refresh counter. A LaunchedEffect keyed on the slug
 * and that counter re-reads the favourite flag and the user lists, so the icons and menu reflect
 * the store only after each write has finished. Sharing hands the quote text to the system share
 * sheet.
 */
package ev.mana.zitare.android.ui.screens

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import ev.mana.zitare.android.ZitareApp
import ev.mana.zitare.android.data.ListState
import ev.mana.zitare.android.di.AppContainer
import kotlinx.coroutines.launch

/**
 * The cast assumes the application object is a ZitareApp; any other application class makes this
 * throw a ClassCastException.
 */
@Composable
fun container(): AppContainer =
    (LocalContext.current.applicationContext as ZitareApp).container

/**
 * Herz + Listen-Menü + Teilen.
 * Teilen ist optional (nur wo ein Zitattext vorliegt).
 */
@Composable
fun QuoteActionsBar(
    slug: String,
    modifier: Modifier = Modifier,
    shareText: String? = null,
) {
    val container = container()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on slug, so switching to another quote resets the heart to unfilled until the effect
    // reloads the real value.
    var isFav by remember(slug) { mutableStateOf(false) }
    var refresh by remember { mutableIntStateOf(0) }
    var lists by remember { mutableStateOf<List<ListState>>(emptyList()) }
    var menuOpen by remember { mutableStateOf(false) }

    // Lists flagged as favourites are dropped from the menu, because the heart button already
    // covers that membership.
    suspend fun reloadLists() {
        isFav = container.lists.isFavorite(slug)
        lists = container.lists.lists().filter { !it.isFavorites }
    }

    // The effect restarts whenever slug or refresh changes, which is the only path that re-reads
    // the store; for example, a toggle moves refresh from 0 to 1 and triggers a fresh load.
    LaunchedEffect(slug, refresh) { reloadLists() }

    val tint = MaterialTheme.colorScheme.onSurfaceVariant
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
        // The counter is bumped in the same coroutine after toggleFavorite returns, so the reload
        // sees the finished write.
        IconButton(onClick = { scope.launch { container.lists.toggleFavorite(slug); refresh++ } }) {
            Icon(
                if (isFav) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                contentDescription = "Favorit",
                tint = if (isFav) MaterialTheme.colorScheme.primary else tint,
            )
        }
        Box(contentAlignment = Alignment.TopStart) {
            IconButton(onClick = { menuOpen = true }) {
                Icon(Icons.Filled.Bookmark, contentDescription = "Zu Liste", tint = tint)
            }
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                // The placeholder is disabled, and the "new list" entry below still appears, so a
                // first list can be created from here.
                if (lists.isEmpty()) {
                    DropdownMenuItem(text = { Text("Noch keine Listen") }, onClick = {}, enabled = false)
                }
                lists.forEach { list ->
                    val member = list.items.contains(slug)
                    DropdownMenuItem(
                        text = {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The dot's hue comes from the list id via mod rather than %, so
                                // negative hash codes still land in 0 to 359; a hash of -30 gives
                                // hue 330.
                                Box(
                                    Modifier
                                        .size(10.dp)
                                        .clip(CircleShape)
                                        .background(listColor(list.id))
                                )
                                Spacer(Modifier.width(10.dp))
                                Text(list.title)
                            }
                        },
                        onClick = {
                            scope.launch {
                                // The menu closes at once, while the add or remove chosen from the
                                // membership snapshot of the last load runs afterwards in the
                                // launched coroutine.
                                if (member) container.lists.removeFromList(listId = list.id, ref = slug)
                                else container.lists.addToList(listId = list.id, ref = slug)
                                refresh++
                            }
                            menuOpen = false
                        },
                        leadingIcon = {
                            Icon(
                                if (member) Icons.Filled.Check else Icons.Filled.Add,
                                contentDescription = null,
                            )
                        },
                    )
                }
                // The new title counts all stored lists, favourites included, read fresh at click
                // time; with two existing lists it becomes "Liste 3".
                DropdownMenuItem(
                    text = { Text("Neue Liste…") },
                    onClick = {
                        scope.launch { container.lists.createList("Liste ${container.lists.lists().size + 1}"); refresh++ }
                        menuOpen = false
                    },
                )
            }
        }
        // The share button exists only when the caller passes quote text.
        if (shareText != null) {
            IconButton(onClick = {
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    // The shared text is the quote, a blank line, then a link ending in the slug.
                    putExtra(Intent.EXTRA_TEXT, "$shareText\n\nquotes.example/q/$slug")
                }
                context.startActivity(Intent.createChooser(intent, "Zitat teilen"))
            }) { Icon(Icons.Filled.Share, contentDescription = "Teilen", tint = tint) }
        }
    }
}

/** A steady colour per list id (the dot in the bookmark menu). */
private fun listColor(id: String): Color = Color.hsv(id.hashCode().mod(360).toFloat(), 0.45f, 0.75f)
