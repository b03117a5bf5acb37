/*
 * Callback for a text message with its sender and a time value.
 */
package net.milerel.common;

public interface MsgHandler {
    void handleMsg(String user, String msg, long msgTime);
}
