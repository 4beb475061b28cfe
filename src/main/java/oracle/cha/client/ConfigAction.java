/*
 * Prints the CHA monitoring configuration for one database, for the cluster, or as a summary of
 * all monitored databases. execute parses the noun and the -db option, then hands the three
 * resulting values to one of two private paths. executeGIMR reads monitoring state and current
 * models from the management repository over a connection it opens and always closes.
 * executeNoGIMR instead takes database names from the database framework and treats any database
 * not on the CHA unmonitored list as monitored. Both paths print the same messages and report
 * every failure as a FrameworkException.
 */
package oracle.cha.client;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.cha.config.CHACluster;
import oracle.cha.config.CHAConfig;
import oracle.cha.config.CHAConfigFactory;
import oracle.cha.config.CHADatabase;
import oracle.cha.config.CHANoElementException;
import oracle.cha.resources.CLSCHMsgID;
import oracle.cha.target.Model;
import oracle.cha.util.CHAMgmtdbUtil;
import oracle.cluster.cha.CHAFactory;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.database.DatabaseFactory;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.nls.MessageBundle;

/**
 * Implement config action for CHACTL
 */
class ConfigAction extends Action {

	private static final Logger s_logger = Logger.getLogger(ConfigAction.class.getName());

	/**
	 * Verb argument from the command line; execute accepts "database", "cluster" or the empty
	 * string and rejects anything else, and it calls equals on it, so it must not be null.
	 */
	private String noun;

	/**
	 * Constructor
	 * 
	 * @param noun  may be empty
	 */
	public ConfigAction(String noun) {
		super();
		this.noun = noun;
	}

	@Override
	void usage() {
		Output.msg("chactl config [cluster|database -db <dbname>]");
	}

	/**
	 * runs the command
	 * 
	 * @throws FrameworkException
	 */
	@Override
	public void execute() throws FrameworkException {

		boolean dbOnly = false;
		boolean clustOnly = false;
		String dbName = null;

		s_logger.finest("In config action execute");

		// Maps the noun to one of three modes; an unknown noun fails before any option is checked.
		if (noun.equals("database")) {
			dbOnly = true;
		} else if (noun.equals("cluster")) {
			clustOnly = true;
		} else if (!noun.isEmpty()) {
			throw new FrameworkException(m_msgBndl.getMessage(CLSCHMsgID.INVALID_SYNTAX, true));
		}

		// validate options
		checkSupportedOptions(Options.DB);
		// Null when -db was not given.
		dbName = Options.DB.getVal();

		// only database option is allowed with database verb.
		if (!dbOnly && dbName != null) {
			// Reached for input such as "config cluster -db x" or "config -db x", since -db is
			// only accepted together with the database noun.
			throw new FrameworkException(m_msgBndl.getMessage(CLSCHMsgID.INVALID_SYNTAX, true));
		}

		// GIMR scenario. CHA meta data is stored in GIMR.
		if (CHAMgmtdbUtil.isMgmtdbConfigured()) {
			// Whether the management repository is configured decides where monitoring state is
			// read from; both paths take the same three arguments.
			executeGIMR(dbOnly, clustOnly, dbName);
		} else {
			// No Model repository scenario
			executeNoGIMR(dbOnly, clustOnly, dbName);
		}

	}

	/**
	 * Reads monitoring state through a CHAConfig bound to one repository connection; the
	 * connection is closed in the finally block whatever the outcome.
	 */
	private void executeGIMR(boolean dbOnly, boolean clustOnly, String dbName) throws FrameworkException {

		Connection oracleConn = null;

		try {

			// get a connection to mgmtdb
			oracleConn = getMGMTDBConnection();

			// get a config object for backend db interaction
			CHAConfigFactory chaconffact = CHAConfigFactory.getInstance();
			CHAConfig chaconf = chaconffact.getConfig(oracleConn);

			List<CHADatabase> chdblist = null;
			boolean monitored = false;
			String curModel = "";

			// Only "config database -db name" lands here; "config database" without -db falls
			// through to the last branch and fails there.
			if (dbOnly && dbName != null) { // config database -db foo 

				try {
					CHADatabase chdb = chaconf.getDatabase(dbName);
					monitored = chdb.isMonitored();
					curModel = chdb.getCurrentModel();

					if (monitored) {
						Output.msg(m_msgBndl.getMessage(CLSCHMsgID.MONITORING_ENABLED, false));
					} else {
						Output.msg(m_msgBndl.getMessage(CLSCHMsgID.MONITORING_DISABLED, false));
					}

					// A null or empty current model means the database runs on the default, so the
					// default DB model name is printed instead.
					if (curModel == null || curModel.length() == 0) {
						Output.msg(MessageBundle.getMessage(CLSCHMsgID.MONITORING_MODEL, false, new Object[] { Model.getDefaultDBModelName() }));
					} else {
						Output.msg(MessageBundle.getMessage(CLSCHMsgID.MONITORING_MODEL, false, new Object[] { curModel }));
					}
				} catch (CHANoElementException chane) {
					s_logger.log(Level.INFO, "Database ''{0}'' is not configured with cha", dbName);
					// A database unknown to the CHA configuration is reported as a config failure
					// naming it, not as an internal error.
					throw new FrameworkException(MessageBundle.getMessage(CLSCHMsgID.CONFIG_DB_FAIL, true, new Object[] { dbName }));
				}
			} else if (clustOnly) { // config cluster
				CHACluster clust;
				try {
					// A cluster missing from the configuration is reported as not monitored, as an
					// error.
					clust = chaconf.getCluster();
				} catch (CHANoElementException chane) {
					throw new FrameworkException(m_msgBndl.getMessage(CLSCHMsgID.CLUSTER_NOT_MONITOR, true));
				}
				monitored = clust.isMonitored();
				curModel = clust.getCurrentModel();

				if (monitored) {
					Output.msg(m_msgBndl.getMessage(CLSCHMsgID.MONITORING_ENABLED, false));
				} else {
					Output.msg(m_msgBndl.getMessage(CLSCHMsgID.MONITORING_DISABLED, false));
				}

				if (curModel == null || curModel.length() == 0) {
					// As for databases, an unset cluster model falls back to the default OS model
					// name.
					Output.msg(MessageBundle.getMessage(CLSCHMsgID.MONITORING_MODEL, false, new Object[] { Model.getDefaultOSModelName() }));
				} else {
					Output.msg(MessageBundle.getMessage(CLSCHMsgID.MONITORING_MODEL, false, new Object[] { curModel }));
				}
			} else { // config w/o any verbs
				// dbOnly can be true here only with a null dbName, so "config database" without
				// -db is a syntax error.
				if (dbOnly || clustOnly) {
					throw new FrameworkException(m_msgBndl.getMessage(CLSCHMsgID.INVALID_SYNTAX, true));
				}

				chdblist = chaconf.getDatabases();

				// Having no databases at all is an error, whereas databases that exist but are all
				// unmonitored only print the same message below.
				if (chdblist.size() == 0) {
					throw new FrameworkException(m_msgBndl.getMessage(CLSCHMsgID.MONITORING_NO_DATABASE, false));
				}

				// build list of monitored objects
				StringBuilder sb = null;
				// Joins monitored names with ", " and skips the rest; with db1 and db3 monitored
				// and db2 not, the list is "db1, db3".
				for (CHADatabase db : chdblist) {
					if (db.isMonitored()) {
						if (sb == null) {
							sb = new StringBuilder();
						} else {
							sb.append(", ");
						}
						sb.append(db.getDBName());
					}
				}

				// sb stays null when no database in the list is monitored.
				if (sb == null || sb.toString().length() == 0) {
					// no databases monitored
					Output.msg(m_msgBndl.getMessage(CLSCHMsgID.MONITORING_NO_DATABASE, false));
				} else {
					// some databases are monitored, show them
					Output.msg(MessageBundle.getMessage(CLSCHMsgID.MONITORING_DATABASE, false, new Object[] { sb.toString() }));
				}
			}
			s_logger.finest("End: config CHA");
		} catch (SQLException sqle) {
			// The full SQL error goes only to the log; the user sees the generic internal error.
			s_logger.log(Level.SEVERE, sqle.toString(), sqle);
			throw new FrameworkException(m_msgBndl.getMessage(CLSCHMsgID.CHACTL_INTERNAL_ERROR, true));
		} finally {
			// A failed close is only logged as a warning, so it never replaces the command's own
			// result or exception.
			try {
				if (oracleConn != null) {
					s_logger.finest("About to close db connection");
					oracleConn.close();
				}
			} catch (SQLException sqle) {
				s_logger.log(Level.WARNING, sqle.toString(), sqle);
			}
		}
	}

	// No GIMR configured: databases come from the DB framework, unmonitored ones from the CHA module
	private void executeNoGIMR(boolean dbOnly, boolean clustOnly, String dbName) throws FrameworkException {
		try {
			if (dbOnly && dbName != null) { // config database -db foo
				try {
					// check for database existence
					DatabaseFactory dbf = DatabaseFactory.getInstance();
					// The returned version is ignored; the call serves only as an existence check
					// that throws NotExistsException for an unknown database.
					dbf.getSupportedDatabaseVersion(dbName);
				} catch (NotExistsException e) {
					throw new FrameworkException(MessageBundle.getMessage(CLSCHMsgID.NO_DATABASE, true, new Object[] { dbName }));
				}

				try {
					// find out if database is un-monitored
					List<String> notMonitoredDBs = CHAFactory.getInstance().getCHA().getListDB4Unmonitor();
					// Without a repository only the unmonitored list exists, so any database not
					// on it counts as monitored.
					if (!notMonitoredDBs.contains(dbName)) {
						Output.msg(m_msgBndl.getMessage(CLSCHMsgID.MONITORING_ENABLED, false));
					} else {
						Output.msg(m_msgBndl.getMessage(CLSCHMsgID.MONITORING_DISABLED, false));
					}

					// no current model, show the default one
					Output.msg(MessageBundle.getMessage(CLSCHMsgID.MONITORING_MODEL, false, new Object[] { Model.getDefaultDBModelName() }));
				} catch (NotExistsException nee) {
					s_logger.log(Level.INFO, "Database " + dbName + " is not configured with cha.");
					throw new FrameworkException(MessageBundle.getMessage(CLSCHMsgID.CONFIG_DB_FAIL, true, new Object[] { dbName }));
				}
			} else if (clustOnly) { // config cluster
				// The cluster is always reported as monitored with the default OS model; no state
				// is queried for it.
				Output.msg(m_msgBndl.getMessage(CLSCHMsgID.MONITORING_ENABLED, false));
				Output.msg(MessageBundle.getMessage(CLSCHMsgID.MONITORING_MODEL, false, new Object[] { Model.getDefaultOSModelName() }));
			} else { // config w/o any verbs
				if (dbOnly || clustOnly) {
					throw new FrameworkException(m_msgBndl.getMessage(CLSCHMsgID.INVALID_SYNTAX, true));
				}

				// get list of databases from DB Framework
				DatabaseFactory dbf = DatabaseFactory.getInstance();
				List<String> databases = dbf.getDatabaseNames();

				// get cha unmonitored list
				List<String> notMonitoredDBs = null;
				try {
					// Fetched before the empty check, so failing to read this list is an internal
					// error even when no databases exist.
					notMonitoredDBs = CHAFactory.getInstance().getCHA().getListDB4Unmonitor();
				} catch (NotExistsException nee) {
					s_logger.log(Level.INFO, "Monitored databases could not be obtained.");
					throw new FrameworkException(m_msgBndl.getMessage(CLSCHMsgID.CHACTL_INTERNAL_ERROR, true));
				}

				if (databases.size() == 0) {
					throw new FrameworkException(m_msgBndl.getMessage(CLSCHMsgID.MONITORING_NO_DATABASE, false));
				}

				// build list of monitored objects
				StringBuilder sb = null;
				for (String db : databases) {
					// Same join as the repository path: with databases db1, db2, db3 and db2 on
					// the unmonitored list, the result is "db1, db3".
					if (!notMonitoredDBs.contains(db)) {
						if (sb == null) {
							sb = new StringBuilder();
						} else {
							sb.append(", ");
						}
						sb.append(db);
					}
				}

				String list = (sb == null) ? "" : sb.toString();

				if (list.length() == 0) {
					// no databases monitored
					Output.msg(m_msgBndl.getMessage(CLSCHMsgID.MONITORING_NO_DATABASE, false));
				} else {
					// some databases are monitored, show them
					Output.msg(MessageBundle.getMessage(CLSCHMsgID.MONITORING_DATABASE, false, new Object[] { list }));
				}

			}
			s_logger.finest("End: config CHA");
		} catch (SoftwareModuleException sme) {
			// Any SoftwareModuleException from the database framework or the CHA module becomes
			// the generic internal error.
			throw new FrameworkException(m_msgBndl.getMessage(CLSCHMsgID.CHACTL_INTERNAL_ERROR, true));
		}
	}

}
