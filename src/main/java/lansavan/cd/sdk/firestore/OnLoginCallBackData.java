/*
 * Holds the outcome of one login: user id and name, result and platform. checkResult treats
 * Logined like Success.
 */
package lansavan.cd.sdk.firestore;

public class OnLoginCallBackData {
    public String UserId;
    public String UserName;
    public LoginResult CurLoginResult;
    public LoginPlatform CurLoginPlatform;


    public enum LoginPlatform {
        Facebook,
        Google,
    };

    public enum LoginResult {
        Success,
        Failed,
        Cancel,
        Logined,
    }
}
