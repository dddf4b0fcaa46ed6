package com.norravia.backend;

import com.google.gson.Gson;

import java.util.Map;

/**
 * Stand-in for the push server: nothing is pushed. Each payload (the keys the app's push receiver
 * reads) is printed on the console as "PUSH to <u_id>: <payload json>".
 */
class PushSender {
    private final Gson gson = new Gson();

    void push(String uid, Map<String, Object> payload) {
        System.out.println("PUSH to " + uid + ": " + gson.toJson(payload));
    }
}
