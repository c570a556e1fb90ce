package hu.sytalin.doculex.bo.event;

/**
 * EventBus event, which is generated if a sync process finished with success.
 */
public class SyncCompletedEvent {
}
