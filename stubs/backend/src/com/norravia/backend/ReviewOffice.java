package com.norravia.backend;

/**
 * Stand-in for the doctors' review office: a person decides. An application stays reviewing
 * (sh_status "0") until someone posts to /admin_review; this prints each new application with the
 * call that decides it.
 */
class ReviewOffice {
    void submit(String baseUrl, String uid, String name) {
        System.out.println("REVIEW " + uid + " " + name);
        System.out.println("  pass: curl -d u_id=" + uid + " -d result=1 " + baseUrl + "/admin_review");
        System.out.println("  fail: curl -d u_id=" + uid + " -d result=2 --data-urlencode fail_reason=资料不全 "
                + baseUrl + "/admin_review");
    }
}
