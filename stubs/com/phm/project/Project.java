// Stand-in for the modelling SDK: a project's content, its correlation models in order
package com.phm.project;

import java.util.List;

import com.phm.project.model.CorrelationModel;

public class Project {
	private final CorrModelManager m_corrModelManager;

	Project(List<CorrelationModel> corrModels) {
		m_corrModelManager = new CorrModelManager(corrModels);
	}

	public CorrModelManager getCorrModelManager() {
		return m_corrModelManager;
	}

	public static class CorrModelManager {
		private final List<CorrelationModel> m_elements;

		CorrModelManager(List<CorrelationModel> elements) {
			m_elements = elements;
		}

		public List<CorrelationModel> getElements() {
			return m_elements;
		}
	}
}
