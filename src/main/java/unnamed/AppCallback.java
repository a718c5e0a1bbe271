package unnamed;

import android.content.Context;

/**
 * Work handed to {@link AppUtils#runAsync(Context, AppCallback)}; it runs with the context given there.
 */
public interface AppCallback {
    void call(Context context);
}
