/*
 * Checks, before a model is stored, that the disk holding the repository's database file has room
 * for one more model, asking the database for that file's path.
 */
package oracle.cha.client;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.cha.resources.CLSCHMsgID;
import oracle.ops.mgmt.nls.MessageBundle;

/**
 * The disk space that the management repository needs for models
 */
class RetentionInfo {

	/** the free disk space that one model needs, in bytes */
	static final long BASE_MODEL_SPACE = 20L << 20;

	/**
	 * Needs at least 20 << 20 = 20,971,520 usable bytes in the file's folder; SQL failures become
	 * the internal-error message.
	 */
	static void assertBaseModelSpace() throws FrameworkException {
		try (Connection conn = Action.getMGMTDBConnection(); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("SELECT DATABASE_PATH()")) {
			// a repository kept in memory has no files
			if (rs.next() && rs.getString(1) != null) {
				// getAbsoluteFile comes first so that a bare file name still has a parent folder.
				File dir = new File(rs.getString(1)).getAbsoluteFile().getParentFile();
				if (dir.getUsableSpace() < BASE_MODEL_SPACE) {
					throw new FrameworkException(MessageBundle.getMessage(CLSCHMsgID.NO_SPACE_FOR_MODEL, true, new Object[] { dir }));
				}
			}
		} catch (SQLException sqle) {
			throw new FrameworkException(Action.m_msgBndl.getMessage(CLSCHMsgID.CHACTL_INTERNAL_ERROR, true), sqle);
		}
	}
}
