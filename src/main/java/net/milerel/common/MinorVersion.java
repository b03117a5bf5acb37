package net.milerel.common;

/**
 * The minor version of the client/server communication protocol. 
 */

public class MinorVersion {
    /**
     * The minor version number.
     */
    public static final int minor = 10605;
}
