package ev.mana.zitare.android.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

// Single shared DataStore for theme preferences.
private val Context.appearanceStore: DataStore<Preferences> by preferencesDataStore(name = "zitare-appearance")
