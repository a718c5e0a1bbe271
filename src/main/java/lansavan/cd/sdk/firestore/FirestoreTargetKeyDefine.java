package lansavan.cd.sdk.firestore;

import java.util.Objects;

import lansavan.cd.sdk.firestore.dao.OnRecieveTargetKeyChangeListener;

/**
 * One watched key of one document, with the listener told when it changes. Two entries are the
 * same when collection, document and key match, whatever their listeners.
 */
public class FirestoreTargetKeyDefine {
    public String CollectionName;
    public String DocumentName;
    public String Key;
    public OnRecieveTargetKeyChangeListener Listener;

    public FirestoreTargetKeyDefine(String collectionName, String documentName, String key, OnRecieveTargetKeyChangeListener listener) {
        CollectionName = collectionName;
        DocumentName = documentName;
        Key = key;
        Listener = listener;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FirestoreTargetKeyDefine)) {
            return false;
        }
        FirestoreTargetKeyDefine other = (FirestoreTargetKeyDefine) o;
        return Objects.equals(CollectionName, other.CollectionName)
                && Objects.equals(DocumentName, other.DocumentName)
                && Objects.equals(Key, other.Key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(CollectionName, DocumentName, Key);
    }
}
