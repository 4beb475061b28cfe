/*
 * JUnit tests that drive chactl end to end through CHACTL.run, capturing what it prints and
 * checking exit statuses. Repository cases point the URL property at one named in-memory H2
 * database that outlives its connections, so helpers clear and reseed tables before checking. The
 * other cases clear that property and point chactl.registry at a temporary properties file. Import
 * cases build model files and zip archives in a JUnit temporary folder. System properties are
 * process-wide, so each test sets the ones it needs instead of relying on test order.
 */
package oracle.cha.client;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oracle.cha.util.CHAMgmtdbUtil;

public class CHACTLTest {
	/**
	 * The config action's usage line; expected outputs put it after an error message.
	 */
	private static final String USAGE = "chactl config [cluster|database -db <dbname>]\n";
	private static final String ENABLED = "Monitoring is enabled.\nThe model in use is ";
	private static final String DISABLED = "Monitoring is disabled.\nThe model in use is ";
	/**
	 * Minimal model text: its os matches this JVM so that imports pass the OS check, version 1
	 * equals the supported version, and the two correlation models give three phases in order: cpu
	 * day, cpu night, io all.
	 */
	private static final String MODEL = "os=" + System.getProperty("os.name") + "\nversion=1\ncorrmodels=cpu io\ncpu.phases=day night\nio.phases=all\n";
	/**
	 * Joins a calibration row's columns with single spaces so that a row compares as one string;
	 * H2's CONCAT_WS skips NULL columns, which is why the row inserted in installGoldModels reads
	 * back as only five words.
	 */
	private static final String CALIBRATION = "SELECT CONCAT_WS(' ', model_name, corrmodel, phase, sample_time, observed, predicted, residual) FROM cha_calibration";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// runs a command line, its words split at spaces, and gives what it prints
	private static String chactl(int status, String cmdLine) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Autoflush, so each println reaches the buffer before toString reads it; the finally
		// block restores System.out even when the status assertion fails.
		System.setOut(new PrintStream(out, true));
		try {
			assertEquals(status, CHACTL.run(cmdLine.split(" ")));
		} finally {
			System.setOut(stdout);
		}
		return out.toString();
	}

	// gives the first line that a failing command line prints, up to the end of its message id
	private static String failure(String cmdLine) {
		// Splits at the first colon or newline, so 'CLSCH-1019: Option ...' gives CLSCH-1019,
		// while a message with no colon, such as 'No database is monitored.', comes back whole.
		return chactl(1, cmdLine).split(":|\n")[0];
	}

	// points the setting at a memory repository, runs the statements in it, and gives the first column of a query's rows
	private static String repository(String... sqls) throws Exception {
		StringBuilder rows = new StringBuilder();
		// Always the same named memory database; DB_CLOSE_DELAY=-1 keeps it alive after the last
		// connection closes, so data persists between calls and tests. Setting the property here
		// also restores the repository after noGimr cleared it.
		System.setProperty(CHAMgmtdbUtil.MGMTDB_URL, "jdbc:h2:mem:chactl;DB_CLOSE_DELAY=-1");
		try (Connection conn = CHAMgmtdbUtil.getConnection(); Statement st = conn.createStatement()) {
			for (String sql : sqls) {
				// Only statements that give a result set add text, so DELETE and INSERT contribute
				// nothing.
				if (st.execute(sql)) {
					for (ResultSet rs = st.getResultSet(); rs.next();) {
						rows.append(rs.getString(1)).append("\n");
					}
				}
			}
		}
		return rows.toString();
	}

	/**
	 * Reseeds a cluster monitored with model M1 and three databases: db1 monitored with M2, db2
	 * monitored with no model, and db3 unmonitored. Deleting first lets the tests run in any order
	 * on the shared database.
	 */
	private void gimr() throws Exception {
		repository("DELETE FROM cha_cluster", "DELETE FROM cha_database", "INSERT INTO cha_cluster VALUES (TRUE, 'M1')",
				"INSERT INTO cha_database VALUES ('db1', TRUE, 'M2'), ('db2', TRUE, NULL), ('db3', FALSE, NULL)");
	}

	/**
	 * Clearing the URL makes every later repository connection fail, since the setting is checked
	 * on each call even after the pool exists.
	 */
	private void noGimr(String registry) throws Exception {
		System.clearProperty(CHAMgmtdbUtil.MGMTDB_URL);
		System.setProperty("chactl.registry", file(registry));
	}

	private String file(String content) throws Exception {
		// Each call makes a new empty file in the temporary folder, writes content as UTF-8 and
		// gives its path.
		return Files.writeString(tmp.newFile().toPath(), content).toString();
	}

	// a .model entry holds MODEL; a .train one a row a phase: 2 observed, 1 predicted and 1 residual values
	private String zip(String... entries) throws Exception {
		File file = tmp.newFile();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (String entry : entries) {
				zip.putNextEntry(new ZipEntry(entry));
				if (entry.endsWith(".model")) {
					zip.write(MODEL.getBytes());
					continue;
				}
				// The object stream is not closed, since that would close the zip stream too; its
				// header and rows land in the current entry, and flush pushes them in before the
				// next entry starts.
				ObjectOutputStream train = new ObjectOutputStream(zip);
				// Phase 0 is written with time 100 and values 0, 2, 3, 4, which importZip expects
				// back as 'M cpu day 100 [0, 2] [3] [4]'.
				for (int phase = 0; phase < 3; phase++) {
					train.writeObject(4);
					train.writeInt(2);
					train.writeInt(3);
					train.writeObject(100L + phase);
					// date.train puts a Date where the first value goes, which importErrors
					// expects to fail with CLSCH-1013.
					train.writeObject(new Object[] { entry.equals("date.train") ? new Date() : phase, 2, 3, 4 });
				}
				train.flush();
			}
		}
		return file.getPath();
	}

	@Test
	public void wrongCommandLines() {
		// With no known verb, run prints config's usage and then import's, so export gives both
		// lines.
		String usages = USAGE + "chactl import model -name <model_name> -file <model_file> [-force]\n";
		assertEquals(usages, chactl(1, "export model"));
		// foo has no dash, so it is taken as a noun, and config answers with the syntax error and
		// its usage.
		assertEquals("CLSCH-1001: The command line syntax is invalid.\n" + USAGE, chactl(1, "config foo"));
		assertEquals("CLSCH-1018: Option -file is required.", chactl(1, "import model -name m").split("\n")[0]);
		// -name is a known option and passes Options.set, yet it gets the same message id as the
		// unknown word -bogus below.
		assertEquals("CLSCH-1019: Option -name is not supported.\n" + USAGE, chactl(1, "config -name m"));
		assertEquals("CLSCH-1019", failure("config -bogus"));
		// -name with nothing after it trips the missing-value check in Options.set.
		assertEquals("CLSCH-1020", failure("import model -name"));
	}

	@Test
	public void configGIMR() throws Exception {
		gimr();
		// db3 is left out as unmonitored, and the names come in name order.
		assertEquals("Monitored databases: db1, db2\n", chactl(0, "config"));
	}

	@Test
	public void configClusterGIMR() throws Exception {
		gimr();
		assertEquals(ENABLED + "M1.\n", chactl(0, "config cluster"));
	}

	@Test
	public void configDatabaseGIMR() throws Exception {
		gimr();
		assertEquals(ENABLED + "M2.\n", chactl(0, "config database -db db1"));
		// db3 has no model, so the output names DEFAULT_DB, the default database model name.
		assertEquals(DISABLED + "DEFAULT_DB.\n", chactl(0, "config database -db db3"));
	}

	@Test
	public void configErrorsGIMR() throws Exception {
		gimr();
		assertEquals("CLSCH-1007: The monitoring configuration of database nosuch could not be found.",
				chactl(1, "config database -db nosuch").split("\n")[0]);
		// -db is not allowed with cluster, and database without -db is a syntax error.
		assertEquals("CLSCH-1001", failure("config cluster -db db1"));
		assertEquals("CLSCH-1001", failure("config database"));
		// With both tables empty, the cluster lookup finds no row (CLSCH-1008), and the listing's
		// message has no id, so failure returns it whole.
		repository("DELETE FROM cha_cluster", "DELETE FROM cha_database");
		assertEquals("CLSCH-1008", failure("config cluster"));
		assertEquals("No database is monitored.", failure("config"));
	}

	@Test
	public void configNoGIMR() throws Exception {
		// Without a repository, every database in the registry counts as monitored except those
		// named in cha.unmonitored: db1 and db3 here.
		noGimr("database.db1=19\ndatabase.db2=19\ndatabase.db3=21\ncha.unmonitored=db2\n");
		assertEquals("Monitored databases: db1, db3\n", chactl(0, "config"));
	}

	@Test
	public void configClusterNoGIMR() throws Exception {
		// An empty cha.unmonitored entry is still present; the cluster then reports the default
		// cluster model.
		noGimr("cha.unmonitored=\n");
		assertEquals(ENABLED + "DEFAULT_CLUSTER.\n", chactl(0, "config cluster"));
	}

	@Test
	public void configDatabaseNoGIMR() throws Exception {
		noGimr("database.db1=19\ndatabase.db2=19\ncha.unmonitored=db2\n");
		// Without a repository, every database uses DEFAULT_DB, and only cha.unmonitored decides
		// between enabled and disabled.
		assertEquals(DISABLED + "DEFAULT_DB.\n", chactl(0, "config database -db db2"));
		assertEquals(ENABLED + "DEFAULT_DB.\n", chactl(0, "config database -db db1"));
	}

	@Test
	public void configErrorsNoGIMR() throws Exception {
		noGimr("database.db1=19\ncha.unmonitored=\n");
		// The ids differ from the repository case: an unknown database gives CLSCH-1009, a
		// registry with no cha.unmonitored entry gives CLSCH-1007, and a registry path naming no
		// file gives CLSCH-1010.
		assertEquals("CLSCH-1009: Database nosuch does not exist.", chactl(1, "config database -db nosuch").split("\n")[0]);
		assertEquals("CLSCH-1001", failure("config database"));
		noGimr("cha.unmonitored=\n");
		assertEquals("No database is monitored.", failure("config"));
		noGimr("database.db1=19\n");
		assertEquals("CLSCH-1007", failure("config database -db db1"));
		System.setProperty("chactl.registry", "nosuch");
		assertEquals("CLSCH-1010", failure("config"));
	}

	@Test
	public void importZip() throws Exception {
		// The .model entry comes before the .train entry; importErrors shows that the reverse
		// order fails.
		String zip = zip("m.model", "m.train");
		// One row per phase of MODEL, with times 100 to 102 and first values 0 to 2 as zip writes
		// them.
		String rows = "M cpu day 100 [0, 2] [3] [4]\nM cpu night 101 [1, 2] [3] [4]\nM io all 102 [2, 2] [3] [4]\n";
		repository("DELETE FROM cha_model", "DELETE FROM cha_calibration");
		// A successful import prints nothing.
		assertEquals("", chactl(0, "import model -name M -file " + zip));
		assertEquals("M\n", repository("SELECT name FROM cha_model"));
		assertEquals(rows, repository(CALIBRATION + " ORDER BY sample_time"));

		// A second import under the same name needs -force; afterwards the rows compare equal, so
		// the earlier three were replaced, not added to.
		assertEquals("CLSCH-1011: Model M already exists; use -force to replace it.",
				chactl(1, "import model -name M -file " + zip).split("\n")[0]);
		assertEquals("", chactl(0, "import model -name M -file " + zip + " -force"));
		assertEquals(rows, repository(CALIBRATION + " ORDER BY sample_time"));
	}

	@Test
	public void importPlainModel() throws Exception {
		repository("DELETE FROM cha_model");
		assertEquals("", chactl(0, "import model -name L -file " + file(MODEL)));
		assertEquals("L\n", repository("SELECT name FROM cha_model"));
	}

	@Test
	public void installGoldModels() throws Exception {
		repository("DELETE FROM cha_model", "DELETE FROM cha_calibration");
		// The gold models are read from a models folder relative to the working directory, named
		// through chactl.models.dir, so both default model files must exist there.
		System.setProperty("chactl.models.dir", "models");
		ImportAction.installGoldModels();
		assertEquals("DEFAULT_CLUSTER\nDEFAULT_DB\n", repository("SELECT name FROM cha_model ORDER BY name"));

		// the same version again is skipped, its calibration data kept
		repository("INSERT INTO cha_calibration VALUES ('DEFAULT_DB', 'io', 'normal', 1, '[1]', NULL, NULL)");
		ImportAction.installGoldModels();
		assertEquals("DEFAULT_DB io normal 1 [1]\n", repository(CALIBRATION));
	}

	@Test
	public void importErrors() throws Exception {
		// A default model name is refused even with -force.
		repository("DELETE FROM cha_model", "INSERT INTO cha_model VALUES ('DEFAULT_DB', 1, '')");
		assertEquals("CLSCH-1012", failure("import model -name DEFAULT_DB -file " + file(MODEL) + " -force"));
		// Wrong zip layouts: a .train before the .model, or no .train at all, give CLSCH-1014, and
		// a Date among the values gives CLSCH-1013.
		assertEquals("CLSCH-1014", failure("import model -name M -file " + zip("m.train", "m.model")));
		assertEquals("CLSCH-1014", failure("import model -name M -file " + zip("m.model")));
		assertEquals("CLSCH-1013", failure("import model -name D -file " + zip("m.model", "date.train")));
		// File errors: a missing path gives CLSCH-1015, a foreign os entry CLSCH-1016, and version
		// 2, newer than the supported 1, CLSCH-1017.
		assertEquals("CLSCH-1015", failure("import model -name M -file nosuch"));
		assertEquals("CLSCH-1016", failure("import model -name M -file " + file(MODEL.replaceFirst("os=.*", "os=OS/2"))));
		assertEquals("CLSCH-1017", failure("import model -name M -file " + file(MODEL.replace("version=1", "version=2"))));
		// The pool already exists, yet with the property cleared the import fails with CLSCH-1021;
		// the property stays cleared until a helper sets it again.
		System.clearProperty(CHAMgmtdbUtil.MGMTDB_URL);
		assertEquals("CLSCH-1021", failure("import model -name M -file " + file(MODEL)));
	}
}
