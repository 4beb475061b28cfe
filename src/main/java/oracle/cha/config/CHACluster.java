/*
 * Immutable snapshot of the cha_cluster row: the monitored flag and the current model, which is
 * null when that column is NULL.
 */
package oracle.cha.config;

/**
 * The cluster's monitoring: whether it is on and with which model
 */
public class CHACluster {
	private final boolean m_monitored;
	private final String m_curModel;

	CHACluster(boolean monitored, String curModel) {
		m_monitored = monitored;
		m_curModel = curModel;
	}

	public boolean isMonitored() {
		return m_monitored;
	}

	public String getCurrentModel() {
		return m_curModel;
	}
}
