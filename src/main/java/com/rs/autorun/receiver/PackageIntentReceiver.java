/*
 * Watches package installs, removals and changes, plus the external-storage availability
 * broadcasts, on behalf of a ReceiverListLoader. The constructor registers the receiver with the
 * loader's context right away, through a reflective registerReceiver call on the class named by
 * decodeClassName. ReceiverListLoader.onReset later unregisters it. Each broadcast runs a
 * ReceiverTask on a fresh single-thread executor while the loader is told that its content
 * changed.
 */
package com.rs.autorun.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import o.ReceiverTask;

public final class PackageIntentReceiver extends BroadcastReceiver
{
	final ReceiverListLoader loader;

	public PackageIntentReceiver(ReceiverListLoader loader)
	{
		try
		{
			this.loader = loader;
			Context context = this.loader.getContext();
			IntentFilter filter = new IntentFilter();
			// Package broadcasts carry a package: URI, so this filter needs the package data
			// scheme to match them.
			filter.addAction("android.intent.action.PACKAGE_ADDED");
			filter.addAction("android.intent.action.PACKAGE_REMOVED");
			filter.addAction("android.intent.action.PACKAGE_CHANGED");
			filter.addDataScheme("package");
			try
			{
				Object[] args = new Object[2];
				args[1] = filter;
				args[0] = this;
				Class.forName(decodeClassName()).getMethod("registerReceiver", BroadcastReceiver.class, IntentFilter.class)
					.invoke(context, args);
			}
			catch (Throwable e)
			{
				// rethrow the cause of a failed reflective call
				throw e.getCause();
			}
			Context context1 = this.loader.getContext();
			// External-application broadcasts carry no data URI, so they get a second filter
			// without a scheme and a second registration.
			IntentFilter sdFilter = new IntentFilter();
			sdFilter.addAction("android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE");
			sdFilter.addAction("android.intent.action.EXTERNAL_APPLICATIONS_UNAVAILABLE");
			try
			{
				Object[] args = new Object[2];
				args[1] = sdFilter;
				args[0] = this;
				Class.forName(decodeClassName()).getMethod("registerReceiver", BroadcastReceiver.class, IntentFilter.class)
					.invoke(context1, args);
			}
			catch (Throwable e)
			{
				throw e.getCause();
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	public final void onReceive(Context context, Intent intent)
	{
		Log.e("RECEIVER", "Onreceive");
		ReceiverTask task = new ReceiverTask(this, context);
		// The executor is shut down right after the task is queued, so it terminates when the task
		// ends. Until then the loop keeps calling onContentChanged, which reloads at once if the
		// loader is started and otherwise marks it changed for the next start.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(task);
		executor.shutdown();
		while (!executor.isTerminated()) 
			loader.onContentChanged();
	}

	// Builds a class name from encodedBytes for reflective lookup.
	private static String decodeClassName()
	{
		// Starting at value 97 and table index 4, each step subtracts the next table byte and 8,
		// filling a 23-byte class name.
		int pos = 0;
		int index = 3;
		int value = 97;
		byte[] encoded = encodedBytes;
		byte[] out = new byte[23];
		if (encoded == null)
			value = 3 + -23 - 8;
		while (true)
		{
			out[pos] = (byte)value;
			pos++;
			index++;
			if (pos == 23)
				return new String(out, 0);
			value = value + -encoded[index] - 8;
		}
	}

	// Throws any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}

	private static final byte encodedBytes[] = {
		23, -80, 44, -42, -21, 2, -22, -5, -2, -3, 
		46, -61, -20, -7, -14, 7, -17, -14, 62, -29, 
		-52, -7, -14, 7, -27, -4
	};
	private static int decodeKey = 88;

}
