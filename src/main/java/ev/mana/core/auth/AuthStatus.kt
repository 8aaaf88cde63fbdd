package ev.mana.core.auth

/** What the screens show of the account. */
sealed interface AuthStatus {
    data object SignedOut : AuthStatus
    data class SignedIn(val email: String) : AuthStatus
    data object TwoFactorRequired : AuthStatus
    data class Failed(val error: Throwable) : AuthStatus
}
