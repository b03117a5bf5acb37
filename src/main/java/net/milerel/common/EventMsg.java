package net.milerel.common;

/**
 * The base of every event that an EventHandler is handed.
 */
public class EventMsg {
}
