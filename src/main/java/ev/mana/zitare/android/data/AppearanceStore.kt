/*
 * Exposes appearance preferences as flows over one shared DataStore and writes them through
 * suspend setters that return the preferences after the edit. Every flow maps the same data
 * stream, so each edit makes all four re-emit. Missing or unreadable values fall back to defaults
 * on read rather than being repaired in storage.
 */
package ev.mana.zitare.android.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import ev.mana.tokens.ManaTheme
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// Single shared DataStore for theme preferences.
internal val Context.appearanceStore: DataStore<Preferences> by preferencesDataStore(name = "zitare-appearance")

/**
 * Appearance settings in the appearance DataStore.
 *
 * Holds theme_mode, theme_variant, reader_scale, and `tried_apps`, a
 * comma-separated list of app slugs. Adding tried apps never removes a
 * stored slug.
 */
class AppearanceStore(private val context: Context) {

    // Added to triedApps on every read and removed on every write, so it never needs to be stored.
    companion object { const val OWN_APP = "zitare" }

    private val MODE = stringPreferencesKey("theme_mode")
    private val SCALE = stringPreferencesKey("reader_scale")
    private val VARIANT = stringPreferencesKey("theme_variant")
    private val TRIED = stringPreferencesKey("tried_apps")

    val themeMode: Flow<ThemeMode> = context.appearanceStore.data.map {
        // valueOf throws on a stored name that is not an enum constant; runCatching turns that
        // into SYSTEM, so a stored "DARK2" reads as SYSTEM.
        runCatching { ThemeMode.valueOf(it[MODE] ?: "SYSTEM") }.getOrDefault(ThemeMode.SYSTEM)
    }

    val readerScale: Flow<ReaderScale> = context.appearanceStore.data.map {
        runCatching { ReaderScale.valueOf(it[SCALE] ?: "MEDIUM") }.getOrDefault(ReaderScale.MEDIUM)
    }

    val themeVariant: Flow<String> = context.appearanceStore.data.map {
        // The stored id is returned as is, with no check that it names a known theme.
        it[VARIANT] ?: ManaTheme.BUCHSEITE.id
    }

    /**
     * Always contains OWN_APP.
     */
    val triedApps: Flow<Set<String>> = context.appearanceStore.data.map {
        (it[TRIED]?.split(",")?.filter(String::isNotBlank)?.toSet() ?: emptySet()) +
            OWN_APP
    }

    suspend fun setThemeMode(mode: ThemeMode): Preferences {
        return context.appearanceStore.edit { it[MODE] = mode.name }
    }

    suspend fun setReaderScale(scale: ReaderScale): Preferences {
        return context.appearanceStore.edit { it[SCALE] = scale.name }
    }

    suspend fun setThemeVariant(id: String): Preferences {
        return context.appearanceStore.edit { it[VARIANT] = id }
    }

    // Merges as a set, so duplicates collapse: stored "a,b" plus [b, c, zitare] is saved as
    // "a,b,c".
    suspend fun addTriedApps(apps: Collection<String>): Preferences {
        return context.appearanceStore.edit { prefs ->
            val current = prefs[TRIED]?.split(",")
                ?.filter(String::isNotBlank)?.toMutableSet() ?: mutableSetOf()
            current += apps
            current -= OWN_APP  // never round-trip the own-app marker
            // An empty set saves "", which reads back as empty because blank entries are filtered
            // out.
            prefs[TRIED] = current.joinToString(",")
        }
    }
}
