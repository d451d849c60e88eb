/*
 * Unlike a real su shell, this runs everything inside the app's own process through
 * PackageManager, ActivityManager and Settings, so each command needs the permissions those APIs
 * demand of the app itself. a(command) parses and runs every line on the calling thread, so all
 * output callbacks and the end callback have run, and m is true, by the time it returns.
 */
package com.b.a.b;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the root shell library's shell, a rooted device's su shell. It runs the commands
 * the app sends against the running Android: "pm enable|disable pkg[/cls]", "pm list packages
 * [-d]", "pm grant pkg perm", "am force-stop pkg", "kill [-9] pid", "killall [-9] name",
 * "settings put global key value" and "exit", and answers with the lines a shell prints. Variable
 * assignments, ';', quotes and the "sh" and "app_process" launchers are understood.
 */
public final class b {
	/** Shell contexts; the stand-in has one, whatever is chosen. */
	public enum a {
		RECOVERY
	}

	public static a a_4;

	private final Context context;

	public b(final Context context) {
		this.context = context;
	}

	/** Runs the command now and reports its output lines and exit code to it. */
	public com.b.a.b.a a(final com.b.a.b.a command) {
		int exitCode = 0;
		for (final String line : command.commands) {
			final List<String> output = new ArrayList<String>();
			for (final List<String> words : parse(line)) {
				exitCode = run(words, output);
			}
			for (final String out : output) {
				command.a(command.id, out);
			}
		}
		command.a(command.id, exitCode);
		command.m = true;
		return command;
	}

	/** Splits a command line into statements (at ';') of words, as sh does with quotes. */
	static List<List<String>> parse(final String line) {
		final List<List<String>> statements = new ArrayList<List<String>>();
		List<String> words = new ArrayList<String>();
		StringBuilder word = null;
		char quote = 0;
		for (int i = 0; i < line.length(); i++) {
			final char c = line.charAt(i);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				} else if (c == '\\' && quote == '"' && i + 1 < line.length()) {
					word.append(line.charAt(++i));
				} else {
					word.append(c);
				}
			} else if (Character.isWhitespace(c) || c == ';') {
				if (word != null) {
					words.add(word.toString());
					word = null;
				}
				if (c == ';') {
					statements.add(words);
					words = new ArrayList<String>();
				}
			} else {
				if (word == null) {
					word = new StringBuilder();
				}
				if (c == '\'' || c == '"') {
					quote = c;
				} else if (c == '\\' && i + 1 < line.length()) {
					word.append(line.charAt(++i));
				} else {
					word.append(c);
				}
			}
		}
		if (word != null) {
			words.add(word.toString());
		}
		statements.add(words);
		return statements;
	}

	private int run(final List<String> statement, final List<String> out) {
		final List<String> words = new ArrayList<String>(statement);
		// VAR=value prefixes, then the launchers in front of the program
		while (!words.isEmpty() && words.get(0).matches("[A-Za-z_]\\w*=.*")) {
			words.remove(0);
		}
		while (words.size() > 1 && words.get(0).equals("sh")) {
			words.remove(0);
		}
		if (words.size() > 2 && words.get(0).endsWith("app_process")) {
			words.subList(0, 2).clear();
		}
		if (words.isEmpty()) {
			return 0;
		}
		String name = words.remove(0);
		name = name.substring(name.lastIndexOf('/') + 1);
		try {
			switch (name) {
			case "pm":
			case "com.android.commands.pm.Pm":
				return pm(words, out);
			case "am":
				if (words.size() == 2 && words.get(0).equals("force-stop")) {
					forceStop(words.get(1));
					return 0;
				}
				break;
			case "kill":
			case "killall":
				return kill(words, name.equals("killall"), out);
			case "settings":
				if (words.size() == 4 && words.get(0).equals("put") && words.get(1).equals("global")) {
					Settings.Global.putString(context.getContentResolver(), words.get(2), words.get(3));
					return 0;
				}
				break;
			case "exit":
				return 0;
			default:
				out.add("sh: " + name + ": not found");
				return 127;
			}
		} catch (final Exception e) {
			out.add("Error: " + e);
			return 1;
		}
		out.add(name + ": unknown arguments: " + words);
		return 1;
	}

	private int pm(final List<String> args, final List<String> out) throws Exception {
		final PackageManager pm = context.getPackageManager();
		final String sub = args.isEmpty() ? "" : args.get(0);
		if (args.size() == 2 && (sub.equals("enable") || sub.equals("disable"))) {
			final int state = sub.equals("enable") ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
					: PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
			final ComponentName component = ComponentName.unflattenFromString(args.get(1));
			if (component == null) {
				final String packageName = args.get(1);
				pm.getApplicationInfo(packageName, PackageManager.MATCH_DISABLED_COMPONENTS);
				pm.setApplicationEnabledSetting(packageName, state, 0);
				out.add("Package " + packageName + " new state: " + stateName(pm.getApplicationEnabledSetting(packageName)));
			} else {
				if (!hasComponent(pm, component)) {
					throw new IllegalArgumentException("Unknown component: " + component);
				}
				pm.setComponentEnabledSetting(component, state, 0);
				out.add("Component " + component.toShortString() + " new state: "
						+ stateName(pm.getComponentEnabledSetting(component)));
			}
			return 0;
		}
		if (args.size() >= 2 && sub.equals("list") && args.get(1).equals("packages")) {
			// Only -d is honoured; other filters such as -e or -3 are ignored, so every package is
			// listed.
			final boolean disabledOnly = args.contains("-d");
			for (final PackageInfo info : pm.getInstalledPackages(PackageManager.MATCH_DISABLED_COMPONENTS)) {
				final int setting = pm.getApplicationEnabledSetting(info.packageName);
				final boolean enabled = setting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
						? info.applicationInfo == null || info.applicationInfo.enabled
						: setting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
				if (!(disabledOnly && enabled)) {
					out.add("package:" + info.packageName);
				}
			}
			return 0;
		}
		if (args.size() == 3 && sub.equals("grant")) {
			pm.grantRuntimePermission(args.get(1), args.get(2), Process.myUserHandle());
			return 0;
		}
		out.add("pm: unknown arguments: " + args);
		return 1;
	}

	private static boolean hasComponent(final PackageManager pm, final ComponentName component) throws Exception {
		final PackageInfo info = pm.getPackageInfo(component.getPackageName(), PackageManager.GET_ACTIVITIES
				| PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS
				| PackageManager.MATCH_DISABLED_COMPONENTS);
		for (final ComponentInfo[] list : new ComponentInfo[][] { info.activities, info.receivers, info.services, info.providers }) {
			for (final ComponentInfo c : list == null ? new ComponentInfo[0] : list) {
				if (component.getClassName().equals(c.name)) {
					return true;
				}
			}
		}
		return false;
	}

	private static String stateName(final int state) {
		switch (state) {
		case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
			return "enabled";
		case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
			return "disabled";
		default:
			return "default";
		}
	}

	/** kill: the process with the pid; killall: the processes with the name. */
	private int kill(final List<String> args, final boolean byName, final List<String> out) {
		final List<RunningAppProcessInfo> running = activityManager().getRunningAppProcesses();
		int exitCode = 0;
		for (final String arg : args) {
			if (arg.startsWith("-")) {
				continue; // the signal
			}
			boolean found = false;
			for (final RunningAppProcessInfo p : running == null ? Collections.<RunningAppProcessInfo>emptyList() : running) {
				if (byName ? arg.equals(p.processName) : arg.equals(String.valueOf(p.pid))) {
					// Both kill and killall force-stop the whole package that owns a matching
					// process, taking its other processes with it, rather than sending the given
					// signal to that one process.
					forceStop(p.pkgList != null && p.pkgList.length > 0 ? p.pkgList[0] : p.processName.split(":")[0]);
					found = true;
				}
			}
			if (!found) {
				out.add(byName ? "killall: " + arg + ": no process killed" : "kill: " + arg + ": No such process");
				exitCode = 1;
			}
		}
		return exitCode;
	}

	private void forceStop(final String packageName) {
		try {
			activityManager().forceStopPackage(packageName);
		} catch (final SecurityException e) {
			// Without permission to force-stop, killBackgroundProcesses ends only the package's
			// background processes, so a foreground app keeps running while the command still
			// exits 0.
			activityManager().killBackgroundProcesses(packageName);
		}
	}

	private ActivityManager activityManager() {
		return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}
}
