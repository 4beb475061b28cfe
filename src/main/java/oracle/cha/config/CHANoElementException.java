/*
 * Its message is the name looked for, or cluster for the cluster row.
 */
package oracle.cha.config;

/**
 * The repository holds no row for the cluster or database asked for
 */
public class CHANoElementException extends Exception {
	public CHANoElementException(String element) {
		super(element);
	}
}
