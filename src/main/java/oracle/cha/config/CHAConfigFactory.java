/*
 * One stateless shared factory; each getConfig call gives a new CHAConfig bound to the caller's
 * connection.
 */
package oracle.cha.config;

import java.sql.Connection;

/**
 * Hands out the CHA configuration kept in the management repository
 */
public class CHAConfigFactory {
	private static final CHAConfigFactory s_instance = new CHAConfigFactory();

	public static CHAConfigFactory getInstance() {
		return s_instance;
	}

	public CHAConfig getConfig(Connection conn) {
		return new CHAConfig(conn);
	}
}
