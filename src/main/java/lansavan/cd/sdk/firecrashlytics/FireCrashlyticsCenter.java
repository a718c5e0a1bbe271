/*
 * Sends error reports to Firebase Crashlytics as synthetic Throwables, either one report at a time
 * or as a JSON array of reports. Each public entry point checks its argument and starts an
 * AsyncTask, so parsing and recording run in doInBackground, off the calling thread. NormalHandler
 * turns each line of a trace into its own stack frame, while BatchHandler builds one frame per
 * entry that carries this instance's UserId and also sets that id on Crashlytics. Exceptions
 * inside both tasks are caught and printed, so a bad report is dropped without reaching the
 * caller.
 */
package lansavan.cd.sdk.firecrashlytics;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Map;
import java.util.UUID;

import lansavan.cd.sdk.SDKManager;

public class FireCrashlyticsCenter {

    /**
     * The value is copied once when the object is built, so a later change to SDKManager.UserID
     * does not reach this instance.
     */
    public String UserId = SDKManager.UserID;

    public FireCrashlyticsCenter(){
        // A null or empty id is replaced by a random UUID, so batch reports always carry a
        // non-empty id.
        if(UserId == null || UserId.isEmpty()) {
            UserId = UUID.randomUUID().toString();
        }
    }

    /**
     * All four arguments must be non-null or nothing is sent, although NormalHandler reads only
     * the condition and the trace.
     */
    public void send2Crashlytics(String aCondition, String aFileName, String aTrace, String aOtherInfo){
        if(aCondition != null && aFileName != null && aTrace != null && aOtherInfo != null) {

            new NormalHandler().execute(aCondition, aFileName, aTrace, aOtherInfo);
        }
    }

    public void send2CrashlyticsBatch(String jsonArray){
        if(jsonArray != null && !jsonArray.isEmpty()) {
            new BatchHandler().execute(jsonArray);
        }
    }

    public class NormalHandler extends AsyncTask<String, Void, Void> {

        private NormalHandler() {}

        @Override
        public Void doInBackground(String... args) {
            try {
                String aCondition = args[0];
                String aTrace = args[2];
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

                if(aTrace != null && !aTrace.isEmpty() ){
                    // For example, "a\nb" gives two frames named "a" and "b", each with an empty
                    // class name, the condition as file name and line -1, and the whole trace as
                    // the Throwable's message.
                    String[] lines = aTrace.split("\n");
                    if(lines != null) {
                        // A trace made only of newlines, such as "\n\n", splits into an empty
                        // array because Java drops trailing empty strings, so nothing is recorded.
                        if(lines.length != 0) {
                            Throwable throwable = new Throwable(aTrace);
                            // one frame per trace line, the line itself as method name
                            StackTraceElement[] frames = new StackTraceElement[lines.length];
                            for (int i = 0; i < lines.length; i++) {
                                frames[i] = new StackTraceElement("", lines[i], aCondition, -1);
                            }
                            throwable.setStackTrace(frames);
                            crashlytics.recordException(throwable);
                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    public class BatchHandler extends AsyncTask<String, Void, Void> {

        private BatchHandler() {}

        @Override
        public Void doInBackground(String... args) {
            try {
                // The input must be a JSON array of objects with the keys aCondition, aFileName,
                // aTrace and aOtherInfo; if parsing fails, the whole batch ends in the catch
                // below.
                JSONArray entries = JSON.parseArray(args[0]);
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                for(int i=0;i<entries.size();i++) {
                    // An element that is not an object, or a value that is not a string, makes a
                    // cast throw, and that also stops every remaining entry.
                    Map entry = (Map)entries.get(i);
                    if(entry != null) {
                        String aCondition = (String) entry.get("aCondition");
                        String aFileName = (String) entry.get("aFileName");
                        String aTrace = (String) entry.get("aTrace");
                        String aOtherInfo = (String) entry.get("aOtherInfo");
                        // An entry that lacks any of the four keys is skipped without an error.
                        if (aCondition != null && aFileName != null && aTrace != null && aOtherInfo != null) {
                            Throwable throwable = new Throwable(aTrace);

                            // a single frame that carries the UserId as method name
                            StackTraceElement[] frames = new StackTraceElement[1];
                            frames[0] = new StackTraceElement(aFileName, "UserId: " + UserId, aCondition, -1);

                            throwable.setStackTrace(frames);

                            // The user id is set again before each record, so every report in the
                            // batch carries this instance's id.
                            crashlytics.setUserId(UserId);

                            crashlytics.recordException(throwable);
                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }
}
