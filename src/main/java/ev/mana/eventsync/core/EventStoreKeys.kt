package ev.mana.eventsync.core

/** Meta-Schlüssel für [EventStore.metaGet] / [EventStore.metaSet]. */
object EventStoreKeys {
    /**
     * All keys share one metaGet/metaSet namespace, so values must stay distinct; renaming one
     * orphans values already stored.
     */
    const val ANONYMOUS_USER_ID = "anonymous-user-id"
    const val CLIENT_ID = "client-id"
    const val LAST_PULL_CURSOR = "last-pull-cursor"

    /** Letzter erfolgreicher Sync. */
    const val LAST_SYNC_AT = "last-sync-at"

    /**
     * Meta-Keys für Decrypt-Fehler beim Event-Replay: Zähler, Zeitpunkt und
     * Event des letzten Fehlers.
     */
    const val DECRYPT_FAILURE_COUNT = "decrypt-failure-count"
    const val DECRYPT_FAILURE_LAST_AT = "decrypt-failure-last-at"
    const val DECRYPT_FAILURE_LAST_EVENT = "decrypt-failure-last-event"
}
