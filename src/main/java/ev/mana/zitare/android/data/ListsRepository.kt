/*
 * Keeps quote lists as event-sourced state: each change is emitted as an event on that list's own
 * aggregate, and each read rebuilds ListState by replaying the events with ListReducer. Nothing is
 * cached, so reads see every event the engine holds at that moment. Favorites is an ordinary list
 * of kind "favorites", found by scanning the replayed lists and created on demand.
 */
package ev.mana.zitare.android.data

import ev.mana.core.net.manaJson
import ev.mana.eventsync.core.Ulid
import ev.mana.eventsync.engine.EventSyncEngine
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.encodeToJsonElement

class ListsRepository(private val engine: EventSyncEngine) {
  private inline fun <reified T> encode(payload: T): JsonElement = manaJson.encodeToJsonElement(payload)

  /**
   * Every write goes through here, wrapping the JSON-encoded payload in an envelope for the list's
   * aggregate.
   */
  private suspend inline fun <reified T> emit(listId: String, type: String, payload: T) {
    engine.emit(engine.makeEnvelope(listAggregate(listId), type, manaJson.encodeToJsonElement(payload)))
  }

  /**
   * Replays each list aggregate on its own, drops lists that don't replay or are deleted, then
   * sorts favorites first, then by ascending sortOrder, then by title ignoring case.
   */
  suspend fun lists(): List<ListState> =
    engine.eventsForAggregatePrefix("list")
      .values
      .mapNotNull { ListReducer.replay(it) }
      .filter { !it.isDeleted }
      .sortedWith(
        compareByDescending<ListState> { it.isFavorites }
          .thenBy { it.sortOrder }
          .thenBy { it.title.lowercase() }
      )

  suspend fun list(listId: String): ListState? {
    val events = engine.eventsForAggregate(listAggregate(listId))
    return ListReducer.replay(events)
  }

  /**
   * Example: visible sort orders 0, 2 and 5 give a new custom list 6, and no lists give 1. Deleted
   * lists are left out by lists(), so their orders don't count.
   */
  suspend fun createList(title: String, kind: String = "custom", isDefault: Boolean = false): String {
    val listId = Ulid.generate()
    // Favorites get 0; other lists go after the highest existing sort order.
    val sortOrder = if (kind == "favorites") 0 else 1 + (lists().maxOfOrNull { it.sortOrder } ?: 0)
    emit(
      listId,
      ListEventType.CREATED,
      ListCreatedPayload(listId, title, kind, isDefault, sortOrder),
    )
    return listId
  }

  suspend fun rename(listId: String, newTitle: String) {
    emit(listId, ListEventType.RENAMED, ListRenamedPayload(listId, newTitle))
  }

  suspend fun deleteList(listId: String) {
    emit(listId, ListEventType.DELETED, ListDeletedPayload(listId))
  }

  suspend fun addToList(listId: String, ref: String) {
    emit(listId, ListEventType.QUOTE_ADDED, QuoteRefPayload(listId, ref))
  }

  suspend fun removeFromList(listId: String, ref: String) {
    emit(listId, ListEventType.QUOTE_REMOVED, QuoteRefPayload(listId, ref))
  }

  suspend fun reorderItems(listId: String, orderedRefs: List<String>) {
    emit(listId, ListEventType.ITEMS_REORDERED, ListItemsReorderedPayload(listId, orderedRefs))
  }

  // Favorites convenience.

  /** Returns the Favoriten list, creating it first if it does not exist yet. */
  suspend fun ensureFavorites(): ListState =
    lists().firstOrNull { it.isFavorites }
      ?: createList("Favoriten", "favorites", true).let { id ->
        list(id) ?: ListState(id = id, title = "Favoriten", kind = "favorites", isDefault = true)
      }

  /**
   * Returns false when no favorites list exists, without creating one.
   */
  suspend fun isFavorite(ref: String): Boolean =
    lists().firstOrNull { it.isFavorites }?.items?.contains(ref) == true

  suspend fun toggleFavorite(ref: String) {
    val favorites = ensureFavorites()
    // A ref already in the favorites just read is removed; an absent one is added.
    if (ref in favorites.items) removeFromList(favorites.id, ref) else addToList(favorites.id, ref)
  }
}
