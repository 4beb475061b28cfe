/*
 * Shared groundwork of the chactl commands. A subclass's execute checks the options that
 * Options.set stored for this command line with the two check helpers, then reaches the management
 * repository through the connection helpers. Every failure leaves as a FrameworkException, whose
 * message CHACTL prints before the usage.
 */
package oracle.cha.client;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.cha.resources.CLSCHMsgID;
import oracle.cha.util.CHAMgmtdbUtil;
import oracle.ops.mgmt.nls.MessageBundle;

/**
 * Base of the CHACTL actions
 */
abstract class Action {
	private static final Logger s_logger = Logger.getLogger(Action.class.getName());

	protected static MessageBundle m_msgBndl = MessageBundle.getBundle("oracle.cha.resources.CLSCHMsg");

	abstract void usage();

	public abstract void execute() throws FrameworkException;

	/**
	 * Throws for the first option of opts, in the order given, that the command line left unset.
	 */
	void checkMandatoryOptions(Options... opts) throws FrameworkException {
		for (Options opt : opts) {
			if (!opt.isOptSet()) {
				throw new FrameworkException(MessageBundle.getMessage(CLSCHMsgID.MISSING_OPTION, true, new Object[] { opt }));
			}
		}
	}

	/**
	 * Walks every option in declaration order and throws for the first set one that is missing
	 * from opts; with no opts, any set option fails.
	 */
	void checkSupportedOptions(Options... opts) throws FrameworkException {
		for (Options opt : Options.values()) {
			if (opt.isOptSet() && !Arrays.asList(opts).contains(opt)) {
				throw new FrameworkException(MessageBundle.getMessage(CLSCHMsgID.UNSUPPORTED_OPTION, true, new Object[] { opt }));
			}
		}
	}

	void startConnectionPool() throws FrameworkException {
		try {
			CHAMgmtdbUtil.startConnectionPool();
		} catch (SQLException sqle) {
			throw new FrameworkException(m_msgBndl.getMessage(CLSCHMsgID.MGMTDB_NOT_CONFIGURED, true), sqle);
		}
	}

	/**
	 * Static so that RetentionInfo can call it; the caller closes the connection.
	 */
	static Connection getMGMTDBConnection() throws FrameworkException {
		try {
			return CHAMgmtdbUtil.getConnection();
		} catch (SQLException sqle) {
			s_logger.log(Level.SEVERE, sqle.toString(), sqle);
			throw new FrameworkException(m_msgBndl.getMessage(CLSCHMsgID.CHACTL_INTERNAL_ERROR, true), sqle);
		}
	}
}
