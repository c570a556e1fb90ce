package hu.sytalin.doculex.bo.event;

/**
 * EventBus event, which is generated if a sync process failed.
 */
public class SyncFailedEvent {
    /**
     * Starts false and is the only field here that is not final, so a subscriber can change it.
     */
    public boolean isDialogShown = false;
}
