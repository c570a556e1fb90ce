package hu.sytalin.doculex.bo.event;

/**
 * EventBus event, which is generated at the start of an API call.
 */
public class ApiCallStartedEvent {
}
