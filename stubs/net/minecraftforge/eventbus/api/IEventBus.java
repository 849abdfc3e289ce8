// Stand-in for Forge's IEventBus.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A listener whose event type is read from the consumer when it is first called. */
    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type,
            Consumer<T> consumer);

    /** Registers every static @SubscribeEvent method of a class. */
    void register(Object target);

    /** Returns true when the event was cancelled. */
    boolean post(Event event);
}
