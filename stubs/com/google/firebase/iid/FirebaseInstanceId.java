package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for the Firebase instance id client: no Firebase service can be reached here, so the id
 * is made in this process. getId() gives the instance id, created on first use (the callers only ask
 * for it to exist and ignore the value).
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private String id;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getId() {
        if (id == null) {
            // Lost on restart, unlike Firebase's stored id.
            id = UUID.randomUUID().toString();
        }
        return id;
    }
}
