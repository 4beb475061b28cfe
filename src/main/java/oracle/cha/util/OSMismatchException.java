/*
 * Its message is the model's os entry, which may be null.
 */
package oracle.cha.util;

/**
 * A model made for another operating system
 */
public class OSMismatchException extends Exception {
	public OSMismatchException(String msg) {
		super(msg);
	}
}
