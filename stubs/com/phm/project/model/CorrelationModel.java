// Stand-in for the modelling SDK: a correlation model of a project, with its enabled phases in order
package com.phm.project.model;

import java.util.List;

public class CorrelationModel {
	private final PhaseManager m_phaseManager;

	public CorrelationModel(List<Phase> enabledPhases) {
		m_phaseManager = new PhaseManager(enabledPhases);
	}

	public PhaseManager getPhaseManager() {
		return m_phaseManager;
	}

	public static class PhaseManager {
		private final List<Phase> m_enabledPhases;

		PhaseManager(List<Phase> enabledPhases) {
			m_enabledPhases = enabledPhases;
		}

		public List<Phase> getEnabledPhases() {
			return m_enabledPhases;
		}
	}
}
