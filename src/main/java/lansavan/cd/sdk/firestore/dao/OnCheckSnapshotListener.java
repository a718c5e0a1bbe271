package lansavan.cd.sdk.firestore.dao;

/**
 * Interface to check whether a document exists
 */
public interface OnCheckSnapshotListener {
    /**
     * Receives true when the document exists.
     */
    void onCheckSnapshot(boolean isExist);
}
