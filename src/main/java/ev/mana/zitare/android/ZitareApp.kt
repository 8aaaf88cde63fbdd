/*
 * Creates the dependency container when the app starts, then runs a fixed startup sequence on a
 * background coroutine.
 */
package ev.mana.zitare.android

import android.app.Application
import ev.mana.zitare.android.di.AppContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class ZitareApp : Application() {
    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var container: AppContainer
        private set

    /**
     * SupervisorJob stops one failed child coroutine from cancelling the rest, and
     * Dispatchers.Default keeps startup off the main thread.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this, appScope)
        appScope.launch {
            // Bring up auth first, then start the sync engine.
            // Submit queue flush is best-effort.
            container.auth.bootstrap()
            container.engine.start()
            // Any exception from flush is swallowed here, so syncThemePass still runs.
            runCatching { container.submitQueue.flush() }
            container.syncThemePass()
        }
    }
}
