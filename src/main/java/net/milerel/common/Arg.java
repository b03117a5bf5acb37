/*
 * Holds one key and its value as two public, mutable string fields.
 */
package net.milerel.common;

class Arg {
    public String key, value;
    public Arg(String k, String v) { key = k; value = v; }
}
