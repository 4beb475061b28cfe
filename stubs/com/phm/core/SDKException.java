// Stand-in for the modelling SDK: its failures
package com.phm.core;

public class SDKException extends Exception {
	public SDKException(String msg) {
		super(msg);
	}

	public SDKException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
