/*
 * EventBus event carrying an int that identifies which cloud service completed login.
 */
package hu.sytalin.doculex.bo.event;

public class CloudLogInCompletedEvent {
    public final int cloudService;

    public CloudLogInCompletedEvent(int cloudService) {
        this.cloudService = cloudService;
    }
}
