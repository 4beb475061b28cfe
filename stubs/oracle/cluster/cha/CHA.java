// Stand-in for the cluster software: the monitoring service's registry entry
package oracle.cluster.cha;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import oracle.cluster.util.NotExistsException;

public class CHA {
	private final Properties m_registry;

	CHA(Properties registry) {
		m_registry = registry;
	}

	public List<String> getListDB4Unmonitor() throws NotExistsException {
		String list = m_registry.getProperty("cha.unmonitored");
		if (list == null) {
			throw new NotExistsException("cha");
		}
		return Arrays.asList(list.split("[\\s,]+"));
	}
}
