package net.milerel.common;

/**
 * The major version of the client/server communication protocol. 
 */

public class MajorVersion {
    /** 
     * The major version number.
     */
    public static final int major = 2;
}
