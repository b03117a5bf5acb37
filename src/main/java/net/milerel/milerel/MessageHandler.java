/*
 * Callback that takes a name and a message string.
 */
package net.milerel.milerel;

interface MessageHandler {
    void handleMsg(String name, String msg);
}
