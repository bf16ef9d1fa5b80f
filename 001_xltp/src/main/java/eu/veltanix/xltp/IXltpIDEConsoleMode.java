/*
 * Contract for running the translation from command-line arguments and returning a process exit
 * status.
 */
package eu.veltanix.xltp;

public interface IXltpIDEConsoleMode {

	int executeConsoleMode(String[] arguments) throws InterruptedException;

}
