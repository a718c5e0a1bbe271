/*
 * Wraps Firestore document reads, writes and snapshot listeners, plus Firebase sign-in through
 * Google or Facebook, for one Activity. Results come back only through the dao listener callbacks,
 * and only once each Firestore or Auth Task completes. Several read and write methods do nothing,
 * and do not call their listener, when mFirebaseFirestore is null. mExistDocs caches documents
 * known to exist: checkDocExist fills it, deleteDoc clears single entries, and createDoc relies on
 * it. Sign-in keeps the caller's listener in mOnLoginListener and starts the Google intent or the
 * Facebook login. It needs the host Activity to forward onActivityResult, so the result reaches
 * Firebase, which sets mFirebaseUser and calls the listener.
 */
package lansavan.cd.sdk.firestore;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.WriteBatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lansavan.cd.sdk.firestore.dao.OnCheckAddListener;
import lansavan.cd.sdk.firestore.dao.OnCheckSnapshotListener;
import lansavan.cd.sdk.firestore.dao.OnDeleteDocListener;
import lansavan.cd.sdk.firestore.dao.OnGetDocSnapshotListener;
import lansavan.cd.sdk.firestore.dao.OnGetDocTargetListener;
import lansavan.cd.sdk.firestore.dao.OnLoginListener;
import lansavan.cd.sdk.firestore.dao.OnLogoutListener;
import lansavan.cd.sdk.firestore.dao.OnRecieveDataChangeListener;
import lansavan.cd.sdk.firestore.dao.OnRecieveTargetKeyChangeListener;
import lansavan.cd.sdk.firestore.dao.OnUpdateDocListener;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.tools.ResourcesHelper;

public class FirestoreCenter {

    /**
     * Log tag used by the Android Log and LogCenter calls in this class.
     */
    public static final String TAG = "UnityFirestore";
    /**
     * Firestore instance set in the constructor; several methods check it for null and then do
     * nothing, including not calling their listener.
     */
    public FirebaseFirestore mFirebaseFirestore;
    public Activity mActivity;
    /**
     * Entries added by addTargetKeyListener and found again by collection, document and key name
     * in removeTargetKeyListener.
     */
    public ArrayList<FirestoreTargetKeyDefine> mTargetKeyUpdateListenerList;

    public FirebaseAuth mAuth;
    /**
     * Request code for the Google sign-in intent; onActivityResult compares against it to pick out
     * Google results.
     */
    public static final int RC_SIGN_IN = 9001;
    public GoogleSignInClient mGoogleSignInClient;
    /**
     * Receives Facebook login results once onActivityResult forwards them, and then drives the
     * callback registered in the constructor.
     */
    public CallbackManager mCallbackManager;
    /**
     * Listener of the login in progress; nothing clears it after a callback, so a later Google or
     * Facebook result still reaches it.
     */
    public OnLoginListener mOnLoginListener;
    /**
     * Set by a successful credential sign-in or by reusing the current Firebase user;
     * logoutFirebase signs out only when it is non-null.
     */
    public FirebaseUser mFirebaseUser;
    /**
     * Set only when loginGoogle or loginFacebook reuses a Firebase user who is already signed in.
     */
    public String mUserId;
    /**
     * Last failure text, passed with every login callback; nothing here clears it, so a later
     * success carries the last failure's text, or "" if none happened.
     */
    public String mCurReason = "";
    /**
     * "collection/document" of each document that a read has found; checkDocExist answers true for
     * these without reading. deleteDoc takes its document out.
     */
    public Set<String> mExistDocs = new HashSet<>();
    /**
     * The snapshot listener registration of each watched "collection/document".
     */
    public Map<String, ListenerRegistration> mDocListeners = new HashMap<>();
    public static boolean IsGetLogin;

    /**
     * Looks up the string resource named default_web_client_id for requestIdToken, so the Google
     * account carries the ID token that firebaseAuthWithGoogle exchanges for a Firebase
     * credential. The activity is kept for starting sign-in and for scoping the Google auth
     * listener.
     */
    public FirestoreCenter(Activity activity) {
        if (mFirebaseFirestore == null) {
            mFirebaseFirestore = FirebaseFirestore.getInstance();
        }
        mAuth = FirebaseAuth.getInstance();
        mActivity = activity;
        mTargetKeyUpdateListenerList = new ArrayList<>();
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(mActivity.getString(ResourcesHelper.getStringId(activity, "default_web_client_id")))
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
        // The callback is registered on the LoginManager singleton, so Facebook results arrive
        // here only after onActivityResult passes them to this manager.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            // Held in a field so the tracker's own callback can stop it.
            public ProfileTracker mProfileTracker;

            @Override
            public void onSuccess(LoginResult loginResult) {
                LogCenter.i(TAG, "Login fb suc");
                // The profile can still be null right after login; a ProfileTracker then waits for
                // it. checkResult reads Profile.getCurrentProfile again and fails the login if it
                // is still null.
                Profile facebookProfile = Profile.getCurrentProfile();
                if (facebookProfile == null) {
                    mProfileTracker = new ProfileTracker() {

                        @Override
                        public void onCurrentProfileChanged(
                                Profile oldProfile,
                                Profile currentProfile) {
                            // Tracking stops only once a profile arrives, but checkResult runs on
                            // every change, so a change to null reports a failure while tracking
                            // goes on.
                            if (currentProfile != null) {
                                mProfileTracker.stopTracking();
                            }
                            checkResult(OnLoginCallBackData.LoginResult.Success);
                        }
                    };
                } else {
                    LogCenter.i("facebook - profile", facebookProfile.getFirstName());
                    checkResult(OnLoginCallBackData.LoginResult.Success);
                }

            }

            @Override
            public void onCancel() {
                // Cancel and error set mCurReason first, because checkResult passes it to the
                // login listener together with a null user.
                mCurReason = "Login facebook cancel";
                LogCenter.i(TAG, mCurReason);
               checkResult(OnLoginCallBackData.LoginResult.Cancel);
            }

            @Override
            public void onError(FacebookException error) {
                mCurReason = "Login facebook error： " + error.getMessage();
                LogCenter.e(TAG, mCurReason);
                checkResult(OnLoginCallBackData.LoginResult.Failed);

            }
        });
    }

    /**
     * Answers true from mExistDocs when the path is cached; otherwise it reads with the given
     * source. Only positive results are cached, so a missing document is read again every time.
     * Example: collection "users" and docName "u1" give the key "users/u1". When the path is not
     * cached and mFirebaseFirestore is null, the listener is not called.
     */
    public void checkDocExist(@NonNull Source source, @NonNull String collectName, @NonNull String docName, @NonNull final OnCheckSnapshotListener listener) {
        String docPath = collectName + "/" + docName;
        if (!mExistDocs.contains(docPath)) {
            if (mFirebaseFirestore != null) {
                getDocumentInfo(source, collectName, docName, new OnGetDocSnapshotListener() {
                    @Override
                    public void onGetDocSnapshot(DocumentSnapshot snapshot) {
                        // A failed read arrives as a null snapshot and is reported as not
                        // existing.
                        if (snapshot != null && snapshot.exists()) {
                            mExistDocs.add(docPath);
                            listener.onCheckSnapshot(true);
                        } else {
                            listener.onCheckSnapshot(false);
                        }
                    }
                });
            }
        } else {
            listener.onCheckSnapshot(true);
        }

    }

    /**
     * Watches one document and passes each non-empty field map to the listener, on every change,
     * until removeDocListener is called.
     */
    public void addDocListener(@NonNull String collectionName, @NonNull String docName, @NonNull final OnRecieveDataChangeListener listener) {
        if (mFirebaseFirestore != null) {
            DocumentReference documentReference = mFirebaseFirestore.collection(collectionName).document(docName);
            // The registration is kept until removeDocListener, and replaces an earlier listener on
            // the same document. Errors are only logged, and missing or empty documents are not
            // delivered.
            ListenerRegistration registration = documentReference.addSnapshotListener((snapshot, e) -> {
                if (e != null) {
                    Log.i(TAG, String.format("Listen collection=%s document=%s failed.", collectionName, docName), e);
                    return;
                }

                if (snapshot != null && snapshot.exists()) {
                    Map<String, Object> map = snapshot.getData();
                    if (map != null && !map.isEmpty()) {
                        listener.onRecieveDataChange(map);
                        addTargetKeyUpdateListener(map);
                        Log.i(TAG, String.format("Changed data from collection=%s document=%s data=%s", collectionName, docName, JSON.toJSONString(map)));
                    }
                } else {
                    Log.i(TAG, "Current data: null");
                }
            });
            // Uses the same "collection/document" key as mExistDocs. put returns any registration
            // it replaced, and that one is removed so at most one listener stays active per
            // document.
            ListenerRegistration earlier = mDocListeners.put(collectionName + "/" + docName, registration);
            if (earlier != null) {
                earlier.remove();
            }
        }
    }


    /**
     * Stops updates for that document and drops the registration; nothing happens when none was
     * added.
     */
    public void removeDocListener(String collectName, String docName) {
        ListenerRegistration registration = mDocListeners.remove(collectName + "/" + docName);
        if (registration != null) {
            registration.remove();
        }
    }

    public void addTargetKeyUpdateListener(Map<String, Object> map) {

    }

    /**
     * Only records the entry; contains uses FirestoreTargetKeyDefine.equals, so an entry equal to
     * one already in the list is not added twice.
     */
    public void addTargetKeyListener(String collectName, String docName, String targetName, OnRecieveTargetKeyChangeListener listener) {
        if (mTargetKeyUpdateListenerList != null) {
            FirestoreTargetKeyDefine targetKeyDefine = new FirestoreTargetKeyDefine(collectName, docName, targetName, listener);
            if (!mTargetKeyUpdateListenerList.contains(targetKeyDefine)) {
                mTargetKeyUpdateListenerList.add(targetKeyDefine);
            }
        }
    }

    /**
     * Removes at most one entry per call, the first whose collection, document and key names equal
     * the arguments.
     */
    public void removeTargetKeyListener(String collectName, String docName, String targetName) {
        if (mTargetKeyUpdateListenerList != null) {
            FirestoreTargetKeyDefine targetKeyDefine = getFirestoreTargetKeyDefine(collectName, docName, targetName);
            if (targetKeyDefine != null) {
                mTargetKeyUpdateListenerList.remove(targetKeyDefine);
            }
        }
    }

    /**
     * Linear search by string equality; entries with a null name never match, and null is returned
     * when nothing matches.
     */
    private FirestoreTargetKeyDefine getFirestoreTargetKeyDefine(String collectName, String docName, String targetName) {
        for (FirestoreTargetKeyDefine define : mTargetKeyUpdateListenerList) {
            if (define.CollectionName != null && define.CollectionName.equals(collectName)) {
                if (define.DocumentName != null && define.DocumentName.equals(docName)) {
                    if (define.Key != null && define.Key.equals(targetName)) {
                        return define;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The cache entry is dropped only after the delete succeeds, so after a failed delete
     * checkDocExist still answers true from the cache. The listener gets false with no reason.
     */
    public void deleteDoc(@NonNull String collectName, @NonNull String docName, @NonNull OnDeleteDocListener listener) {
        if (mFirebaseFirestore != null) {
            mFirebaseFirestore.collection(collectName).document(docName).delete().addOnSuccessListener(aVoid -> {
                mExistDocs.remove(collectName + "/" + docName);
                listener.onDeleteDoc(true);
            }).addOnFailureListener(e -> {
               listener.onDeleteDoc(false);
            });
        }
    }

    /**
     * Creates an empty document only when checkDocExist reports it missing. That check may answer
     * from mExistDocs, so a cached path returns Exist with no read at all. An empty collection or
     * document name fails at once, before any Firestore call.
     */
    public void createDoc(@NonNull String collectName, @NonNull String docName, @NonNull OnCheckAddListener listener) {
        if (!collectName.isEmpty() && !docName.isEmpty()) {
            // An empty map set with merge creates the document with no fields.
            Map<String, Object> map = new HashMap<>();
            checkDocExist(Source.SERVER, collectName, docName, isExist->{
                if (isExist) {
                    LogCenter.d(TAG, String.format("UID: %s is exist, you cant add anymore.", docName));
                    listener.onCheckAdd(OnCheckAddListener.CheckResult.Exist);
                } else {
                    // Success does not add the path to mExistDocs, so the next createDoc for the
                    // same path reads from the server again.
                    mFirebaseFirestore.collection(collectName).document(docName).set(map, SetOptions.merge()).addOnSuccessListener(v->{
                        listener.onCheckAdd(OnCheckAddListener.CheckResult.Success);
                        LogCenter.eTest("createDoc suc");
                    }).addOnCanceledListener(()->{
                        mCurReason = "createDoc canceled";
                        listener.onCheckAdd(OnCheckAddListener.CheckResult.Cancel);
                        LogCenter.eTest(mCurReason);
                    }).addOnFailureListener(e->{
                        mCurReason = "createDoc failed: " + e.getMessage();
                        LogCenter.eTest(mCurReason);
                        listener.onCheckAdd(OnCheckAddListener.CheckResult.Failed);
                    });
                }
            });

        } else {
            listener.onCheckAdd(OnCheckAddListener.CheckResult.Failed);
            LogCenter.e(TAG, "createDoc args error.");
        }
    }

    /**
     * Sets one field. A Firestore update fails when the document does not exist, and a dotted key
     * addresses a nested field. On failure the value's toString is logged.
     */
    public void updateDoc(@NonNull String collectName, @NonNull String docName, @NonNull String key, @NonNull Object value, @NonNull OnUpdateDocListener listener) {
        if (mFirebaseFirestore != null) {
            mFirebaseFirestore.collection(collectName).document(docName).update(key, value).addOnSuccessListener(aVoid -> {
                listener.onUpdateDoc(true);
            }).addOnFailureListener(e -> {
                listener.onUpdateDoc(false);
                LogCenter.e(TAG, String.format("update doc=%s key=%s value=%s failed, because: %s", docName, key, value.toString(), e.getMessage()));
            });
        }
    }

    public void setData(@NonNull String collectName, @NonNull String docName, @NonNull Map<String, Object> map, @NonNull OnUpdateDocListener listener) {
        final DocumentReference doc = mFirebaseFirestore.collection(collectName).document(docName);
        // Reads with the default source; a failed read reports false and writes nothing.
        doc.get().addOnCompleteListener(getTask -> {
            if (getTask.isSuccessful()) {
                DocumentSnapshot documentSnapshot = getTask.getResult();
                if (documentSnapshot.exists()) {
                    // 文档存在，执行update操作
                    doc.update(map).addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            listener.onUpdateDoc(true);
                        } else {
                            listener.onUpdateDoc(false);
                        }
                    });
                } else {
                    // 文档不存在，先执行set操作创建文档，再执行update操作
                    doc.set(new HashMap<String, Object>(), SetOptions.merge()).addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            // Runs only after the empty merge set succeeded, so the document now
                            // exists for this update.
                            doc.update(map).addOnCompleteListener(task1 -> {
                                if (task1.isSuccessful()) {
                                    listener.onUpdateDoc(true);
                                } else {
                                    listener.onUpdateDoc(false);
                                }
                            });
                        } else {
                            // 文档创建失败
                            listener.onUpdateDoc(false);
                        }
                    });
                }
            } else {
                listener.onUpdateDoc(false);
            }
        });
    }

    /**
     * Adds each non-null entry as a field update to one batch, so the commit writes all of them or
     * none. Entries with null values are skipped rather than written as null. As with updateDoc,
     * the commit fails when the document does not exist.
     */
    public void updateDocByBatch(@NonNull String collectName, @NonNull String docName, @NonNull Map<String, Object> dataMap, @NonNull OnUpdateDocListener listener) {
        if (mFirebaseFirestore != null) {
            DocumentReference doc = mFirebaseFirestore.collection(collectName).document(docName);
            WriteBatch batch = mFirebaseFirestore.batch();
            if (doc != null && batch != null) {
                for (String key : dataMap.keySet()) {
                    if (dataMap.get(key) != null) {
                        batch.update(doc, key, dataMap.get(key));
                    }
                }

                batch.commit().addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        listener.onUpdateDoc(true);
                    } else {
                        listener.onUpdateDoc(false);
                    }
                });
            } else {
                listener.onUpdateDoc(false);
            }
        }
    }

    /**
     * A current Firebase session from any provider counts as logged in, and the listener is called
     * at once with that user and mCurReason. Otherwise the listener is stored and the Google
     * intent is launched.
     */
    public void loginGoogle(OnLoginListener listener) {
        if (mAuth != null) {
            FirebaseUser currentUser = mAuth.getCurrentUser();
            if (currentUser != null) {
                mUserId = currentUser.getUid();
                mFirebaseUser = currentUser;
                listener.onLogin(currentUser, mCurReason);
            } else {
                mOnLoginListener = listener;
                // get google login
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                // The result returns through onActivityResult, which the host activity must
                // forward for sign-in to finish and the listener to be called.
                mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        }
    }

    /**
     * Reuses a current session like loginGoogle does. Otherwise the Facebook SDK login runs, and
     * its result reaches the callback registered in the constructor, which continues in
     * checkResult.
     */
    public void loginFacebook(OnLoginListener listener) {
        if (mAuth != null) {
            FirebaseUser currentUser = mAuth.getCurrentUser();
            if (currentUser != null) {
                mUserId = currentUser.getUid();
                mFirebaseUser = currentUser;
                listener.onLogin(currentUser, mCurReason);
            } else {
                // get facebook login
                this.mOnLoginListener = listener;
                // Only public_profile is requested; checkResult needs just the access token and
                // the current profile.
                LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
            }
        }
    }

    /**
     * Signs out only when mFirebaseUser was set by a login in this instance, whether a completed
     * credential sign-in or a reused session; otherwise nothing is signed out and the listener
     * gets false.
     */
    public void logoutFirebase(OnLogoutListener listener) {
        boolean isSuc = false;
        if (mFirebaseUser != null) {
            mAuth.signOut();
            isSuc = true;
            listener.onLogout(isSuc);
        } else {
            listener.onLogout(isSuc);
        }
    }

    /**
     * Must be called from the host activity's onActivityResult for both providers to complete.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent()
        if (requestCode == RC_SIGN_IN) {
            // The account is taken from the intent data; getResult throws ApiException when
            // sign-in failed or was cancelled.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // The failure path still reaches the listener, because firebaseAuthWithGoogle(null)
            // reports the reason "GoogleSignInAccount is null".
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed
                firebaseAuthWithGoogle(null);
                Log.e(TAG, "Google sign in failed: " + GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
            }
        }

        if (mCallbackManager != null) {
            // Every result, including RC_SIGN_IN, is also handed to the Facebook callback manager,
            // which delivers the Facebook login result.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A null reason becomes "", so listeners never receive null; with no stored listener the
     * result is dropped.
     */
    private void callListener(FirebaseUser currentUser, String reason) {
        if (reason == null) {
            reason = "";
        }

        if (mOnLoginListener != null) {
            mOnLoginListener.onLogin(currentUser, reason);
        }
    }

    /**
     * Logined and Success are both handled as Success. Cancel and Failed go straight to the
     * listener with a null user and mCurReason. Success exchanges the Facebook access token for a
     * Firebase credential.
     */
    private void checkResult(OnLoginCallBackData.LoginResult result) {
        OnLoginCallBackData.LoginResult curResult = result;
        if (result.equals(OnLoginCallBackData.LoginResult.Logined) || result.equals(OnLoginCallBackData.LoginResult.Success)) {
            curResult = OnLoginCallBackData.LoginResult.Success;
        }

        if (curResult.equals(OnLoginCallBackData.LoginResult.Success)) {
            AccessToken accessToken = getFacebookAccessToken();
            Profile profile = Profile.getCurrentProfile();
            // An expired token counts as missing, because getFacebookAccessToken returns null for
            // it.
            if (accessToken == null || profile == null) {
                mCurReason = "login firebase from facebook failed: token is null or profile is null";
                callListener(null, mCurReason);
                return;
            }

            Log.d(TAG, "firebaseAuthWithFacebook:" + profile.getId());
            AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
            mAuth.signInWithCredential(credential).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    mFirebaseUser = mAuth.getCurrentUser();
                } else {
                    mCurReason = "login firebase from facebook failed: " + task.getException().getMessage();
                    LogCenter.eTest(mCurReason);
                }
                // mFirebaseUser is assigned only on success; a failure reports no user.
                callListener(task.isSuccessful() ? mFirebaseUser : null, mCurReason);
            });
        } else {
            callListener(null, mCurReason);
        }
    }

    /**
     * Exchanges the Google ID token for a Firebase sign-in; each branch reports to
     * mOnLoginListener when one is set.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        if (acct != null) {
            String idToken = acct.getIdToken();
            // Without an ID token no Firebase sign-in happens. The listener gets whatever
            // mFirebaseUser already holds (null unless an earlier login set it) together with
            // mCurReason.
            if (idToken != null && !idToken.isEmpty()) {
                AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
                // The listener is scoped to mActivity, so the Tasks API drops it if the activity
                // stops first, and then no login result is delivered.
                mAuth.signInWithCredential(credential).addOnCompleteListener(mActivity, task -> {
                    if (task.isSuccessful()) {
                        // Sign in success, keep the signed-in user and notify the listener
                        mFirebaseUser = mAuth.getCurrentUser();
                        if (mOnLoginListener != null) {
                            {
                                LogCenter.i(TAG, mFirebaseUser.getUid());
                                mOnLoginListener.onLogin(mFirebaseUser, mCurReason);
                            }
                        }
                    } else {
                        // If sign in fails, report the failure to the listener.
                        if (mOnLoginListener != null) {
                            {
                                // The reason holds the whole exception text, not only its message.
                                mCurReason = "signInWithCredential: failure, " + task.getException();
                                mOnLoginListener.onLogin(null, mCurReason);
                                LogCenter.eTest(mCurReason);
                            }
                        }
                    }
                });
            } else {
                if (mOnLoginListener != null) {
                    mOnLoginListener.onLogin(mFirebaseUser, mCurReason);
                }
            }
        } else {
            if (mOnLoginListener != null) {
                mCurReason = "GoogleSignInAccount is null";
                mOnLoginListener.onLogin(null, mCurReason);
            }
        }
    }

    /**
     * Returns the current token only while it exists and has not expired; callers treat null as
     * not logged in.
     */
    private AccessToken getFacebookAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn) {
            return accessToken;
        } else {
            return null;
        }
    }

    /**
     * Reads with the default source. A failed read gives the listener null, while a missing
     * document gives a snapshot whose exists() is false.
     */
    public void getDocumentInfo(@NonNull String collectName, @NonNull String docName, @NonNull OnGetDocSnapshotListener listener) {
        if (mFirebaseFirestore != null) {
            mFirebaseFirestore.collection(collectName).document(docName).get().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    listener.onGetDocSnapshot(task.getResult());
                } else {
                    listener.onGetDocSnapshot(null);
                }
            });
        }
    }

    /**
     * Delivers the field value, or null when the field holds null, the document or the field is
     * missing, or the read fails.
     */
    public void getDocumentTargetInfo(@NonNull Source source, @NonNull String collectName, @NonNull String docName, @NonNull String targetName, @NonNull final OnGetDocTargetListener listener) {
        if (mFirebaseFirestore != null) {
            // Source.CACHE answers only from the local cache and fails, giving null here, when the
            // document is not cached. targetName is read as a field path, so "a.b" reaches the
            // nested field b.
            mFirebaseFirestore.collection(collectName).document(docName).get(source).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    DocumentSnapshot result = task.getResult();
                    if (result != null && result.exists() && result.contains(targetName)) {
                        Object targetData = result.get(targetName);
                        if (targetData != null) {
                            listener.onGetDocTarget(targetData);
                        } else {
                            listener.onGetDocTarget(null);
                        }
                    } else {
                        listener.onGetDocTarget(null);
                    }
                } else {
                    listener.onGetDocTarget(null);
                }
            });
        }
    }

    /**
     * Same as the two-argument overload but with the given source; checkDocExist uses this one.
     */
    public void getDocumentInfo(@NonNull Source source, @NonNull String collectName, @NonNull String docName, @NonNull OnGetDocSnapshotListener listener) {
        if (mFirebaseFirestore != null) {
            mFirebaseFirestore.collection(collectName).document(docName).get(source).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    listener.onGetDocSnapshot(task.getResult());
                } else {
                    listener.onGetDocSnapshot(null);
                }
            });
        }
    }

    /**
     * Reads the live Auth user, which can differ from mFirebaseUser: logoutFirebase does not clear
     * that field, so afterwards this returns null while the field keeps the old user.
     */
    public FirebaseUser getFirebaseUser() {
        FirebaseUser userData = null;
        if (mAuth != null) {
            userData = mAuth.getCurrentUser();
        }
        return userData;
    }
}
