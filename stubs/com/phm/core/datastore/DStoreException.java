// Stand-in for the modelling SDK: a failure of its data store
package com.phm.core.datastore;

import com.phm.core.SDKException;

public class DStoreException extends SDKException {
	public DStoreException(Object source, String msg) {
		super(source + ": " + msg);
	}
}
