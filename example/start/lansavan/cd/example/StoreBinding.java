package lansavan.cd.example;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import static org.robolectric.Shadows.shadowOf;

/**
 * Binds the store stand-in as the Play billing service the SDK asks for, the way the device's
 * store app would answer its bind intent.
 */
public class StoreBinding {

    public static void bind(Application application, IBinder store) {
        Intent bindIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        bindIntent.setPackage("com.android.vending");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bindIntent,
                new ComponentName("com.android.vending", "InAppBillingService"), store);
    }
}
