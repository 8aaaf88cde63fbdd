@file:JvmName("SubmitQueueKt")

package ev.mana.zitare.android.data

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * The top-level delegate keeps a single DataStore per process for this file name.
 */
internal val Context.submitQueueStore by preferencesDataStore(name = "zitare-submit-queue")
