/*
 * Holds form fields in a map seeded with a fixed token and the API version. put overwrites a key's
 * value, and build returns the live map itself.
 */
package com.zaltevik.adarshmitr.Service;

import com.zaltevik.adarshmitr.Config.AppConfig;

import java.util.HashMap;

public class QueryBuilder {

    private HashMap<String, String> params;

    public QueryBuilder() {
        params = new HashMap<>();
        params.put("token", "a1b2c3");
        params.put("api_ver", String.valueOf(AppConfig.API_VER));
    }

    public void put(String key, String value) {
        params.put(key, value);
    }

    public HashMap<String, String> build() {
        return params;
    }

}
