package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Stand-in for Cloud Firestore (the Firebase service is not reachable here): an in-memory store of
 * documents by path "collection/document", each a map of fields. Every request runs on the main
 * looper and completes its Task there; writes then tell the document's snapshot listeners. Values
 * are copied in and out, a server timestamp becomes the Timestamp of the write, and dotted field
 * names in update and get are nested field paths.
 */
public class FirebaseFirestore {

    private static FirebaseFirestore sInstance;

    private final Map<String, Map<String, Object>> mDocuments = new HashMap<>();
    private final Map<String, List<EventListener<DocumentSnapshot>>> mListeners = new HashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseFirestore();
        }
        return sInstance;
    }

    /** Test call: the next getInstance starts from an empty store. */
    public static synchronized void clearForTests() {
        sInstance = null;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    <T> Task<T> run(Callable<T> request) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                source.setResult(request.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    DocumentSnapshot snapshot(String path) {
        Map<String, Object> fields = mDocuments.get(path);
        return new DocumentSnapshot(fields == null ? null : copy(fields, null));
    }

    /** A copy of the document's fields to change and hand back to {@link #write}. */
    Map<String, Object> existing(String path) throws FirebaseFirestoreException {
        Map<String, Object> fields = mDocuments.get(path);
        if (fields == null) {
            throw new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path);
        }
        return copy(fields, null);
    }

    boolean exists(String path) {
        return mDocuments.containsKey(path);
    }

    /** Stores the fields (null deletes the document) and tells the document's listeners. */
    void write(String path, Map<String, Object> fields) {
        if (fields == null) {
            mDocuments.remove(path);
        } else {
            mDocuments.put(path, fields);
        }
        List<EventListener<DocumentSnapshot>> listeners = mListeners.get(path);
        if (listeners != null) {
            for (EventListener<DocumentSnapshot> listener : new ArrayList<>(listeners)) {
                listener.onEvent(snapshot(path), null);
            }
        }
    }

    /** The listener hears the current state first, then every write to the document. */
    ListenerRegistration listen(String path, EventListener<DocumentSnapshot> listener) {
        List<EventListener<DocumentSnapshot>> listeners = mListeners.get(path);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mListeners.put(path, listeners);
        }
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListeners.get(path) != null && mListeners.get(path).contains(listener)) {
                listener.onEvent(snapshot(path), null);
            }
        });
        return () -> mListeners.get(path).remove(listener);
    }

    /** Deep copy of fields; server timestamps become the write time when writeTime is given. */
    static Map<String, Object> copy(Map<String, Object> fields, Timestamp writeTime) {
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            result.put(entry.getKey(), copyValue(entry.getValue(), writeTime));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    static Object copyValue(Object value, Timestamp writeTime) {
        if (value instanceof Map) {
            return copy((Map<String, Object>) value, writeTime);
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                list.add(copyValue(item, writeTime));
            }
            return list;
        }
        if (value == FieldValue.SERVER_TIMESTAMP && writeTime != null) {
            return writeTime;
        }
        return value;
    }

    static Timestamp now() {
        return new Timestamp(new Date());
    }

    /** Sets the value at a dotted field path, creating the maps on the way. */
    @SuppressWarnings("unchecked")
    static void setField(Map<String, Object> fields, String fieldPath, Object value) {
        String[] names = fieldPath.split("\\.");
        Map<String, Object> map = fields;
        for (int i = 0; i < names.length - 1; i++) {
            Object next = map.get(names[i]);
            if (!(next instanceof Map)) {
                next = new HashMap<String, Object>();
                map.put(names[i], next);
            }
            map = (Map<String, Object>) next;
        }
        map.put(names[names.length - 1], value);
    }

    /** Puts each field into target, merging maps held under the same name. */
    @SuppressWarnings("unchecked")
    static void merge(Map<String, Object> target, Map<String, Object> fields) {
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            Object old = target.get(entry.getKey());
            if (old instanceof Map && entry.getValue() instanceof Map) {
                merge((Map<String, Object>) old, (Map<String, Object>) entry.getValue());
            } else {
                target.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
