package c.c.a.c.a.j;

import java.util.concurrent.Executor;

/**
 * Stand-in for the Play Core task (com.google.android.play.core.tasks.Task, obfuscated): no Play
 * Store service can be reached here. A task holds the answer it completed with, a result or a
 * failure, and hands it to every listener added, on the listener's executor.
 */
public final class q<T> {
    private final T result;
    private final Exception failure;

    /** A completed task: successful with result when failure is null, failed otherwise. */
    public q(T result, Exception failure) {
        // Complete on creation; a Play Core task may still be pending.
        this.result = result;
        this.failure = failure;
    }

    /** Adds a failure listener; it is called only when the task failed. */
    public q<T> a(Executor executor, final a listener) {
        if (failure != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    listener.a(failure);
                }
            });
        }
        return this;
    }

    /** Adds a success listener; it is called only when the task succeeded. */
    public q<T> a(Executor executor, final b_2<? super T> listener) {
        if (failure == null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    listener.a(result);
                }
            });
        }
        return this;
    }
}
