package ev.mana.zitare.android.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * One-bit onboarding-visited flag backed by the same DataStore
 * the appearance store uses. Stored as the string "true".
 */
class OnboardingStore(private val context: Context) {

    /**
     * Renaming this key orphans the stored flag and shows onboarding again to existing users.
     */
    internal val SEEN: Preferences.Key<String> = stringPreferencesKey("onboarding_v1_seen")

    /** Flow emitting true once the user has dismissed onboarding. */
    val seen: Flow<Boolean> = context.appearanceStore.data.map {
        // A missing key or any other stored value reads as false, so new installs start with
        // onboarding unseen.
        it[SEEN] == "true"
    }

    suspend fun markSeen(): Preferences {
        return context.appearanceStore.edit { it[SEEN] = "true" }
    }
}
