// Stand-in for Forge's IEventBus (Forge is not available here).
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** The event type is read from the listener's parameter, as Forge does with typetools. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Registers the @SubscribeEvent methods of a class (static) or of an object (instance). */
    void register(Object target);

    boolean post(Event event);
}
