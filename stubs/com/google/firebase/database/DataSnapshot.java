// Replacement for a Firebase Realtime Database snapshot: holds the JSON text the backend returned for a node.
package com.google.firebase.database;

import com.alibaba.fastjson.JSON;

public class DataSnapshot {

    private final String json;

    DataSnapshot(String json) {
        this.json = json;
    }

    public <T> T getValue(Class<T> type) {
        // Parsed by fastjson, not Firebase's own class mapper.
        return JSON.parseObject(json, type);
    }
}
