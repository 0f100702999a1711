// Stand-in for the Cloud Firestore SDK (not reachable here): a document that a query found (it always exists).
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(String id, Map<String, Object> fields, boolean pendingWrites) {
        super(id, fields, pendingWrites);
    }
}
