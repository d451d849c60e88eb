package com.b.a.b;

/**
 * Stand-in for the root shell library's command: the command lines to run, with callbacks for
 * each output line and for the end. m turns true when the command has finished.
 */
public class a {
	final int id;
	final String[] commands;
	public volatile boolean m;

	public a(final int id, final String[] commands) {
		this.id = id;
		this.commands = commands;
	}

	/** The library's variant without a result handler; the stand-in has none anyway. */
	public a(final int id, final String[] commands, final byte unused) {
		this(id, commands);
	}

	/** One line of output. */
	public void a(final int id, final String line) {
	}

	/** The command has finished with this exit code. */
	public void a(final int id, final int exitCode) {
	}
}
