package com.rs.device;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the running processes.
 */
public final class ProcessManager {

	/** A process read from /proc. */
	public static final class ProcessInfo {
		public final int pid;
		public final String name;

		ProcessInfo(final int pid, final String name) {
			this.pid = pid;
			this.name = name;
		}
	}

	/**
	 * The activity manager's RunningAppProcessInfo entries. Since Android 5.1 that list holds only
	 * the caller's own process; then the app processes in /proc follow as ProcessInfo entries.
	 */
	public static List<?> getRunningProcesses(final Context context) {
		final List<Object> result = new ArrayList<Object>();
		final List<RunningAppProcessInfo> processes = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		if (processes != null) {
			result.addAll(processes);
		}
		if (result.size() > 1) {
			return result;
		}
		final File[] dirs = new File("/proc").listFiles();
		if (dirs != null) {
			for (final File dir : dirs) {
				if (!dir.getName().matches("\\d+")) {
					continue;
				}
				try {
					// cmdline is NUL separated; an app process has its package name there.
					String name = new String(Files.readAllBytes(new File(dir, "cmdline").toPath()),
							StandardCharsets.UTF_8);
					final int end = name.indexOf('\0');
					name = (end >= 0 ? name.substring(0, end) : name).trim();
					if (name.matches("[A-Za-z][\\w]*(\\.[A-Za-z][\\w]*)+")) {
						result.add(new ProcessInfo(Integer.parseInt(dir.getName()), name));
					}
				} catch (final Exception e) {
					// gone or not readable
				}
			}
		}
		return result;
	}

	private ProcessManager() {
	}
}
