package com.rs.device;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Shortcuts for running shell commands, optionally as root.
 */
public final class RootShell {
	private static RootShell instance = null;
	private static int commandCounter = 0;
	private static Boolean suAccess = null;
	private static Boolean rootAccess = null;
	private static List<String> suPaths = null;
	Boolean loggingEnabled = true;
	String lineSeparator = System.getProperty("line.separator");
	public static int outputMessage;

	/**
	 * Returns a singleton instance of this class.
	 * @return	a singleton instance of this class.
	 */
	public synchronized static RootShell getInstance() {
		if (instance == null) {
			// This assignment happens once, on first creation, before the instance is built.
			com.b.a.b.b.a_4 = com.b.a.b.b.a.RECOVERY;
			instance = new RootShell();
		}
		return instance;
	}

	/**
	 * Returns true if su is available and the given path is one of the known su paths.
	 * @param suPath  to be checked su binary existance.
	 * @return  true if <code> suPath </code> is in a list of available su paths.
	 */
	public static boolean hasSuPath(String suPath) {
		try {
			// Su paths are only looked up once su is known to be available. Any exception yields
			// false.
			return isSuAvailable() && getSuPaths().contains(suPath);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Checks the given command with the shell library.
	 * @param command  the command to be checked.
	 * @return  the result of the check, or <code> false </code> if the check fails.
	 */
	public static boolean canRunCommand(String command) {
		try {
			return com.b.b.a_2.a(command);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Checks if root access exists.
	 * @return  the <code> true </code> if root access exists, otherwise - <code> false </code>.
	 */
	public static boolean isRooted() {
		// The first answer is cached for the life of the process, including a false caused by an
		// exception, so later calls never ask again.
		if(rootAccess == null) {
			try {
				rootAccess = com.b.b.a_2.d();
			} catch (Exception e) {
				rootAccess = false;
			}
		}
		return rootAccess;
	}

	/**
	 * Checks if SU access exists.
	 * @return  the <code> true </code> if  SU access exists, otherwise - <code> false </code>.
	 */
	public static boolean isSuAvailable() {
		if (suAccess == null) {
			try {
				suAccess = com.b.b.a_2.c();
			} catch (Exception e) {
				suAccess = false;
			}
		}
		return suAccess;
	}

	/**
	 * Returns a list of known su paths. Required su command at any of known paths might be present.
	 * @return  a list of known su paths, or an empty list if it cannot be read.
	 */
	private static List<String> getSuPaths() {
		// Cached like the root and su checks. An exception leaves an empty list for good.
		if (suPaths == null) {
			try {
				suPaths = com.b.b.a_2.a();
			} catch (Exception e) {
				suPaths = Collections.emptyList();
			}
		}
		return suPaths;
	}

	/**
	 * Executes the command with su.
	 * @param command  to be executed.
	 */
	public final void runCommand(String command) {
		if (!AppConfig.silent && loggingEnabled) {
			Log.i(AppConfig.logTag, "Executing: " + command + " with su.");
		}
		final StringBuilder output = new StringBuilder();
		final Handler handler = null;
		// Each command takes the next counter value as its id.
		com.b.a.b.a commandAsRoot = new com.b.a.b.a(commandCounter++, new String[]{command}) {
			@Override
			public void a(int id, String line) {
				output.append(line).append(lineSeparator);
				super.a(id, line);
			}

			@Override
			public void a(int id, int exitCode) {
				if (handler != null) {
					handler.sendMessage(Message.obtain(null, outputMessage, output.toString()));
				}
				super.a(id, exitCode);
			}
		};
		try {
			// Passes true, the same flag runCommandForOutput takes as useSu. Failures are only
			// printed, so the caller cannot tell whether the command ran.
			com.b.b.a_2.a(true).a(commandAsRoot);
		} catch (com.b.a.a.a e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Executes the command and waits up to nine seconds for its output.
	 * @param command  to be executed.
	 * @param useSu    <code>true</code> if the command should be executed as su and <code>false</code> if as sh.
	 *
	 * @return <code>String</code> containing command output.
	 */
	public final String runCommandForOutput(String command, final boolean useSu) {
		if (!AppConfig.silent && loggingEnabled) {
			Log.i(AppConfig.logTag, String.format("Executing: %s%s su.", command, (useSu ? " with" : " without")));
		}
		// A StringBuffer, since the worker may still append after the join below gives up.
		final StringBuffer output = new StringBuffer();
		final com.b.a.b.a commandAsRoot = new com.b.a.b.a(commandCounter++, new String[]{command}, (byte) 0) {
			@Override
			public void a(int id, String line) {
				output.append(line).append(lineSeparator);
				super.a(id, line);
			}
		};
		try {
			// Running the command on its own thread lets join bound how long the caller blocks.
			Thread t = new Thread() {
				public void run() {
					try {
						com.b.b.a_2.a(useSu).a(commandAsRoot);
						// Poll with doubling waits until the command has finished
						int waitTime = 50;
						// Waits 50, 100, 200, 400, 800, 1600 and 3200 ms, about 6.35 s in all. On
						// exit waitTime is 6400, so the logged figure, waitTime / 2, is the last
						// single wait of 3200.
						while (!commandAsRoot.m && waitTime <= 3200) {
							if (!commandAsRoot.m) {
								Thread.sleep(waitTime);
								waitTime += waitTime;
							}
						}
						if (!commandAsRoot.m) {
							Log.e(AppConfig.logTag, "Could not finish root command in " + (waitTime / 2));
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (TimeoutException e) {
						e.printStackTrace();
					} catch (com.b.a.a.a e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			t.start();
			// The caller blocks at most nine seconds. If the worker is still running, output holds
			// only the lines received so far.
			t.join(9000);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
		if (!AppConfig.silent && loggingEnabled) {
			Log.i(AppConfig.logTag, "Result: " + commandAsRoot.m + " - " + output);
		}
		// Trimming drops the separator appended after the last line. With no output the result is
		// an empty string.
		return output.toString().trim();
	}
}
