// Stand-in for the modelling SDK: writes one phase's reduced calibration data (keys: project, correlation model, phase),
// a row a time, to the repository
package com.phm.core.datastore;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;

import com.phm.core.daccess.DataPoint;

public class CalibrationDataStorage {
	private final Connection m_conn;
	private final String[] m_keys;
	private PreparedStatement m_insert;

	public CalibrationDataStorage(Connection conn, String... keys) {
		m_conn = conn;
		m_keys = keys;
	}

	public void startWritingReducedData() throws DStoreException {
		try {
			m_insert = m_conn.prepareStatement("INSERT INTO cha_calibration VALUES (?, ?, ?, ?, ?, ?, ?)");
			for (int i = 0; i < m_keys.length; i++) {
				m_insert.setString(i + 1, m_keys[i]);
			}
		} catch (SQLException sqle) {
			throw new DStoreException(this, sqle.toString());
		}
	}

	public void storeReducedData(DataPoint obs, DataPoint pred, DataPoint res) throws DStoreException {
		try {
			m_insert.setLong(4, obs.getTime());
			m_insert.setString(5, Arrays.toString(obs.getVals()));
			m_insert.setString(6, pred == null ? null : Arrays.toString(pred.getVals()));
			m_insert.setString(7, res == null ? null : Arrays.toString(res.getVals()));
			m_insert.executeUpdate();
		} catch (SQLException sqle) {
			throw new DStoreException(this, sqle.toString());
		}
	}

	public void stopWritingReducedData() throws DStoreException {
		try {
			m_insert.close();
		} catch (SQLException sqle) {
			throw new DStoreException(this, sqle.toString());
		}
	}
}
