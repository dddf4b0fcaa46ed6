/*
 * Message subtype carrying a review status and a failure reason.
 */
package com.norravia.push.message;

import java.io.Serializable;

public class AuditMessage extends Message implements Serializable{
    public String review_status;

    public String fail_reson;
}
