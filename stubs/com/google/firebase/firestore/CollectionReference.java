package com.google.firebase.firestore;

/**
 * Stand-in for Cloud Firestore's collection reference (the Firebase service is not reachable
 * here): names the documents under one collection.
 */
public class CollectionReference {

    private final FirebaseFirestore mFirestore;
    private final String mPath;

    CollectionReference(FirebaseFirestore firestore, String path) {
        mFirestore = firestore;
        mPath = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(mFirestore, mPath + "/" + documentPath);
    }
}
