/*
 * Reads the monitoring configuration from the cha_cluster and cha_database tables over a
 * connection that the caller owns and closes; every call queries afresh.
 */
package oracle.cha.config;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The monitored cluster and databases, as the management repository holds them
 */
public class CHAConfig {
	private final Connection m_conn;

	CHAConfig(Connection conn) {
		m_conn = conn;
	}

	public CHACluster getCluster() throws CHANoElementException, SQLException {
		try (Statement st = m_conn.createStatement(); ResultSet rs = st.executeQuery("SELECT monitored, current_model FROM cha_cluster")) {
			// Only the first row counts; an empty table throws CHANoElementException with the
			// message cluster.
			if (!rs.next()) {
				throw new CHANoElementException("cluster");
			}
			return new CHACluster(rs.getBoolean(1), rs.getString(2));
		}
	}

	public CHADatabase getDatabase(String dbName) throws CHANoElementException, SQLException {
		// Linear, case-sensitive search over all rows; an unknown name throws
		// CHANoElementException carrying that name.
		for (CHADatabase db : getDatabases()) {
			if (db.getDBName().equals(dbName)) {
				return db;
			}
		}
		throw new CHANoElementException(dbName);
	}

	public List<CHADatabase> getDatabases() throws SQLException {
		List<CHADatabase> dbs = new ArrayList<>();
		try (Statement st = m_conn.createStatement();
				ResultSet rs = st.executeQuery("SELECT name, monitored, current_model FROM cha_database ORDER BY name")) {
			while (rs.next()) {
				dbs.add(new CHADatabase(rs.getString(1), rs.getBoolean(2), rs.getString(3)));
			}
		}
		return dbs;
	}
}
