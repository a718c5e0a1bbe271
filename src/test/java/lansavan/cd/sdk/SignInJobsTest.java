/*
 * Covers Google and Facebook sign-in through Firebase Auth, the user-info query, cloud saves in
 * Firestore and sign-out. Each sign-in starts a screen for a result; answer takes that screen,
 * checks its request code, feeds back a result built by the fake GoogleSignIn or LoginManager and
 * parses the last OnLoginResultMessage. Setup signs out of Firebase and Facebook and clears
 * Firestore, so each test starts with no user and no stored data. A reply holds LoginResult, and
 * then either UserName, UserPhoto, UserId and LoginPlatform on success or a Reason on failure.
 */
package lansavan.cd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import lansavan.cd.sdk.firestore.FirestoreCenter;

public class SignInJobsTest extends HostTestBase {

    /**
     * The photo URL given to both providers; the reply must carry it back unchanged in UserPhoto.
     */
    private static final String PHOTO = "https://photos.invalid/ann.png";

    @Before
    public void signedOut() {
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
        FirebaseFirestore.clearForTests();
    }

    private static String last(String method) {
        List<String> texts = messages(method);
        // Returns the most recent message for the method; it throws IndexOutOfBoundsException if
        // none was sent.
        return texts.get(texts.size() - 1);
    }

    /** The sign-in screen the SDK started, answered with the result the user gave. */
    private JSONObject answer(int requestCode, int resultCode, Intent data) {
        // Taking the next started screen removes it, so a later call only sees screens started
        // after this one.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, screen.requestCode);
        shadowOf(activity).receiveResult(screen.intent, resultCode, data);
        // Reads the reply right after receiveResult, so the SDK must have answered within that
        // call.
        return JSON.parseObject(last("OnLoginResultMessage"));
    }

    private JSONObject signInWithGoogle() {
        sdk.loginGoogle("x");
        // Peeks instead of taking the screen, so that answer can still take it; the fake account
        // is built from the screen's own intent.
        Intent screen = shadowOf(activity).peekNextStartedActivityForResult().intent;
        return answer(FirestoreCenter.RC_SIGN_IN, Activity.RESULT_OK, GoogleSignIn.answerAccount(screen, "g-7", "Ann Lee", PHOTO));
    }

    private static void assertSignedIn(JSONObject reply) {
        assertEquals("Success", reply.getString("LoginResult"));
        assertEquals("Ann Lee", reply.getString("UserName"));
        assertEquals(PHOTO, reply.getString("UserPhoto"));
        // UserId is the Firebase uid, not the provider's id such as "g-7" or "f-9".
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), reply.getString("UserId"));
    }

    @Test
    public void loginGoogleAnswersWithTheSignedInAccount() {
        JSONObject reply = signInWithGoogle();
        assertSignedIn(reply);
        assertEquals("Google", reply.getString("LoginPlatform"));
    }

    @Test
    public void loginGoogleReusesTheSignedInSessionWithoutAScreen() {
        String uid = signInWithGoogle().getString("UserId");
        sdk.loginGoogle("x");
        // With a Firebase user still signed in, a second loginGoogle starts no screen and answers
        // at once with the same uid.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        List<String> replies = messages("OnLoginResultMessage");
        assertEquals(2, replies.size());
        assertEquals(uid, JSON.parseObject(replies.get(1)).getString("UserId"));
    }

    @Test
    public void loginGoogleCancelledAnswersFailed() {
        sdk.loginGoogle("x");
        JSONObject reply = answer(FirestoreCenter.RC_SIGN_IN, Activity.RESULT_CANCELED, GoogleSignIn.answerCancel());
        assertEquals("Failed", reply.getString("LoginResult"));
        // A cancelled Google screen gives no account, so the reply fails with this reason and
        // Firebase stays signed out.
        assertEquals("GoogleSignInAccount is null", reply.getString("Reason"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void loginFacebookAnswersWithTheSignedInAccount() {
        sdk.loginFacebook("x");
        JSONObject reply = answer(LoginManager.REQUEST_CODE, Activity.RESULT_OK, LoginManager.answerAccount("f-9", "Ann Lee", PHOTO));
        assertSignedIn(reply);
        assertEquals("Facebook", reply.getString("LoginPlatform"));
    }

    @Test
    public void loginFacebookThatFirebaseRefusesAnswersFailedAfterAnEarlierLogin() {
        sdk.loginFacebook("x");
        answer(LoginManager.REQUEST_CODE, Activity.RESULT_OK, LoginManager.answerAccount("f-9", "Ann Lee", PHOTO));
        // Signs out between the two logins, so the second one goes through the screen and Firebase
        // again.
        sdk.logoutByFirebase();
        sdk.loginFacebook("x");
        // The screen's token carries no account claims, so Firebase refuses it.
        JSONObject reply = answer(LoginManager.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("id", "f-9").putExtra("name", "Ann Lee").putExtra("token", "expired"));
        assertEquals("Failed", reply.getString("LoginResult"));
        // Only the start of Reason is fixed here.
        assertTrue(reply.getString("Reason").startsWith("login firebase from facebook failed"));
    }

    @Test
    public void loginFacebookCancelledAnswersFailed() {
        sdk.loginFacebook("x");
        JSONObject reply = answer(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, LoginManager.answerCancel());
        assertEquals("Failed", reply.getString("LoginResult"));
        assertEquals("Login facebook cancel", reply.getString("Reason"));
    }

    @Test
    public void getLoginUserInfoIsEmptyUntilSignedIn() {
        sdk.getLoginUserInfo();
        // Before any sign-in OnGetUserInfo answers an empty string; afterwards it carries the same
        // fields as a login reply.
        assertEquals("", last("OnGetUserInfo"));
        signInWithGoogle();
        sdk.getLoginUserInfo();
        assertSignedIn(JSON.parseObject(last("OnGetUserInfo")));
    }

    @Test
    public void cloudSaveWritesAndReadsTheUsersDocument() {
        signInWithGoogle();
        long before = System.currentTimeMillis() / 1000;
        // The level's data is a JSON string that holds JSON, while coins is a plain number; each
        // write answers "true" on OnUpdateOrAddData.
        sdk.updateOrAddDocData("saves", "level", "{\"data\": \"{\\\"stage\\\": 3}\"}");
        sdk.updateOrAddDocData("saves", "coins", "{\"data\": 5}");
        assertEquals(List.of("true", "true"), messages("OnUpdateOrAddData"));

        sdk.getFirebaseDocData("saves", "level");
        JSONObject one = JSON.parseObject(last("OnGetStoreData"));
        assertEquals("level", one.getString("fireKey"));
        assertEquals("Success", one.getString("fireFlag"));
        // The stored string comes back as a nested object under fireData, with fireKey naming the
        // key read.
        assertEquals(3, one.getJSONObject("fireData").getIntValue("stage"));

        // An empty key reads the whole document: each saved key plus a time field in Unix seconds,
        // checked to lie between the test start and now.
        sdk.getFirebaseDocData("saves", "");
        JSONObject whole = JSON.parseObject(last("OnGetStoreData")).getJSONObject("fireData");
        assertEquals(3, whole.getJSONObject("level").getIntValue("stage"));
        assertEquals(5, whole.getIntValue("coins"));
        long time = Long.parseLong(whole.getString("time"));
        assertTrue(time >= before && time <= System.currentTimeMillis() / 1000);
    }

    @Test
    public void logoutByFirebaseSignsTheUserOut() {
        signInWithGoogle();
        sdk.logoutByFirebase();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        sdk.getLoginUserInfo();
        assertEquals("", last("OnGetUserInfo"));
    }

    @Test
    public void logoutByFirebaseSignsOutASessionThatTheNextRunReused() {
        signInWithGoogle();
        // startHost stands for the next run; loginGoogle there reuses the still signed-in session,
        // and logout must clear that reused session too.
        startHost();
        sdk.loginGoogle("x");
        sdk.logoutByFirebase();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
