package com.norravia.backend;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone call-back service behind /callBack: it dials nothing. It decides from the
 * order whether a call would go through, records each call as lasting call_minutes minutes and
 * prints "CALL <from> -> <to> order <order_num>".
 */
class CallBackService {
    private final List<String> calls = new ArrayList<>();

    /** Returns {type, call_time}: "3" calling (minutes used), "2" failed, "1" minutes to buy first. */
    String[] call(Store.Order o, String from, String to, int callMinutes) {
        String patient = o.patient.username, doctor = o.doctor.user.username;
        boolean pair = patient.equals(from) && doctor.equals(to) || doctor.equals(from) && patient.equals(to);
        if (!pair || !"1".equals(o.doctor.consult)) return new String[]{"2", "0"};
        int left = o.bought - o.used;
        if (left < callMinutes) return new String[]{"1", "" + (callMinutes - left)};
        o.used += callMinutes;
        o.called = true;
        calls.add(Store.now() + " " + from + " -> " + to + " order " + o.num + " " + callMinutes + "min");
        System.out.println("CALL " + from + " -> " + to + " order " + o.num);
        return new String[]{"3", "" + callMinutes};
    }
}
