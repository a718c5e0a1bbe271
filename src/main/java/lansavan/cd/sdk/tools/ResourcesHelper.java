package lansavan.cd.sdk.tools;

import android.content.Context;

/**
 * Looks resources up by name in the host app's package, so the SDK needs no R class of its own.
 * Each method returns 0 when no resource of that name exists.
 */
public class ResourcesHelper {

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getMipMapId(Context context, String name) {
        return getId(context, name, "mipmap");
    }

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
