/*
 * EventBus event with no fields, signalling a failed cloud login.
 */
package hu.sytalin.doculex.bo.event;

public class CloudLogInFailedEvent {
}
