/*
 * A chactl failure; CHACTL prints its message and the action's usage, then exits with 1.
 */
package oracle.cha.client;

/**
 * A failed CHACTL command; its message is what the user reads
 */
public class FrameworkException extends Exception {
	public FrameworkException(String msg) {
		super(msg);
	}

	public FrameworkException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
