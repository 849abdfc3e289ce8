// Stand-in for Forge's ParallelDispatchEvent: a setup event whose enqueued work runs afterwards on the main thread.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraftforge.eventbus.api.Event;

public class ParallelDispatchEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        work.add(() -> {
            runnable.run();
            done.complete(null);
        });
        return done;
    }

    /** Runs the enqueued work; the loader calls it after the event has been dispatched. */
    public void runEnqueuedWork() {
        for (Runnable runnable : new ArrayList<>(work)) {
            runnable.run();
        }
        work.clear();
    }
}
