package c.c.a.c.a.j;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Stand-in for the Play Core task executors (TaskExecutors, obfuscated): no Play Store service can
 * be reached here. a runs each listener on the main looper.
 */
public final class d_2 {
    public static final Executor a = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    private d_2() {
    }
}
