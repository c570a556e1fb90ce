package hu.sytalin.doculex.bl;

import org.greenrobot.eventbus.EventBus;

/**
 * Feliratkozás:
 * 1. register/unregister a bus-hoz (rendszerint az activity onStart és onStop metódusában)
 * 2. esemény fogadása: @Subscribe(threadMode = ThreadMode.MAIN) annotált public method hozzáadása
 */

public final class BusProvider {
    /**
     * Returns the default EventBus, so all posters and subscribers share one bus.
     */
    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
