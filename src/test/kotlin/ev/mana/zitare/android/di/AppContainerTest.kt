/*
 * Checks two container services against StubServer. After sign-in, syncThemePass both reports this
 * app as visited and brings other apps the server lists as tried into appearance.triedApps. A
 * feedback message sent while signed out is recorded by the stub with a null user.
 */
package ev.mana.zitare.android.di

import androidx.test.core.app.ApplicationProvider
import ev.mana.zitare.android.ZitareApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.AuthStub
import stubs.StubServer
import java.util.concurrent.ConcurrentHashMap

@RunWith(RobolectricTestRunner::class)
class AppContainerTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { StubServer.start() }
    }

    private val container = ApplicationProvider.getApplicationContext<ZitareApp>().container

    @Test
    fun syncThemePassMergesTriedAppsAndMarksThisAppVisited() = runBlocking {
        container.auth.signIn(AuthStub.EMAIL, AuthStub.PASSWORD)
        // This seeds the server's tried-apps set for the account with another app, creating the
        // set when absent.
        AuthStub.triedApps.getOrPut(AuthStub.USER_ID) { ConcurrentHashMap.newKeySet() } += "kalender"
        container.syncThemePass()
        assertTrue("zitare" in AuthStub.triedApps.getValue(AuthStub.USER_ID))
        assertTrue("kalender" in container.appearance.triedApps.first())
    }

    @Test
    fun feedbackReachesTheStandIn() = runBlocking {
        container.auth.signOut()
        container.feedback.send("Schöne Auswahl, gern mehr Latein.")
        val (user, body) = AuthStub.feedback.last()
        assertEquals(null, user)
        // Body values are JSON elements whose toString keeps the surrounding quotes, hence the
        // trim.
        assertEquals("Schöne Auswahl, gern mehr Latein.", body["message"].toString().trim('"'))
        assertEquals("zitare", body["appId"].toString().trim('"'))
    }
}
