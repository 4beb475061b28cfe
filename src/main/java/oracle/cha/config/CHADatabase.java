/*
 * Immutable snapshot of one cha_database row: its name, monitored flag and current model, the
 * model being null when the column is NULL.
 */
package oracle.cha.config;

/**
 * A database's monitoring: whether it is on and with which model
 */
public class CHADatabase {
	private final String m_dbName;
	private final boolean m_monitored;
	private final String m_curModel;

	CHADatabase(String dbName, boolean monitored, String curModel) {
		m_dbName = dbName;
		m_monitored = monitored;
		m_curModel = curModel;
	}

	public String getDBName() {
		return m_dbName;
	}

	public boolean isMonitored() {
		return m_monitored;
	}

	public String getCurrentModel() {
		return m_curModel;
	}
}
