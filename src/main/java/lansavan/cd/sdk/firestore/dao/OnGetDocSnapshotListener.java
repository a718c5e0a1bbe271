package lansavan.cd.sdk.firestore.dao;

import com.google.firebase.firestore.DocumentSnapshot;

/**
 * Interface to receive a read document
 */
public interface OnGetDocSnapshotListener {
    /**
     * Receives the document snapshot, or null when the read failed.
     */
    void onGetDocSnapshot(DocumentSnapshot snapshot);
}
