package lansavan.cd.sdk.firestore.dao;

import java.util.Map;

/**
 * Interface to receive the changed data of a watched document
 */
public interface OnRecieveDataChangeListener {
    /**
     * Receives every field of the document after a change.
     */
    void onRecieveDataChange(Map<String, Object> data);
}
