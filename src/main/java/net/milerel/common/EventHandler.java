/*
 * Implementers receive one event message and report the outcome as a boolean.
 */
package net.milerel.common;

public interface EventHandler {
	public boolean handleEvent(EventMsg msg);	
}
