package ev.mana.eventsync.crypto

/**
 * Der Schlüssel für [scopeId] wurde vernichtet und ist nicht mehr verfügbar.
 */
class ScopeShreddedException(val scopeId: String) : Exception("scope key shredded (gone): $scopeId")
