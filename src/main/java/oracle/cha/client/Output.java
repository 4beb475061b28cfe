/*
 * Prints each message on its own line to standard output.
 */
package oracle.cha.client;

/**
 * Shows CHACTL's messages to the user
 */
class Output {

	static void msg(String msg) {
		System.out.println(msg);
	}
}
