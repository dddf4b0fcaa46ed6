package com.norravia.backend;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the SMS gateway: nothing is sent. Each code is printed on the console as
 * "SMS to <tel>: <code>" and checked here later. One live code per (phone, type), valid 10 minutes;
 * a new code replaces the old one.
 */
class SmsGateway {
    private static final long VALID_MS = 10 * 60 * 1000L;
    private final Random random = new Random();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> expires = new HashMap<>();
    private final Map<String, String> last = new HashMap<>();

    void send(String tel, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(tel + "|" + type, code);
        expires.put(tel + "|" + type, System.currentTimeMillis() + VALID_MS);
        last.put(tel, code);
        System.out.println("SMS to " + tel + ": " + code);
    }

    boolean check(String tel, String type, String code) {
        Long until = expires.get(tel + "|" + type);
        return until != null && until > System.currentTimeMillis() && codes.get(tel + "|" + type).equals(code);
    }

    void useUp(String tel, String type) {
        codes.remove(tel + "|" + type);
        expires.remove(tel + "|" + type);
    }

    /** The last code sent to this phone, or null. */
    String lastCode(String tel) {
        return last.get(tel);
    }
}
