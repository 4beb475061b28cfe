// Stand-in for the cluster software: its registry can't be read
package oracle.cluster.common;

public class SoftwareModuleException extends Exception {
	public SoftwareModuleException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
