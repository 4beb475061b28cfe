// Stand-in for the cluster software: hands out the monitoring service's registry entry
package oracle.cluster.cha;

import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.database.DatabaseFactory;

public class CHAFactory {
	private static final CHAFactory s_instance = new CHAFactory();

	public static CHAFactory getInstance() {
		return s_instance;
	}

	public CHA getCHA() throws SoftwareModuleException {
		return new CHA(DatabaseFactory.readRegistry());
	}
}
