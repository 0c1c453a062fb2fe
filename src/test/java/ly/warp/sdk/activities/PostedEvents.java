/*
 * Tests register an instance on the default EventBus around an action, then read list in the order
 * the events arrived.
 */
package ly.warp.sdk.activities;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import ly.warp.sdk.utils.managers.WarplyEventBusManager;

/** Collects the events posted on EventBus while registered. */
public class PostedEvents {

    final List<WarplyEventBusManager> list = new ArrayList<>();

    @Subscribe
    public void onEvent(WarplyEventBusManager event) {
        list.add(event);
    }
}
