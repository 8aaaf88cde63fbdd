package ev.mana.zitare.android.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import ev.mana.core.net.manaJson
import kotlinx.coroutines.flow.first
import kotlinx.serialization.builtins.ListSerializer

/**
 * Persists submissions that didn't make it to the server (expired token, no
 * connection). DataStore-backed. Permanent rejections (4xx except 401) are dropped.
 */
class SubmitQueue(
  private val context: Context,
  private val api: () -> ZitareApi?,
) {
  private val KEY = stringPreferencesKey("queue_json")

  private suspend fun read(): List<QueuedSubmission> {
    // A missing key means nothing has been queued yet.
    val raw = context.submitQueueStore.data.first()[KEY] ?: return emptyList()
    // Stored JSON that fails to decode reads as an empty list, so the next write replaces it and
    // those items are lost.
    return runCatching { manaJson.decodeFromString(ListSerializer(QueuedSubmission.serializer()), raw) }.getOrDefault(emptyList())
  }

  private suspend fun write(items: List<QueuedSubmission>) {
    context.submitQueueStore.edit { prefs ->
      prefs[KEY] = manaJson.encodeToString(ListSerializer(QueuedSubmission.serializer()), items)
    }
  }

  suspend fun pendingCount(): Int = read().size
  suspend fun pending(): List<QueuedSubmission> = read()
  suspend fun deleteAt(index: Int) {
    val items = read().toMutableList()
    // An out-of-range index changes nothing and skips the write.
    if (index in items.indices) {
      items.removeAt(index)
      write(items)
    }
  }

  suspend fun enqueue(draft: QuoteDraft) {
    write(read() + QueuedSubmission(draft = draft))
  }

  /** Submits queued items in order; returns how many were delivered. */
  suspend fun flush(): Int {
    // Without an API client nothing is tried and the stored queue stays as it is.
    val api = api() ?: return 0
    val items = read().toMutableList()
    if (items.isEmpty()) return 0
    val remaining = mutableListOf<QueuedSubmission>()
    var delivered = 0
    var stopped = false
    for ((index, item) in items.withIndex()) {
      if (stopped) {
        remaining += item
        continue
      }
      try {
        api.submit(item.draft)
        delivered++
      } catch (e: ApiException) {
        // Server errors outside 4xx are kept with no attempt limit. Only other failures give up at
        // 50 attempts; for example, an item with 49 attempts that fails again is dropped.
        when {
          // This is checked before the 4xx range, so a 401 is kept rather than dropped.
          e.status == 401 -> {
            // Unauthorized — keep this and all later items, stop flushing.
            remaining += item
            stopped = true
          }
          e.status in 400..499 -> { /* permanent rejection — drop */ }
          else -> remaining += item.copy(attempts = item.attempts + 1, lastError = e.message)
        }
      } catch (e: Throwable) {
        // Offline / transient — keep for next attempt, up to 50 attempts.
        if (item.attempts + 1 < 50) remaining += item.copy(attempts = item.attempts + 1, lastError = e.message)
      }
      if (stopped) {
        // Items after the 401 keep their order untried, so the next flush starts again at the
        // rejected item.
        remaining += items.subList(index + 1, items.size)
        break
      }
    }
    // The queue is always rewritten, so a fully delivered queue is stored as an empty list. Drafts
    // enqueued while the flush was running stay behind the remaining ones.
    write(remaining + read().drop(items.size))
    return delivered
  }
}

/**
 * The top-level delegate keeps a single DataStore per process for this file name.
 */
internal val Context.submitQueueStore by preferencesDataStore(name = "zitare-submit-queue")
