/*
 * Loads the ReceiverInfo entries for a receiver screen, filtered by a per-loader mode and sorted
 * by a static sort mode. The scan result lives in static fields shared by every instance, so a
 * loader given the same package-name list reuses it instead of scanning again. onStartLoading
 * redelivers the last result and creates a PackageIntentReceiver, whose broadcasts mark the
 * content changed and trigger reloads. onReset cancels work, clears the result and unregisters
 * that receiver.
 */
package com.rs.autorun.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import o.AppListUtils;
import o.ClassLookup;
import o.PackageFilter;
import o.ReceiverInfo;
import o.ReceiverScanner;
import o.SettingsStore;

public final class ReceiverListLoader extends AsyncTaskLoader
{
	/**
	 * It is read at each load: 0 sorts with ReceiverNameOrder, 1 with ReceiverSizeOrder and 2 with
	 * ReceiverStatusOrder, and any other value keeps scan order.
	 */
	public static int sortMode = 0;
	private static ArrayList<ReceiverInfo> cachedReceivers;
	private List<ReceiverInfo> receivers;
	private static List<String> lastFilterNames;
	private final int filterMode;
	private final List<String> packageNames;
	private final Context mContext;
	private PackageIntentReceiver packageReceiver;
	private final Handler callback;

	public final void deliverResult(Object result)
	{
		// The result is kept even while stopped, so onStartLoading can redeliver it later.
		receivers = (List)result;
		if (!isStarted())
			return;
		super.deliverResult(result);
	}

	public final Object loadInBackground()
	{
		return loadReceivers();
	}

	public ReceiverListLoader(Context context, int rFilterMode, ArrayList pkgNames, ReceiverFragment.UiHandler cb)
	{
		super(context);
		mContext = context;
		filterMode = rFilterMode;
		packageNames = pkgNames;
		callback = cb;
	}

	private ArrayList loadReceivers()
	{
		try
		{
			ArrayList entries = null;
			try
			{
				AppListUtils.prepare(mContext, callback);
				// rescan only when the package list changed, the cache is empty or filter mode 3 is used
				if (lastFilterNames != packageNames || cachedReceivers == null || cachedReceivers.size() == 0 || filterMode == 3)
				{
					// The package-name test compares references, so a different list object
					// holding the same names still causes a rescan.
					cachedReceivers = ReceiverScanner.scan(packageNames, mContext, callback);
					lastFilterNames = packageNames;
				}
				ArrayList filtered = new ArrayList();
				for (ReceiverInfo receiver : cachedReceivers)
				{
					// Mode 1 keeps packages that PackageFilter accepts, 2 keeps those with a
					// positive usageCount, 3 keeps non-system ones and 4 keeps system ones; 0 or
					// any other value keeps all.
					switch (filterMode)
					{
					case 1:
						if (!PackageFilter.accepts(receiver.packageName))
							continue;
						break;
					case 2:
						if (receiver.usageCount.intValue() <= 0)
							continue;
						break;
					case 3:
						if (receiver.isSystem)
							continue;
						break;
					case 4:
						if (!receiver.isSystem)
							continue;
						break;
					default:
						break;
					}
					// After the mode filter, system entries are dropped unless showSystem is on,
					// and entries with no receivers are always dropped, so mode 4 yields an empty
					// list while showSystem is off.
					if (receiver.isSystem && !SettingsStore.get(mContext).showSystem || receiver.receiverCount.intValue() == 0)
						continue;
					filtered.add(receiver);
				}

				entries = filtered;
				switch (sortMode)
				{
				case 0:
					Collections.sort(entries, new ReceiverInfo.ReceiverNameOrder());
					break;
				case 1:
					Collections.sort(entries, new ReceiverInfo.ReceiverSizeOrder());
					break;
				case 2:
					Collections.sort(entries, new ReceiverInfo.ReceiverStatusOrder());
					break;
				default:
					break;
				}
			}
			catch(Exception e)
			{
				// If the failure happens before filtering finishes, entries is still null and null
				// is returned; if it happens during sorting, the filtered list is returned as far
				// as it got.
				Log.e((String)ClassLookup.lookup("o.\uFEAB").getField("LOG_TAG").get(null), "Error at loadInBackground: " + e.getMessage());
			}
			return entries;
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	protected final void onStartLoading()
	{
		if (receivers != null)
			deliverResult(receivers);
		// One receiver is registered per start cycle. onReset sets it back to null, so the next
		// start registers a fresh one.
		if (packageReceiver == null)
			packageReceiver = new PackageIntentReceiver(this);
		if (takeContentChanged() || receivers == null)
			forceLoad();
	}

	protected final void onStopLoading()
	{
		cancelLoad();
	}

	protected final void onReset()
	{
		try
		{
			super.onReset();
			onStopLoading();
			if (receivers != null)
				receivers = null;
			if (packageReceiver != null)
			{
				Context context = getContext();
				PackageIntentReceiver registered = packageReceiver;
				try
				{
					Object[] args = {registered};
					// build the class name from encodedBytes, then unregister reflectively
					int index = 3;
					int value = 97;
					byte[] encoded = encodedBytes;
					int pos = 0;
					byte[] out = new byte[23];
					if (encoded == null)
						value = 97 + 3 - 8;
					while (true)
					{
						out[pos] = (byte)value;
						if (pos++ == 22)
						{
							Class.forName(new String(out, 0)).getMethod("unregisterReceiver", BroadcastReceiver.class)
								.invoke(context, args);
							break;
						}
						index++;
						value = value + encoded[index] - 8;
					}
				}
				catch (Throwable e)
				{
					// rethrow the cause of a failed reflective call
					throw e.getCause();
				}
				// Cleared so that a later onStartLoading registers a new receiver.
				packageReceiver = null;
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	// Throws any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}

	private static final byte encodedBytes[] = {
		16, -42, 86, -108, 21, -2, 22, 5, 2, 3, 
		-46, 61, 20, 7, 14, -7, 17, 14, -62, 29, 
		52, 7, 14, -7, 27, 4
	};
	private static int decodeKey = 177;

}
