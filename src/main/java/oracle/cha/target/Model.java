/*
 * Stores models in the cha_model table and loads them back as SDK projects. cloneFromFile reads a
 * model file, checks its os and version, then replaces any model of that name and its calibration
 * rows in one transaction, while getModel fetches a stored row. open builds the project that
 * getProject and close use, so it must run first. close also clears the connection that
 * setConnectionForProject registered under the project's name.
 */
package oracle.cha.target;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.phm.core.SDKException;
import com.phm.core.datastore.DStoreException;
import com.phm.project.ProjectHandle;

import oracle.cha.resources.CLSCHMsgID;
import oracle.cha.util.CHAMgmtdbUtil;
import oracle.cha.util.OSMismatchException;
import oracle.ops.mgmt.nls.MessageBundle;

/**
 * A model kept in the management repository
 */
public class Model {
	private static final Logger s_logger = Logger.getLogger(Model.class.getName());

	/**
	 * Highest model version accepted: a file with version 2 fails, while versions 1 and below
	 * pass.
	 */
	private static final int SUPPORTED_VERSION = 1;

	private final String m_name;
	private final int m_version;
	private final String m_content;
	private ProjectHandle m_project;

	private Model(String name, int version, String content) {
		m_name = name;
		m_version = version;
		m_content = content;
	}

	/**
	 * Uses its own pooled connection, gives null when no model has the name, and wraps SQL
	 * failures in an unchecked IllegalStateException.
	 */
	public static Model getModel(String name) {
		try (Connection conn = CHAMgmtdbUtil.getConnection();
				PreparedStatement ps = prepare(conn, "SELECT version, content FROM cha_model WHERE name = ?", name);
				ResultSet rs = ps.executeQuery()) {
			return rs.next() ? new Model(name, rs.getInt(1), rs.getString(2)) : null;
		} catch (SQLException sqle) {
			throw new IllegalStateException(sqle);
		}
	}

	public static boolean isDefaultModel(String name) {
		// Case-sensitive match against the two default names; a null name throws
		// NullPointerException.
		return name.equals(getDefaultOSModelName()) || name.equals(getDefaultDBModelName());
	}

	public static String getDefaultOSModelName() {
		return "DEFAULT_CLUSTER";
	}

	public static String getDefaultDBModelName() {
		return "DEFAULT_DB";
	}

	public static String getDefaultOSModelPath() {
		return getDefaultModelPath(getDefaultOSModelName());
	}

	public static String getDefaultDBModelPath() {
		return getDefaultModelPath(getDefaultDBModelName());
	}

	// the default model files are in the folder that the setting chactl.models.dir names
	private static String getDefaultModelPath(String name) {
		// With no setting the folder is the working directory, so DEFAULT_DB gives
		// ./DEFAULT_DB.model on Unix-like systems.
		return new File(System.getProperty("chactl.models.dir", "."), name + ".model").getPath();
	}

	/**
	 * stores the model of a file under a name, replacing the model of that name and its calibration data
	 * 
	 * @param skipIfSameVersion  keep the model of that name when it has the file's version
	 */
	public static void cloneFromFile(File file, String name, boolean skipIfSameVersion) throws OSMismatchException, ModelIncompatibleException, SDKException {
		String content;
		try {
			// Reads the whole file as UTF-8; a missing or unreadable file becomes an SDKException.
			content = Files.readString(file.toPath());
		} catch (IOException ioe) {
			throw new SDKException(ioe.toString(), ioe);
		}

		ProjectHandle project = ProjectHandle.read(name, content);
		// All parsing and checks come before any write, so a bad file leaves the repository
		// untouched; a model with no os entry also fails this case-insensitive match.
		if (!System.getProperty("os.name").equalsIgnoreCase(project.getOS())) {
			throw new OSMismatchException(project.getOS());
		}
		if (project.getVersion() > SUPPORTED_VERSION) {
			throw new ModelIncompatibleException(MessageBundle.getMessage(CLSCHMsgID.INCOMPATIBLE_OR_CORRUPTED_MODEL, true, null));
		}

		Model old = getModel(name);
		// The same-version skip keeps the stored model and its calibration rows; a stored version
		// that is lower or higher is replaced.
		if (skipIfSameVersion && old != null && old.m_version == project.getVersion()) {
			return;
		}

		try (Connection conn = CHAMgmtdbUtil.getConnection();
				PreparedStatement delete = prepare(conn, "DELETE FROM cha_calibration WHERE model_name = ?", name);
				PreparedStatement merge = prepare(conn, "MERGE INTO cha_model KEY (name) VALUES (?, ?, ?)", name, project.getVersion(), content)) {
			// Auto-commit is off so that the calibration delete and the model merge take effect
			// together at commit; an SQL failure skips the commit and leaves as
			// IllegalStateException.
			conn.setAutoCommit(false);
			delete.executeUpdate();
			// H2's MERGE with KEY (name) updates the row of that name or inserts one, with name,
			// version and content bound in column order.
			merge.executeUpdate();
			conn.commit();
		} catch (SQLException sqle) {
			throw new IllegalStateException(sqle);
		}
	}

	private static PreparedStatement prepare(Connection conn, String sql, Object... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	public void open() throws DStoreException {
		try {
			m_project = ProjectHandle.read(m_name, m_content);
		} catch (SDKException se) {
			s_logger.log(Level.SEVERE, se.toString(), se);
			throw new DStoreException(this, "Unable to load the project of model " + m_name);
		}
	}

	/**
	 * releases the project and ends its use of the project's connection; the caller closes that
	 */
	public void close() {
		// Needs open first; otherwise m_project is null and this throws NullPointerException.
		setConnectionForProject(m_project.getName(), null);
		m_project = null;
	}

	public ProjectHandle getProject() {
		return m_project;
	}

	public static Connection getConnectionForProject(String project) {
		return ProjectHandle.getConnection(project);
	}

	public static void setConnectionForProject(String project, Connection conn) {
		ProjectHandle.setConnection(project, conn);
	}
}
