/*
 * Runs one chactl command line: picks the action by the first word, stores the options in the
 * Options enum, runs the action and maps the outcome to an exit status of 0 or 1.
 */
package oracle.cha.client;

import java.util.Arrays;

/**
 * The start of CHACTL: chactl <verb> [<noun>] [-option [value]]...
 */
public class CHACTL {

	public static void main(String[] args) {
		System.exit(run(args));
	}

	// runs one command line, giving its exit status
	static int run(String[] args) {
		Action action;
		String verb = args.length > 0 ? args[0] : "";
		// The second word is a noun only when it has no leading dash: 'config -db x' parses
		// options from index 1, 'config database -db x' from index 2.
		int optStart = args.length > 1 && !args[1].startsWith("-") ? 2 : 1;
		String noun = optStart == 2 ? args[1] : "";

		if (verb.equals("config")) {
			action = new ConfigAction(noun);
		} else if (verb.equals("import")) {
			action = new ImportAction(noun);
		} else {
			new ConfigAction("").usage();
			new ImportAction("").usage();
			return 1;
		}

		try {
			Options.set(Arrays.copyOfRange(args, optStart, args.length));
			action.execute();
			return 0;
		} catch (FrameworkException fe) {
			Output.msg(fe.getMessage());
			action.usage();
			return 1;
		}
	}
}
