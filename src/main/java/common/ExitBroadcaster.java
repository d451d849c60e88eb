package common;

import com.rs.device.RootShell;

/**
 * The oldest version's shell: its commands run in the newer RootShell.
 */
public final class ExitBroadcaster {

	/** Sends a command such as "exit" to the shell. */
	public void send(final String command, final boolean asRoot) {
		runCommand(command, asRoot);
	}

	public String runCommand(final String command, final boolean asRoot) {
		return RootShell.getInstance().runCommandForOutput(command, asRoot);
	}
}
