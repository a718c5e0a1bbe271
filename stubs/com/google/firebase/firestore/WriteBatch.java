package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Cloud Firestore's write batch (the Firebase service is not reachable here): field
 * updates applied together at commit, or not at all when any document to update is missing.
 */
public class WriteBatch {

    private final FirebaseFirestore mFirestore;
    private final List<DocumentReference> mDocuments = new ArrayList<>();
    private final List<String> mFields = new ArrayList<>();
    private final List<Object> mValues = new ArrayList<>();

    WriteBatch(FirebaseFirestore firestore) {
        mFirestore = firestore;
    }

    public WriteBatch update(DocumentReference document, String field, Object value) {
        mDocuments.add(document);
        mFields.add(field);
        mValues.add(value);
        return this;
    }

    /**
     * Unlike Firestore, which throws once a batch has been committed, this stub keeps accepting
     * updates and commits, and a second commit writes every queued update again.
     */
    public Task<Void> commit() {
        return mFirestore.run(() -> {
            Timestamp writeTime = FirebaseFirestore.now();
            Map<String, Map<String, Object>> changed = new LinkedHashMap<>();
            for (int i = 0; i < mDocuments.size(); i++) {
                String path = mDocuments.get(i).path;
                if (!changed.containsKey(path)) {
                    changed.put(path, mFirestore.existing(path));
                }
                FirebaseFirestore.setField(changed.get(path), mFields.get(i), FirebaseFirestore.copyValue(mValues.get(i), writeTime));
            }
            for (Map.Entry<String, Map<String, Object>> entry : changed.entrySet()) {
                mFirestore.write(entry.getKey(), entry.getValue());
            }
            return null;
        });
    }
}
