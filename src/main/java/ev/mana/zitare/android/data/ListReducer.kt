/*
 * Folds a list's events, in the order given, into one ListState: replay threads the state through
 * apply one event at a time, and each handled event type returns a new or copied state. Events of
 * unknown type or with payloads that fail to decode leave the state as it was, so later events
 * still apply.
 */
package ev.mana.zitare.android.data

import ev.mana.core.net.manaJson
import ev.mana.eventsync.core.EventEnvelope

/**
 * Replays an ordered list of `zitare` events into the current [ListState].
 * Returns `null` if no creating event gave the list an id.
 *
 * Payloads are decoded via `manaJson.decodeFromJsonElement`.
 * Malformed payloads are skipped, never thrown on.
 */
object ListReducer {
    fun replay(events: List<EventEnvelope>): ListState? {
        var state = ListState()
        for (event in events) {
            state = apply(state, event)
        }
        // The id is empty when no applied event set one, so a stream holding only RENAMED events
        // yields null.
        return if (state.id.isEmpty()) null else state
    }

    private fun apply(state: ListState, event: EventEnvelope): ListState {
        // Any decoding exception becomes null, and each branch then returns the state it was
        // given.
        fun <T> decode(serializer: kotlinx.serialization.KSerializer<T>): T? =
            runCatching { manaJson.decodeFromJsonElement(serializer, event.payload) }.getOrNull()

        when (event.eventType) {
            ListEventType.CREATED -> {
                val p = decode(ListCreatedPayload.serializer()) ?: return state
                // Builds a fresh state instead of copying, so anything applied before this event,
                // such as added items, is dropped.
                return ListState(
                    id = p.listId,
                    userId = event.attributedToUserId,
                    title = p.title,
                    kind = p.kind,
                    isDefault = p.isDefault,
                    items = emptyList(),
                    visibility = "private",
                    sortOrder = p.sortOrder,
                    createdAt = event.occurredAt,
                )
            }

            ListEventType.RENAMED -> {
                val p = decode(ListRenamedPayload.serializer()) ?: return state
                return state.copy(title = p.newTitle, updatedAt = event.occurredAt)
            }

            ListEventType.REORDERED -> {
                val p = decode(ListReorderedPayload.serializer()) ?: return state
                // Unlike the other list edits, this leaves updatedAt unchanged.
                return state.copy(sortOrder = p.newSortOrder)
            }

            // Only stamps the time; title and items stay, and later events still apply.
            ListEventType.DELETED -> return state.copy(deletedAt = event.occurredAt)

            ListEventType.QUOTE_ADDED -> {
                // No-op if the ref is already present.
                val p = decode(QuoteRefPayload.serializer()) ?: return state
                // Keeps items free of repeats: adding "q1" twice leaves ["q1"].
                if (p.quoteRef in state.items) return state
                return state.copy(items = state.items + p.quoteRef, updatedAt = event.occurredAt)
            }

            ListEventType.QUOTE_REMOVED -> {
                val p = decode(QuoteRefPayload.serializer()) ?: return state
                // Drops every copy of the ref; a ref that is not present still bumps updatedAt.
                return state.copy(items = state.items.filterNot { it == p.quoteRef }, updatedAt = event.occurredAt)
            }

            ListEventType.ITEMS_REORDERED -> {
                val p = decode(ListItemsReorderedPayload.serializer()) ?: return state
                // Replaces items wholesale with the payload's order, without checking it against
                // the current items.
                return state.copy(items = p.orderedRefs, updatedAt = event.occurredAt)
            }

            else -> return state
        }
    }
}
