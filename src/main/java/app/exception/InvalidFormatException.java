/*
 * A checked exception that carries only a message and no cause.
 */
package app.exception;

/**
 * Thrown by the mask formatters for a format spec they cannot read.
 */
public class InvalidFormatException extends Exception {

	public InvalidFormatException(String message) {
		super(message);
	}
}
