package hu.sytalin.doculex.bo.event;

/**
 * EventBus event, which is generated at the end of an API call.
 */
public class ApiCallCompletedEvent {
}
