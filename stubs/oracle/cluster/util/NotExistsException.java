// Stand-in for the cluster software: what was asked for is not registered
package oracle.cluster.util;

public class NotExistsException extends Exception {
	public NotExistsException(String msg) {
		super(msg);
	}
}
