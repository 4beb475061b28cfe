// Stand-in for the cluster software: its registry of databases, the properties file that the setting chactl.registry names
package oracle.cluster.database;

import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.util.NotExistsException;

public class DatabaseFactory {
	private final Properties m_registry = readRegistry();

	private DatabaseFactory() throws SoftwareModuleException {
	}

	public static DatabaseFactory getInstance() throws SoftwareModuleException {
		return new DatabaseFactory();
	}

	public static Properties readRegistry() throws SoftwareModuleException {
		Properties registry = new Properties();
		try (FileReader in = new FileReader(System.getProperty("chactl.registry", "registry.properties"))) {
			registry.load(in);
		} catch (IOException | IllegalArgumentException e) {
			throw new SoftwareModuleException(e.toString(), e);
		}
		return registry;
	}

	public List<String> getDatabaseNames() {
		return m_registry.stringPropertyNames().stream().filter(key -> key.startsWith("database.")).map(key -> key.substring("database.".length())).sorted()
				.collect(Collectors.toList());
	}

	public String getSupportedDatabaseVersion(String dbName) throws NotExistsException {
		String version = m_registry.getProperty("database." + dbName);
		if (version == null) {
			throw new NotExistsException(dbName);
		}
		return version;
	}
}
