// Stand-in for Forge's EventBus: posts an event to the listeners of its type and supertypes, by
// priority (then registration order), skipping cancelled events unless a listener receives them.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        // Forge reads the event type from the consumer when the listener is added; here offer
        // finds it out by calling the consumer and treating a cast failure as a mismatch.
        listeners.add(new Listener(EventPriority.NORMAL, false, null, consumer));
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type,
            Consumer<T> consumer) {
        listeners.add(new Listener(priority, receiveCanceled, type, consumer));
    }

    @Override
    public void register(Object target) {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent subscription = method.getAnnotation(SubscribeEvent.class);
            // Only static methods are taken, even when an instance is passed in; Forge registers
            // an instance's non-static @SubscribeEvent methods and a Class's static ones.
            if (subscription == null || !Modifier.isStatic(method.getModifiers())) continue;
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but takes no single Event");
            }
            method.setAccessible(true);
            @SuppressWarnings("unchecked")
            Class<Event> eventType = (Class<Event>) method.getParameterTypes()[0];
            Consumer<Event> handler = event -> invoke(method, event);
            listeners.add(new Listener(subscription.priority(), subscription.receiveCanceled(), eventType, handler));
        }
    }

    private static void invoke(Method method, Event event) {
        try {
            method.invoke(null, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean post(Event event) {
        List<Listener> ordered = new ArrayList<>(listeners);
        ordered.sort(Comparator.comparing(listener -> listener.priority));
        for (Listener listener : ordered) {
            if (event.isCanceled() && !listener.receiveCanceled) continue;
            listener.offer(event);
        }
        return event.isCanceled();
    }

    private static final class Listener {
        final EventPriority priority;
        final boolean receiveCanceled;
        final Class<?> type;
        final Consumer<Event> consumer;

        @SuppressWarnings("unchecked")
        Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<?> consumer) {
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.type = type;
            this.consumer = (Consumer<Event>) consumer;
        }

        void offer(Event event) {
            if (type != null) {
                if (type.isInstance(event)) consumer.accept(event);
                return;
            }
            // A lambda or method reference keeps no generic type at run time; its accept casts the
            // event first, so a cast failure in that (possibly hidden) frame, right under this one,
            // means "not this listener's type".
            try {
                consumer.accept(event);
            } catch (ClassCastException e) {
                StackTraceElement top = e.getStackTrace().length == 0 ? null : e.getStackTrace()[0];
                boolean inLambda = top != null && (top.getClassName().contains("$$Lambda")
                        || top.getClassName().equals(Listener.class.getName()) && "offer".equals(top.getMethodName()));
                if (!inLambda) throw e;
            }
        }
    }
}
