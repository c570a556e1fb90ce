/*
 * EventBus event carrying the Throwable that made a login attempt fail.
 */
package hu.sytalin.doculex.bo.event;

public class FailedLoginEvent {
    public final Throwable e;

    public FailedLoginEvent(Throwable e) {
        this.e = e;
    }
}
