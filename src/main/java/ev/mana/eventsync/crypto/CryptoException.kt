package ev.mana.eventsync.crypto

/** Fehler bei einem ungültigen Verschlüsselungs-Envelope. */
class CryptoException(message: String) : Exception(message)
