// Stand-in for the Cloud Storage for Firebase SDK (not reachable here): the custom metadata of a local object, read
// from the properties file <object>.metadata beside it.
package com.google.firebase.storage;

import java.util.Properties;

public class StorageMetadata {

    private final Properties customMetadata;

    StorageMetadata(Properties customMetadata) {
        this.customMetadata = customMetadata;
    }

    public String getCustomMetadata(String key) {
        return customMetadata.getProperty(key);
    }

    @Override
    public String toString() {
        return "StorageMetadata" + customMetadata;
    }
}
