package unnamed;

import android.content.Context;

/**
 * Runs a callback with the context it was created with.
 */
public class ContextRunnable implements Runnable {

    private final AppCallback callback;
    private final Context context;

    public ContextRunnable(AppCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void run() {
        callback.call(context);
    }
}
