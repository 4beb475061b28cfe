// Stand-in for the modelling SDK: a project read from a model file (see README.md); it also keeps, per project,
// the connection that the project's calibration data is written through
package com.phm.project;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.phm.core.SDKException;
import com.phm.project.model.CorrelationModel;
import com.phm.project.model.Phase;

public class ProjectHandle {
	private static final Map<String, Connection> s_connections = new HashMap<>();

	private final String m_name;
	private final Properties m_props = new Properties();
	private final Project m_project;
	private final int m_version;

	private ProjectHandle(String name, String text) throws IOException {
		m_name = name;
		m_props.load(new StringReader(text));
		List<CorrelationModel> corrModels = new ArrayList<>();
		for (String corrModel : names("corrmodels")) {
			List<Phase> phases = new ArrayList<>();
			for (String phase : names(corrModel + ".phases")) {
				phases.add(new Phase(name, corrModel, phase));
			}
			corrModels.add(new CorrelationModel(phases));
		}
		m_project = new Project(corrModels);
		m_version = Integer.parseInt(m_props.getProperty("version"));
	}

	public static ProjectHandle read(String name, String text) throws SDKException {
		try {
			return new ProjectHandle(name, text);
		} catch (IOException | IllegalArgumentException e) {
			throw new SDKException("Invalid model file: " + e.getMessage(), e);
		}
	}

	private String[] names(String key) {
		String list = m_props.getProperty(key, "").trim();
		return list.isEmpty() ? new String[0] : list.split("\\s+");
	}

	public String getName() {
		return m_name;
	}

	public String getOS() {
		return m_props.getProperty("os");
	}

	public int getVersion() {
		return m_version;
	}

	public Project getProject() {
		return m_project;
	}

	public static Connection getConnection(String project) {
		return s_connections.get(project);
	}

	public static void setConnection(String project, Connection conn) {
		s_connections.put(project, conn);
	}
}
