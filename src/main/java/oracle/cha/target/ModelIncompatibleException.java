/*
 * Raised when a model file's version is newer than this code reads.
 */
package oracle.cha.target;

/**
 * A model that this code can't read; its message is shown to the user as it is
 */
public class ModelIncompatibleException extends Exception {
	public ModelIncompatibleException(String msg) {
		super(msg);
	}
}
