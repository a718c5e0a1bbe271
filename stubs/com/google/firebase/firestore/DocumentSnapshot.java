package com.google.firebase.firestore;

import java.util.Map;

/**
 * Stand-in for Cloud Firestore's document snapshot (the Firebase service is not reachable here):
 * a copy of a document's fields at read time, or none when the document did not exist. Dotted
 * names are nested field paths.
 */
public class DocumentSnapshot {

    private final Map<String, Object> mFields;

    DocumentSnapshot(Map<String, Object> fields) {
        mFields = fields;
    }

    public boolean exists() {
        return mFields != null;
    }

    /** A copy of the fields, null when the document does not exist. */
    public Map<String, Object> getData() {
        return mFields == null ? null : FirebaseFirestore.copy(mFields, null);
    }

    public Object get(String field) {
        Map<String, Object> parent = parent(field);
        return parent == null ? null : FirebaseFirestore.copyValue(parent.get(last(field)), null);
    }

    public boolean contains(String field) {
        Map<String, Object> parent = parent(field);
        return parent != null && parent.containsKey(last(field));
    }

    /** The map that holds the last name of the dotted field path, null when there is none. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> parent(String field) {
        if (mFields == null) {
            return null;
        }
        String[] names = field.split("\\.");
        Map<String, Object> map = mFields;
        for (int i = 0; i < names.length - 1; i++) {
            Object next = map.get(names[i]);
            if (!(next instanceof Map)) {
                return null;
            }
            map = (Map<String, Object>) next;
        }
        return map;
    }

    private static String last(String field) {
        String[] names = field.split("\\.");
        return names[names.length - 1];
    }
}
