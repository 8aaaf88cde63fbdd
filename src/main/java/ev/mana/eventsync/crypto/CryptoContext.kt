package ev.mana.eventsync.crypto

/**
 * Rahmen für bereichsbasierte Verschlüsselung eines Event-Payloads.
 *
 * [aggregateId] ist das Verarbeitungssubjekt des Payloads (z. B. die
 * `aggregateId` eines Todo), [attributedToUserId] der bereichsgebende Nutzer
 * und [appId] der App-Schlüssel-Kontext.
 */
data class CryptoContext(
    val aggregateId: String,
    val attributedToUserId: String,
    val appId: String
)
