package ev.mana.zitare.android.di

import android.content.Context
import ev.mana.core.auth.AuthClient
import ev.mana.core.net.manaHttpClient
import ev.mana.core.services.FeedbackClient
import ev.mana.eventsync.engine.EventSyncConfig
import ev.mana.eventsync.engine.EventSyncEngine
import ev.mana.eventsync.engine.createEventSyncEngine
import ev.mana.eventsync.room.createEventSyncDatabase
import ev.mana.eventsync.room.RoomEventStore
import ev.mana.ui.ManaAvatarImageStore
import ev.mana.ui.ManaTokenStore
import ev.mana.zitare.android.data.AppearanceStore
import ev.mana.zitare.android.data.ListsRepository
import ev.mana.zitare.android.data.OnboardingStore
import ev.mana.zitare.android.data.SubmitQueue
import ev.mana.zitare.android.data.ThemePassClient
import ev.mana.zitare.android.data.ZitareApi
import ev.mana.zitare.android.data.ZitareRepository
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.CoroutineScope

/**
 * Manual dependency container wiring the app's network, auth, sync and
 * storage services.
 */
class AppContainer(appContext: Context, scope: CoroutineScope) {

    // ── Network plumbing ────────────────────────────────────────────

    private val http: HttpClient = manaHttpClient(OkHttp.create())

    val repo = ZitareRepository(http = http)

    // ── Auth ────────────────────────────────────────────────────────

    private val tokenStore = ManaTokenStore(appContext)
    /**
     * Kotlin initialises properties top to bottom. avatarStore, engine, feedback and themePass all
     * read auth, so it must stay above them or they would see it unset.
     */
    val auth: AuthClient = AuthClient(http, AUTH_URL, tokenStore)

    /** Avatar image store. */
    val avatarStore: ManaAvatarImageStore = ManaAvatarImageStore(http, auth)

    // ── EventSync engine (Room-backed event store) ──────────────────

    private val db = createEventSyncDatabase(appContext, "zitare-events.db")
    private val eventStore = RoomEventStore(db.dao())

    /**
     * The engine config and the WebSocket factory each get SYNC_URL and "zitare" separately. Keep
     * the two in step when changing either.
     */
    val engine: EventSyncEngine = createEventSyncEngine(
        config = EventSyncConfig(
            appId = "zitare",
            syncUrl = SYNC_URL,
            authBaseUrl = AUTH_URL,
            enableWebSocket = true,
        ),
        auth = auth,
        store = eventStore,
        http = http,
        scope = scope,
        webSocketFactory = { onSyncAvailable ->
            ev.mana.eventsync.transport.KtorSyncWebSocket(
                baseUrl = SYNC_URL,
                appId = "zitare",
                auth = auth,
                scope = scope,
                onSyncAvailable = onSyncAvailable,
            )
        },
    )

    // ── Domain repositories ─────────────────────────────────────────

    /** Lists repository backed by the sync engine. */
    val lists = ListsRepository(engine)

    /** Client for quote submissions and the contributor profile. */
    val api: ZitareApi = ZitareApi(http, auth, API_URL)

    /** Queue for quote submissions; it resolves [api] through a provider. */
    val submitQueue: SubmitQueue = SubmitQueue(appContext) { api }

    /**
     * In-app user feedback client, tagged with the installed version name
     * (null when it can't be read).
     */
    val feedback: FeedbackClient = FeedbackClient(
        http = http,
        auth = auth,
        appId = "zitare",
        appVersion = kotlin.runCatching {
            // The (String, Int) overload of getPackageInfo is deprecated. runCatching turns any
            // lookup failure into a null version instead of failing construction.
            @Suppress("DEPRECATION")
            appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName
        }.getOrNull(),
    )

    // ── App-configurator pass (cross-app tried-apps) ──
    /** Appearance preferences, DataStore-backed. */
    val appearance: AppearanceStore = AppearanceStore(appContext)

    /** Onboarding state store. */
    val onboarding: OnboardingStore = OnboardingStore(appContext)

    /** Account-scoped tried-apps list. */
    val themePass: ThemePassClient = ThemePassClient(http, auth, AUTH_URL)

    /**
     * Merge the account's tried-apps set into the local appearance prefs and
     * mark this app visited. Skipped without a signed-in subject; any failure
     * is ignored.
     */
    suspend fun syncThemePass() {
        try {
            // With no signed-in subject, neither remote call is made.
            auth.currentSubject() ?: return
            // The fetched set is merged before markVisited runs. If markVisited throws, that first
            // merge has already been applied.
            appearance.addTriedApps(themePass.fetchTriedApps())
            appearance.addTriedApps(themePass.markVisited(AppearanceStore.OWN_APP))
        } catch (_: Throwable) { }
    }

    /**
     * API_URL has the same value as ZitareApi's default apiBaseUrl. Keep both in step when
     * changing either.
     */
    companion object {
        val API_URL: String get() = System.getProperty("zitare.apiUrl", "https://api.quotes.example")
        val AUTH_URL: String get() = System.getProperty("zitare.authUrl", "https://auth.platform.example")
        val SYNC_URL: String get() = System.getProperty("zitare.syncUrl", "https://sync.platform.example")
    }
}
