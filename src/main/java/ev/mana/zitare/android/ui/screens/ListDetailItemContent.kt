/*
 * Renders one row of a list's detail screen as a composable function object that receives the row
 * index. Each row shows a clickable quote that opens the route "quote/<slug>", plus up, down and
 * delete buttons. The index selects both the quote in quotes and the entry id in listState's
 * items, so the two lists must share one order. Each button launches a coroutine on
 * coroutineScope, writes through container.lists, and only then increments versionState so
 * observers reload.
 */
package ev.mana.zitare.android.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import ev.mana.zitare.android.data.ListState
import ev.mana.zitare.android.data.Quote
import ev.mana.zitare.android.di.AppContainer
import ev.mana.zitare.android.ui.components.CompactQuoteRow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implementing the composable (LazyItemScope, Int) function type lets an instance be passed where
 * a lazy list expects item content, with all needed state fixed in the constructor.
 */
private class ListDetailItemContent(
    private val quotes: List<Quote>,
    private val listState: ListState?,
    private val coroutineScope: CoroutineScope,
    private val container: AppContainer,
    private val listId: String,
    private val versionState: MutableIntState,
    private val onOpen: (String) -> Unit,
    private val quotesState: MutableState<List<Quote>>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // Throws if index is outside quotes, so the caller must use quotes' size as the item
        // count.
        val quote = quotes[index]
        // A null listState gives an empty items list, so getOrNull returns null and both move
        // buttons do nothing.
        val items = listState?.items.orEmpty()
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The 1f weight gives the quote all width left over after the three icon buttons.
            Box(modifier = Modifier.weight(1f)) {
                CompactQuoteRow(
                    quote = quote,
                    onClick = {
                        onOpen("quote/${quote.slug}")
                    },
                )
            }
            IconButton(
                onClick = {
                    coroutineScope.launch {
                        // Example: with items [a, b, c, d] and index 2, previous is b and the new
                        // order is [a, c, b, d]; at index 0 previous is null and nothing is
                        // written.
                        val previous = items.getOrNull(index - 1)
                        if (previous != null) {
                            // Swap the entry with the one above it
                            container.lists.reorderItems(
                                listId,
                                items.mapIndexed { itemIndex, itemId ->
                                    when (itemIndex) {
                                        index - 1 -> items[index]
                                        index -> previous
                                        else -> itemId
                                    }
                                },
                            )
                            // Incremented only after reorderItems returns, so observers of
                            // versionState see the new order.
                            versionState.intValue += 1
                        }
                    }
                },
                enabled = index > 0,
                content = {
                    Icon(Icons.Filled.KeyboardArrowUp, contentDescription = null)
                },
            )
            // This button is enabled only while index is below quotesState's last index, which
            // reads quotesState rather than items.
            IconButton(
                onClick = {
                    coroutineScope.launch {
                        // Example: with items [a, b, c] and index 1, next is c and the new order
                        // is [a, c, b]; at the last index next is null and no write happens.
                        val next = items.getOrNull(index + 1)
                        if (next != null) {
                            // Swap the entry with the one below it
                            container.lists.reorderItems(
                                listId,
                                items.mapIndexed { itemIndex, itemId ->
                                    when (itemIndex) {
                                        index + 1 -> items[index]
                                        index -> next
                                        else -> itemId
                                    }
                                },
                            )
                            // The increment comes after reorderItems returns, as in the up button.
                            versionState.intValue += 1
                        }
                    }
                },
                enabled = index < quotesState.value.lastIndex,
                content = {
                    Icon(Icons.Filled.KeyboardArrowDown, contentDescription = null)
                },
            )
            IconButton(
                onClick = {
                    coroutineScope.launch {
                        // Deletion uses the quote's slug rather than an id from items, so it still
                        // runs when listState is null.
                        container.lists.removeFromList(listId, quote.slug)
                        // The increment waits for removeFromList to finish; if that call throws,
                        // version is not bumped.
                        versionState.intValue += 1
                    }
                },
                content = {
                    Icon(Icons.Filled.Delete, contentDescription = null)
                },
            )
        }
    }
}
