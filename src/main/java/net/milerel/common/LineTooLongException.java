/*
 * Checked exception that adds no fields or message of its own.
 */
package net.milerel.common;

public class LineTooLongException extends Exception {
}
