// Stand-in for Forge's InputEvent (Forge is not available here).
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
    /** A key went down on the client. */
    public static class Key extends InputEvent {
    }
}
