// Stand-in for the modelling SDK: the values of some signals at one time
package com.phm.core.daccess;

public class DataPoint {
	private long m_time;
	private final Object[] m_vals;

	public DataPoint(int numVals) {
		m_vals = new Object[numVals];
	}

	public long getTime() {
		return m_time;
	}

	public void setTime(long time) {
		m_time = time;
	}

	public Object[] getVals() {
		return m_vals;
	}

	public int getNumVals() {
		return m_vals.length;
	}
}
