// Stand-in for the modelling SDK: an enabled phase of a correlation model
package com.phm.project.model;

import java.sql.Connection;

import com.phm.core.datastore.CalibrationDataStorage;
import com.phm.project.ProjectHandle;

public class Phase {
	private final String m_project;
	private final String m_corrModel;
	private final String m_name;

	public Phase(String project, String corrModel, String name) {
		m_project = project;
		m_corrModel = corrModel;
		m_name = name;
	}

	/**
	 * @return null when no connection is set for the phase's project
	 */
	public CalibrationDataStorage newCalibrationDataStorage() {
		Connection conn = ProjectHandle.getConnection(m_project);
		return conn == null ? null : new CalibrationDataStorage(conn, m_project, m_corrModel, m_name);
	}
}
