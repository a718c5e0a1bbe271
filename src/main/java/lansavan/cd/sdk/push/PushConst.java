/*
 * Constants shared by the push classes: extra keys on alarm, tap and launch intents, the launcher
 * icon resource name, the FCM channel id and request code, and the PushSource values written under
 * PUSH_FROM_KEY.
 */
package lansavan.cd.sdk.push;

public class PushConst {
    public static final int PUSH_REQUEST_CODE_FORFCM = 471;
    public static final String PUSH_DEFAULT_ICON_NAME = "ic_launcher";
    public static final String PUSH_LOCAL_TITLE_KEY = "local_push_title";
    public static final String PUSH_LOCAL_CONTENT_KEY = "local_push_content";
    public static final String PUSH_LOCAL_TYPE_KEY = "local_push_type";

    public static final String PUSH_FROM_KEY = "push_from";
    public static final String PUSH_CHANNEL_FORFCM = "fcm_tapcolor";
    public enum PushSource{
        LocalPush,
        FcmPush,
        UnKnown
    }
}
