/*
 * Parses chactl's options into state held on the enum constants themselves, which actions read
 * through isOptSet and getVal. That state is shared by the whole JVM, so set clears it first and
 * one command line never sees another's options.
 */
package oracle.cha.client;

import java.util.Arrays;

import oracle.cha.resources.CLSCHMsgID;
import oracle.ops.mgmt.nls.MessageBundle;

/**
 * The command line options; all but -force take a value. CHACTL sets them before an action runs.
 */
enum Options {
	DB, NAME, FILE, FORCE;

	private boolean m_set;
	private String m_val;

	String getVal() {
		return m_val;
	}

	boolean isOptSet() {
		return m_set;
	}

	@Override
	public String toString() {
		return "-" + name().toLowerCase();
	}

	/**
	 * clears all options, then sets those on the command line
	 */
	static void set(String[] args) throws FrameworkException {
		for (Options opt : values()) {
			opt.m_set = false;
			opt.m_val = null;
		}
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			Options opt = Arrays.stream(values()).filter(o -> o.toString().equals(arg)).findFirst().orElseThrow(
					() -> new FrameworkException(MessageBundle.getMessage(CLSCHMsgID.UNSUPPORTED_OPTION, true, new Object[] { arg })));
			// Every option but -force takes the next word, whatever it is, so '-name -force' sets
			// name to -force; a repeated option keeps its last value.
			if (opt != FORCE) {
				if (++i == args.length) {
					throw new FrameworkException(MessageBundle.getMessage(CLSCHMsgID.MISSING_OPTION_VALUE, true, new Object[] { opt }));
				}
				opt.m_val = args[i];
			}
			opt.m_set = true;
		}
	}
}
