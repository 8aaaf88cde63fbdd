package ev.mana.eventsync.crypto

/**
 * Für [scopeId] wurde kein Schlüssel gefunden.
 */
class ScopeNotFoundException(val scopeId: String) : Exception("scope key not found: $scopeId")
