/*
 * Calls signInEffect and signOutEffect directly with Compose mutable state holders and checks the
 * messages, the password and busy flags, and the auth status they leave behind. It also drives the
 * container's auth client through a token refresh and a revoked session by editing the stored
 * session through a second ManaTokenStore. Every check runs against StubServer, which is started
 * once for the class.
 */
package ev.mana.zitare.android.ui.screens

import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import ev.mana.core.auth.AuthStatus
import ev.mana.ui.ManaTokenStore
import ev.mana.zitare.android.ZitareApp
import ev.mana.zitare.android.data.MyContribution
import ev.mana.zitare.android.data.MyProfile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.AuthStub
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class AccountEffectsTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { StubServer.start() }
    }

    private val container = ApplicationProvider.getApplicationContext<ZitareApp>().container

    @Test
    fun signInEffectSignsInOrSaysFailedAndSignOutEffectSignsOut() = runBlocking {
        // The email is padded with spaces, and the later SignedIn status carries the bare address.
        val email = mutableStateOf(" ${AuthStub.EMAIL} ")
        val password = mutableStateOf("falsch")
        val message = mutableStateOf<String?>(null)
        // Busy starts true so the check below shows that a failed sign-in clears it.
        val busy = mutableStateOf(true)
        signInEffect(container, email, password, message, busy)
        // The message combines the effect's prefix with the error text of the stub's 401 login
        // reply.
        assertEquals("Fehlgeschlagen: E-Mail oder Passwort falsch", message.value)
        // A wrong password is left in place for editing, while a successful sign-in clears it.
        assertEquals("falsch", password.value)
        assertFalse(busy.value)

        password.value = AuthStub.PASSWORD
        signInEffect(container, email, password, message, busy)
        assertEquals(AuthStatus.SignedIn(AuthStub.EMAIL), container.auth.status.value)
        assertEquals(AuthStub.USER_ID, container.auth.currentSubject())
        assertEquals(true, message.value?.startsWith("Angemeldet"))
        assertEquals("", password.value)

        // The access token is kept so the check after sign-out can show the stub no longer maps it
        // to a user. Logout revokes the refresh token together with the access token issued with
        // it.
        val token = container.auth.freshAccessToken()
        signOutEffect(container, mutableStateOf<MyProfile?>(null), mutableStateOf(emptyList<MyContribution>()), message)
        assertEquals(AuthStatus.SignedOut, container.auth.status.value)
        assertNull(container.auth.currentSubject())
        assertNull(StubServer.users[token]) // the session ended on the server too
        assertEquals("Abgemeldet (lokale Daten bleiben).", message.value)
    }

    @Test
    fun expiringTokenIsRefreshedAndARevokedSessionSignsOut() = runBlocking {
        val auth = container.auth
        // It is built on the same application context, so it reads and writes the session the auth
        // client uses.
        val store = ManaTokenStore(ApplicationProvider.getApplicationContext()) // the same stored session
        auth.signIn(AuthStub.EMAIL, AuthStub.PASSWORD)
        val first = store.session!!
        // Setting expiresAt to the current time makes the session due for refresh. The stub then
        // revokes the old refresh and access tokens and issues a new pair.
        store.session = first.copy(expiresAt = System.currentTimeMillis())
        val refreshed = auth.freshAccessToken()
        assertNotEquals(first.accessToken, refreshed)
        assertEquals(AuthStub.USER_ID, StubServer.users[refreshed])
        assertNull(StubServer.users[first.accessToken])

        // The old refresh token was removed by the refresh above, so the stub answers 401. As a
        // result, freshAccessToken gives null and the status drops to SignedOut.
        store.session = first.copy(expiresAt = 0) // its refresh token was used up above
        assertNull(auth.freshAccessToken())
        assertEquals(AuthStatus.SignedOut, auth.status.value)
    }
}
