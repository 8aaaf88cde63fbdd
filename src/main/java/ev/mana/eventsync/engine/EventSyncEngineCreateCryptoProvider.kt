/*
 * Suspending factory that returns a new NoOpCryptoProvider on each call.
 */
package ev.mana.eventsync.engine

import ev.mana.eventsync.crypto.NoOpCryptoProvider

internal suspend fun createCryptoProvider(): NoOpCryptoProvider = NoOpCryptoProvider()
