/*
 * Holds one custom permission name as a constant string in a nested permission class.
 */
package com.norravia.haopifu;

final public class Manifest
{
    public final static class permission {

        public static final java.lang.String JPUSH_MESSAGE = "com.norravia.haopifu.permission.JPUSH_MESSAGE";

    }
}
