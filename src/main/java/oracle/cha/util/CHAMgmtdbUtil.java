/*
 * Owns the single H2 connection pool of the management repository, built on first use from the
 * chactl.mgmtdb.url system property; all repository access goes through getConnection.
 */
package oracle.cha.util;

import java.sql.Connection;
import java.sql.SQLException;

import org.h2.jdbcx.JdbcConnectionPool;

/**
 * The management repository: its setting and the pool of its connections
 */
public class CHAMgmtdbUtil {

	public static final String MGMTDB_URL = "chactl.mgmtdb.url";

	private static JdbcConnectionPool s_pool;

	public static boolean isMgmtdbConfigured() {
		return System.getProperty(MGMTDB_URL) != null;
	}

	// each new connection of the pool creates the repository's missing tables
	public static synchronized void startConnectionPool() throws SQLException {
		if (!isMgmtdbConfigured()) {
			throw new SQLException("The setting " + MGMTDB_URL + " is not given");
		}
		// Synchronized, so concurrent first calls build only one pool. Once built, the pool is
		// kept, so a later URL change has no effect, while clearing the property still makes every
		// call fail.
		if (s_pool == null) {
			s_pool = JdbcConnectionPool.create(System.getProperty(MGMTDB_URL) + ";INIT=RUNSCRIPT FROM 'classpath:chamgmtdb.sql'", "", "");
		}
	}

	public static Connection getConnection() throws SQLException {
		startConnectionPool();
		return s_pool.getConnection();
	}
}
