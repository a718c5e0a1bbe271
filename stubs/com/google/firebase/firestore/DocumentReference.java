package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Cloud Firestore's document reference (the Firebase service is not reachable here):
 * reads and writes one document of the in-memory store. set merges (SetOptions.merge is the only
 * option), update fails on a missing document, delete succeeds whether or not it exists.
 */
public class DocumentReference {

    final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        return firestore.run(() -> firestore.snapshot(path));
    }

    /** The store is the server, so every source reads it. */
    public Task<DocumentSnapshot> get(Source source) {
        return get();
    }

    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        return firestore.run(() -> {
            Map<String, Object> fields = firestore.exists(path) ? firestore.existing(path) : new HashMap<>();
            FirebaseFirestore.merge(fields, FirebaseFirestore.copy(data, FirebaseFirestore.now()));
            firestore.write(path, fields);
            return null;
        });
    }

    public Task<Void> update(Map<String, Object> data) {
        return firestore.run(() -> {
            Map<String, Object> fields = firestore.existing(path);
            Timestamp writeTime = FirebaseFirestore.now();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                FirebaseFirestore.setField(fields, entry.getKey(), FirebaseFirestore.copyValue(entry.getValue(), writeTime));
            }
            firestore.write(path, fields);
            return null;
        });
    }

    public Task<Void> update(String field, Object value) {
        Map<String, Object> data = new HashMap<>();
        data.put(field, value);
        return update(data);
    }

    public Task<Void> delete() {
        return firestore.run(() -> {
            firestore.write(path, null);
            return null;
        });
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.listen(path, listener);
    }
}
