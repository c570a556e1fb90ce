package hu.sytalin.doculex.bo.event;

/**
 * EventBus event, which is generated if a sync process has started.
 */
public class SyncStartedEvent {
}
