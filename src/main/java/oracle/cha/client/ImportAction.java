/*
 * Imports a CHA model under a given name from a file, for the chactl command and for installing
 * the default models. execute checks the noun and options, refuses to replace an existing model
 * without -force and never replaces a default model, then calls importModel. importModel sniffs
 * the first four bytes: other files are cloned directly by importModelOld, while archives are
 * split into a temporary .model file and a .train file. The .model file is cloned first, and only
 * then does importCalibrationData open the model by name and load the serialized calibration
 * records into each enabled phase. Every failure surfaces as a FrameworkException carrying a
 * message id.
 */
package oracle.cha.client;

import com.phm.core.SDKException;
import com.phm.core.daccess.DataPoint;
import com.phm.core.datastore.CalibrationDataStorage;
import com.phm.core.datastore.DStoreException;
import com.phm.project.model.CorrelationModel;
import com.phm.project.model.Phase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.DataFormatException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import javax.crypto.IllegalBlockSizeException;

import oracle.cha.resources.CLSCHMsgID;
import oracle.cha.target.Model;
import oracle.cha.target.ModelIncompatibleException;
import oracle.cha.util.OSMismatchException;
import oracle.ops.mgmt.nls.MessageBundle;

/**
 * Implement import action for CHACTL
 */
public class ImportAction extends Action {
	private static final Logger s_logger = Logger.getLogger(ImportAction.class.getName());

	/**
	 * Verb argument from the command line; execute accepts only "model".
	 */
	private String noun;

	/**
	 * Constructor
	 * 
	 * @param noun
	 *            may be empty
	 */
	public ImportAction(String noun) {
		super();
		this.noun = noun;
	}

	@Override
	void usage() {
		Output.msg("chactl import model -name <model_name> -file <model_file> [-force]");
	}

	/**
	 * runs the command
	 */
	@Override
	public void execute() throws FrameworkException {

		String modelName = null;
		String fileName = null;
		boolean force = false;

		if (!noun.equals("model")) {
			throw new FrameworkException(m_msgBndl.getMessage(CLSCHMsgID.INVALID_SYNTAX, true));
		}

		// validate options
		checkMandatoryOptions(Options.NAME, Options.FILE);
		checkSupportedOptions(Options.NAME, Options.FILE, Options.FORCE);

		modelName = Options.NAME.getVal();
		fileName = Options.FILE.getVal();
		// True when -force is present; it is what allows replacing an existing non-default model.
		force = Options.FORCE.isOptSet();

		// start database connection pool
		startConnectionPool();

		// A non-null result means a model with this name already exists.
		Model model = Model.getModel(modelName);

		if (null != model) {
			if (!force) {
				throw new FrameworkException(MessageBundle.getMessage(CLSCHMsgID.MODEL_ALREADY_EXISTS, true, new Object[] { modelName }));
			} else {
				// Even with -force, a default model cannot be replaced from the command line.
				if (Model.isDefaultModel(modelName)) {
					throw new FrameworkException(MessageBundle.getMessage(CLSCHMsgID.BASE_MODEL, true, null));
				}
			}
		}

		// check if model import is allowed with free space in disk
		RetentionInfo.assertBaseModelSpace();

		// The command line always passes skipIfSameVersion false; installGoldModels passes true.
		importModel(modelName, fileName, force, false);
	}

	/**
	 * Reads a serialized stream laid out as one section per enabled phase: an Integer signal
	 * count, two ints splitting the values into observations, predictions and residuals, then
	 * (Long time, Object[] values) pairs. Sections are consumed in the order the correlation
	 * models and their enabled phases are iterated, so the file must follow that same order.
	 */
	private static void importCalibrationData(String modelName, File file) throws FrameworkException {
		Connection conn = null;
		Model model = null;

		try (ObjectInputStream oin = new ObjectInputStream(new FileInputStream(file))) {
			// The filter admits only the listed java.lang types and rejects every other class
			// through the trailing !*.
			oin.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.Number;java.lang.Integer;java.lang.Long;java.lang.Double;java.lang.Float;java.lang.Object;!*"));

			Object buf;

			model = Model.getModel(modelName);
			// The model opened here is closed in the finally block once its project is set.
			model.open();

			// set a connection for the model's project if it has none yet
			if (null == Model.getConnectionForProject(model.getProject().getName())) {
				// A connection is opened only when the project has none, and only a connection
				// opened here is closed in finally.
				conn = getMGMTDBConnection();
				Model.setConnectionForProject(model.getProject().getName(), conn);
			}

			try {
				// The stream must start with an Integer; an empty file or any other first object
				// becomes INVALID_INPUT_FILE.
				buf = oin.readObject();
			} catch (EOFException eof) {
				throw new DataFormatException("Empty Calibration Data File");
			}
			if (!(buf instanceof Integer)) {
				throw new DataFormatException("Unexpected Object in Calibration Data File, expecting: Integer");
			}
			for (CorrelationModel cm : model.getProject().getProject().getCorrModelManager().getElements()) {
				for (Phase p : cm.getPhaseManager().getEnabledPhases()) {
					int sigSize, pindx, rindx;
					Long time;
					CalibrationDataStorage dest;
					Object[] vals;
					DataPoint obs, pred, res;

					dest = p.newCalibrationDataStorage();
					if (dest == null) {
						throw new DStoreException(model, "Unable to import calibration data for the model");
					}
					// read predictions and residuals count from calibration file
					sigSize = (Integer) buf;
					// sigSize comes from the Integer already held in buf: the leading one for the
					// first phase, and for later phases the Integer that ended the previous
					// phase's records.
					pindx = oin.readInt();
					rindx = oin.readInt();

					// initialize DataPoint objects
					obs = new DataPoint(pindx);
					// With sigSize 10, pindx 4 and rindx 7, obs takes values 0 to 3, pred values 4
					// to 6 and res values 7 to 9; with rindx 10 res is null and pred takes values
					// 4 to 9.
					pred = pindx == sigSize ? null : new DataPoint(rindx - pindx);
					res = rindx == sigSize ? null : new DataPoint(sigSize - rindx);

					dest.startWritingReducedData();
					for (;;) {
						try {
							// End of stream finishes the current phase; an Integer starts the next
							// one and stays in buf as its signal count.
							buf = oin.readObject();
						} catch (EOFException eof) {
							break;
						}
						if (buf instanceof Long) {
							// next expected from the calibration file is dataPoints set
							time = (Long) buf;
							buf = oin.readObject();
							if (buf instanceof Object[]) {
								vals = (Object[]) buf;
							} else {
								throw new DataFormatException("Unexpected Object in Calibration Data File, expecting: Object[]");
							}

							obs.setTime(time);
							// The same three DataPoint objects are refilled for every record, so
							// storeReducedData receives fresh values on each call.
							System.arraycopy(vals, 0, obs.getVals(), 0, pindx);

							if (pred != null) {
								pred.setTime(time);
								System.arraycopy(vals, pindx, pred.getVals(), 0, pred.getNumVals());
							}
							if (res != null) {
								res.setTime(time);
								System.arraycopy(vals, rindx, res.getVals(), 0, res.getNumVals());
							}

							dest.storeReducedData(obs, pred, res);
						} else if (buf instanceof Integer) {
							// Next expected is another set of projection stats,
							// which is a simple integer
							break;
						} else {
							// Anything else, this code doesnt know what it is
							throw new DataFormatException("Unexpected Object in Calibration Data File, expecting: Integer/Long");
						}
					}
					// Called only when the record loop ends through EOF or the next Integer; any
					// exception skips it.
					dest.stopWritingReducedData();
				}
			}
		} catch (IOException e) {
			// IOException includes a class rejected by the filter or a truncated stream.
			s_logger.log(Level.SEVERE, e.toString(), e);
			throw new FrameworkException(m_msgBndl.getMessage(CLSCHMsgID.FILE_EXCEPTION, true), e);
		} catch (DataFormatException | ClassNotFoundException e) {
			s_logger.log(Level.SEVERE, e.toString(), e);
			throw new FrameworkException(m_msgBndl.getMessage(CLSCHMsgID.INVALID_INPUT_FILE, true), e);
		} catch (DStoreException e) {
			s_logger.log(Level.SEVERE, e.toString(), e);
			throw new FrameworkException(m_msgBndl.getMessage(CLSCHMsgID.CHACTL_INTERNAL_ERROR, true), e);
		} finally {
			// Guards close against a model that was never found or whose project was never set.
			if (model != null && model.getProject() != null) {
				model.close();
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException sqle) {
					s_logger.log(Level.SEVERE, sqle.toString(), sqle);
				}
			}
		}
	}

	// clones a model from a plain model file
	private static void importModelOld(File srcFile, String modelName, boolean skipIfSameVersion) throws FrameworkException {

		try {
			// Every failure is mapped to a message id, and the Throwable case logs each exception
			// in the cause chain before reporting an internal error.
			Model.cloneFromFile(srcFile, modelName, skipIfSameVersion);
		} catch (OSMismatchException oe) {
			throw new FrameworkException(MessageBundle.getMessage(CLSCHMsgID.OS_MISMATCH, true, null));
		} catch (ModelIncompatibleException me) {
			throw new FrameworkException(me.getMessage());
		} catch (SDKException se) {
			// locate an IllegalBlockSizeException as the root cause in the cause chain
			Throwable th = se;
			// Walks to the deepest cause; only an IllegalBlockSizeException there is reported as
			// an incompatible or corrupted model.
			while (th.getCause() != null) {
				th = th.getCause();
			}
			if (th instanceof IllegalBlockSizeException) {
				throw new FrameworkException(MessageBundle.getMessage(CLSCHMsgID.INCOMPATIBLE_OR_CORRUPTED_MODEL, true, null));
			} else {
				throw new FrameworkException(MessageBundle.getMessage(CLSCHMsgID.CHACTL_INTERNAL_ERROR, true, null));
			}
		} catch (Throwable e) {
			Throwable th = e;
			while (th != null) {
				s_logger.log(Level.SEVERE, th.toString(), th);
				th = th.getCause();
			}
			throw new FrameworkException(MessageBundle.getMessage(CLSCHMsgID.CHACTL_INTERNAL_ERROR, true, null));
		}
	}

	/**
	 * force is passed in but not read here; skipIfSameVersion is handed on to every clone.
	 */
	private static void importModel(String modelName, String fileName, boolean force, boolean skipIfSameVersion) throws FrameworkException {
		String tmpfname;
		long zipcheck;
		File tmpModel, tmpTrain;
		int justInCase = 0;

		File srcFile = new File(fileName);

		try (DataInputStream is = new DataInputStream(new FileInputStream(srcFile))) {
			// Any value other than the constant sends the file down the plain-model path below.
			zipcheck = is.readInt();
			if (zipcheck != 0x504b0304) {
				// legacy format
				is.close();
				importModelOld(srcFile, modelName, skipIfSameVersion);
				s_logger.log(Level.ALL, "Importing legacy model " + modelName + " successful.");
				return;
			}
			// zip file: its entries are extracted below
		} catch (FileNotFoundException notFound) {
			s_logger.log(Level.SEVERE, "File '" + fileName + "' not found. Importing model failed");
			throw new FrameworkException(MessageBundle.getMessage(CLSCHMsgID.INVALID_FILE_PATH, true, null));
		} catch (IOException e) {
			s_logger.log(Level.SEVERE, e.toString(), e);
			throw new FrameworkException(MessageBundle.getMessage(CLSCHMsgID.FILE_EXCEPTION, true, null), e);
		}

		// Temporary names extend the source path, e.g. "m.zip_tmp_0.model" and
		// "m.zip_tmp_0.train"; the suffix is raised until neither file exists.
		tmpfname = fileName + "_tmp_" + Integer.toString(justInCase);
		tmpModel = new File(tmpfname + ".model");
		tmpTrain = new File(tmpfname + ".train");
		while (tmpModel.exists() || tmpTrain.exists()) {
			justInCase++;
			tmpfname = fileName + "_tmp_" + Integer.toString(justInCase);
			tmpModel = new File(tmpfname + ".model");
			tmpTrain = new File(tmpfname + ".train");
		}

		try {
			// The temporary files are removed only when the JVM exits, not when the import
			// returns.
			tmpModel.deleteOnExit();
		} catch (Exception e) {
			s_logger.log(Level.WARNING, "Deleting tmp file on exit failed.");
		}
		try {
			tmpTrain.deleteOnExit();
		} catch (Exception e) {
			s_logger.log(Level.WARNING, "Deleting tmp file on exit failed.");
		}

		try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(srcFile)))) {
			byte data[];
			ZipEntry entry;
			int BUFFER = 2048;
			int count;

			data = new byte[BUFFER];
			entry = zis.getNextEntry();
			// The archive's first entry must end in .model and its second in .train; any other
			// order or a missing entry fails as an invalid input file.
			if (entry != null && entry.getName().endsWith(".model")) {
				try (BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(tmpModel), BUFFER)) {
					// Copies the current entry in chunks of up to 2048 bytes until read returns -1
					// at the end of that entry.
					while ((count = zis.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, count);
					}
				}

				entry = zis.getNextEntry();
				if (entry != null && entry.getName().endsWith(".train")) {
					try (BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(tmpTrain), BUFFER)) {
						while ((count = zis.read(data, 0, BUFFER)) != -1) {
							dest.write(data, 0, count);
						}
					}
				} else {
					throw new DataFormatException("Calibration data entry not found");
				}
			} else {
				s_logger.log(Level.SEVERE, "Zip entry in '" + srcFile.getName() + "' mismatched.");
				throw new FrameworkException(MessageBundle.getMessage(CLSCHMsgID.INVALID_INPUT_FILE, true, null));
			}
		} catch (ZipException | DataFormatException e) {			
			s_logger.log(Level.SEVERE, e.toString(), e);
			throw new FrameworkException(MessageBundle.getMessage(CLSCHMsgID.INVALID_INPUT_FILE, true, null));
		} catch (IOException e) {
			s_logger.log(Level.SEVERE, e.toString(), e);
			throw new FrameworkException(MessageBundle.getMessage(CLSCHMsgID.FILE_EXCEPTION, true, null), e);
		}

		// The model is cloned first because importCalibrationData looks it up by name and opens
		// it.
		importModelOld(tmpModel, modelName, skipIfSameVersion);
		s_logger.log(Level.ALL, "Importing model " + modelName + " successful.");
		importCalibrationData(modelName, tmpTrain);
		s_logger.log(Level.ALL, "Importing Calibration Data for model " + modelName + " successful.");
	}

	/**
	 * Installs the default OS model and then the default DB model from their default paths, with
	 * force and skipIfSameVersion both true; a failure on the OS model stops before the DB model.
	 */
	public static void installGoldModels() throws FrameworkException {
		String osModel = Model.getDefaultOSModelName();
		String dbModel = Model.getDefaultDBModelName();
		String osModelPath = Model.getDefaultOSModelPath();
		String dbModelPath = Model.getDefaultDBModelPath();

		importModel(osModel, osModelPath, true, true);
		importModel(dbModel, dbModelPath, true, true);
	}
}
