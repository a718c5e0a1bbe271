/*
 * Tests FirestoreCenter's document helpers against Firestore cleared by clearForTests, with a new
 * center built on the host activity before each test. The helpers answer through callbacks that
 * complete on the main looper, so each call is followed by idle before anything is checked. The
 * callbacks append to the shared results list, whose order shows which call answered what. read
 * fetches one document of the "saves" collection through getDocumentInfo and returns its snapshot.
 */
package lansavan.cd.sdk.firestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lansavan.cd.sdk.HostTestBase;
import lansavan.cd.sdk.firestore.dao.OnCheckAddListener;

public class FirestoreCenterTest extends HostTestBase {

    private FirestoreCenter center;
    /**
     * Collects every callback answer of a test in call order; a new list is made for each test
     * because JUnit creates a new instance per test.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void emptyStore() {
        FirebaseFirestore.clearForTests();
        center = new FirestoreCenter(activity);
    }

    private DocumentSnapshot read(String doc) {
        // A one-element array lets the lambda hand the snapshot out, since a lambda cannot assign
        // a local variable.
        DocumentSnapshot[] snapshot = new DocumentSnapshot[1];
        center.getDocumentInfo("saves", doc, s -> snapshot[0] = s);
        idle();
        return snapshot[0];
    }

    @Test
    public void setDataCreatesAMissingDocument() {
        // setData on a document that does not exist creates it and answers true.
        center.setData("saves", "u1", Map.of("coins", 5), results::add);
        idle();
        assertEquals(List.of(true), results);
        assertEquals(5, read("u1").get("coins"));
    }

    @Test
    public void createDocAnswersExistForAnExistingDocument() {
        center.createDoc("saves", "u1", results::add);
        idle();
        center.createDoc("saves", "u1", results::add);
        idle();
        center.createDoc("saves", "u2", results::add);
        idle();
        // createDoc answers per document id: Success when it creates one, Exist when the id is
        // already there.
        assertEquals(List.of(OnCheckAddListener.CheckResult.Success, OnCheckAddListener.CheckResult.Exist,
                OnCheckAddListener.CheckResult.Success), results);
        assertTrue(read("u2").exists());
    }

    @Test
    public void docListenerIsAttachedOnceUntilRemoved() {
        // The second add for the same document is ignored, so one write yields one callback
        // carrying the document's data as a map.
        center.addDocListener("saves", "u1", results::add);
        center.addDocListener("saves", "u1", results::add);
        center.setData("saves", "u1", Map.of("coins", 5), ok -> { });
        idle();
        assertEquals(List.of(Map.of("coins", 5)), results);

        // After removal, later writes reach no listener and the results keep their single entry.
        center.removeDocListener("saves", "u1");
        center.setData("saves", "u1", Map.of("coins", 6), ok -> { });
        idle();
        assertEquals(1, results.size());
    }

    @Test
    public void getDocumentTargetInfoAnswersNullForAMissingDocumentOrField() {
        center.getDocumentTargetInfo(Source.SERVER, "saves", "u1", "coins", results::add);
        idle();
        center.setData("saves", "u1", Map.of("coins", 5), ok -> { });
        idle();
        center.getDocumentTargetInfo(Source.SERVER, "saves", "u1", "stage", results::add);
        center.getDocumentTargetInfo(Source.SERVER, "saves", "u1", "coins", results::add);
        idle();
        // A missing document and a missing field both answer null. Arrays.asList is used because
        // List.of rejects null elements.
        assertEquals(Arrays.asList(null, null, 5), results);
    }

    @Test
    public void updateDocByBatchAppliesAllOrNothing() {
        Map<String, Object> update = new HashMap<>();
        update.put("coins", 7);
        update.put("stage", 2);
        // A null value in the update; after the batch that key must not exist in the document.
        update.put("skipped", null);
        center.updateDocByBatch("saves", "u1", update, results::add);
        idle();
        // A batch update on a missing document answers false and creates nothing, so none of its
        // fields are applied.
        assertFalse(read("u1").exists());

        center.setData("saves", "u1", Map.of("coins", 5), results::add);
        idle();
        center.updateDocByBatch("saves", "u1", update, results::add);
        idle();
        // In order: false from the failed batch, true from setData, true from the second batch.
        assertEquals(List.of(false, true, true), results);
        DocumentSnapshot doc = read("u1");
        assertEquals(7, doc.get("coins"));
        assertEquals(2, doc.get("stage"));
        assertFalse(doc.contains("skipped"));
    }

    @Test
    public void targetKeyListenersAreAddedOnceAndRemoved() {
        center.addTargetKeyListener("saves", "u1", "coins", results::add);
        center.addTargetKeyListener("saves", "u1", "coins", results::add);
        center.addTargetKeyListener("saves", "u1", "stage", results::add);
        // Listeners are kept per document and key, so the duplicate "coins" add is dropped and
        // "stage" is a separate entry; removing an absent key changes nothing.
        assertEquals(2, center.mTargetKeyUpdateListenerList.size());
        center.removeTargetKeyListener("saves", "u1", "coins");
        assertEquals(1, center.mTargetKeyUpdateListenerList.size());
        assertEquals("stage", center.mTargetKeyUpdateListenerList.get(0).Key);
        center.removeTargetKeyListener("saves", "u1", "coins");
        assertEquals(1, center.mTargetKeyUpdateListenerList.size());
    }
}
