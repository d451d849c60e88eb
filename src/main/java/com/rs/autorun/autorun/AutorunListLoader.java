/*
 * Loads, on a worker thread, the AppInfo list built by AppListUtils.createAppList from a
 * PackageManager, a default drawable and the show-system setting, then sorts it with
 * AppInfoComparator. The support-library loader calls loadInBackground, and the callbacks below
 * pass the result on only while the loader is started. A failure during loading is logged and
 * gives a null result instead of an exception.
 */
package com.rs.autorun.autorun;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.rs.autorun.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import o.AppInfo;
import o.AppListUtils;
import o.ClassLookup;
import o.SettingsStore;

public final class AutorunListLoader extends AsyncTaskLoader
{
	private List<AppInfo> cachedList;
	private final Context context;

	/**
	 * Results that arrive after the loader stopped are dropped here and not kept for later.
	 */
	public final void deliverResult(Object result)
	{
		if (!isStarted())
			return;
		super.deliverResult(result);
	}

	public final Object loadInBackground()
	{
		return loadAppList();
	}

	public AutorunListLoader(Context context)
	{
		super(context);
		this.context = context;
	}

	private ArrayList loadAppList()
	{
		try
		{
			List list = null;
			try
			{
				PackageManager pm;
				try
				{
					// The PackageManager here and the Resources below are both fetched by
					// reflective no-argument calls on the context, through the class named by
					// decode(0, 0, 0).
					Class<?> targetClass = Class.forName(decode(0, 0, 0));
					// decodeKey is 151, which is odd, so selector is 1 and the method name comes
					// from decode(1, 1, 1).
					int selector = decodeKey & 1;
					pm = (PackageManager)targetClass.getMethod(decode(selector, selector, selector)).invoke(context);
				}
				catch (Throwable e)
				{
					// rethrow the cause of a failed reflective call
					throw e.getCause();
				}
				Resources res;
				try
				{
					res = (Resources)Class.forName(decode(0, 0, 0)).getMethod("getResources").invoke(context);
				}
				catch (Throwable e)
				{
					throw e.getCause();
				}
				Drawable dr = res.getDrawable(R.drawable.icon_apps);
				// System apps are kept or left out according to the showSystem flag in
				// SettingsStore.
				list = AppListUtils.createAppList(pm, dr, SettingsStore.get(context).showSystem);
			}
			catch(Exception e)
			{
				// Any Exception from the steps above ends here, including a cause rethrown from a
				// reflective call, so list stays null and null is returned.
				Log.e((String)ClassLookup.lookup("o.\uFEAB").getField("LOG_TAG").get(null), "Error at getProcesses");
			}
			// Sorting is skipped when loading failed.
			if (list != null)
				Collections.sort(list, new AppInfo.AppInfoComparator());
			return (ArrayList)list;
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	protected final void onStartLoading()
	{
		// A cached list is shown at once, and a reload is forced only when content changed or
		// nothing is cached.
		if (cachedList != null)
			deliverResult(cachedList);
		if (takeContentChanged() || cachedList == null)
			forceLoad();
	}

	protected final void onStopLoading()
	{
		cancelLoad();
	}

	protected final void onReset()
	{
		super.onReset();
		onStopLoading();
	}

	// Builds a string from a section of encodedBytes.
	private static String decode(int lengthArg, int offsetArg, int seedArg)
	{
		byte[] encoded = encodedBytes;
		// The arguments pick a section of the table: decode(0, 0, 0) starts at value 97 and index
		// 19 and gives 23 bytes, while decode(1, 1, 1) starts at 103 and index 3 and gives 17
		// bytes.
		int value = seedArg * 6 + 97;
		int pos = 0;
		int index = 19 - offsetArg * 16;
		int length = 23 - lengthArg * 6;
		byte[] out = new byte[length];
		if (encoded == null)
			value = value + -index - 8;
		while (true)
		{
			index++;
			out[pos] = (byte)value;
			if (++pos == length)
				return new String(out, 0);
			// Each next byte is the previous value minus the next table byte minus 8.
			value = value + -encoded[index] - 8;
		}
	}

	// Throws any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}

	private static final byte encodedBytes[] = {
		87, -61, 54, -6, -6, -23, 28, -25, -10, -16, 
		2, -14, -6, 16, -28, -21, 5, -14, -6, -21, 
		-21, 2, -22, -5, -2, -3, 46, -61, -20, -7, 
		-14, 7, -17, -14, 62, -29, -52, -7, -14, 7, 
		-27, -4
	};
	private static int decodeKey = 151;

}
