package com.b.b;

import android.app.ActivityThread;
import android.app.Application;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in for the root shell library's entry points, answering as a rooted device with busybox:
 * su is there and granted, and the shell (com.b.a.b.b) runs the commands the app sends.
 */
public final class a_2 {
	private static final List<String> COMMANDS = Arrays.asList("busybox", "pm", "am", "kill", "killall", "settings", "exit");

	/** Whether the shell has the command. */
	public static boolean a(final String command) {
		return COMMANDS.contains(command);
	}

	/** Whether su exists. */
	public static boolean d() {
		return true;
	}

	/** Whether su was granted to this app. */
	public static boolean c() {
		return true;
	}

	/** Where su was found. */
	public static List<String> a() {
		return Collections.singletonList("/system/xbin/");
	}

	/** A shell (root or not) working on the running application's device. */
	public static com.b.a.b.b a(final boolean root) throws IOException, TimeoutException, com.b.a.a.a {
		final Application application = ActivityThread.currentApplication();
		if (application == null) {
			throw new IOException("no running application");
		}
		return new com.b.a.b.b(application);
	}

	private a_2() {
	}
}
