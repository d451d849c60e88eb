/*
 * Shows a fixed list of recommended apps, leaving out any entry whose package matches the running
 * app's own package, and opens a Google Play page when one is tapped. onCreate builds AppEntry
 * objects into the apps list, passes that same list to AppListAdapter, and installs the click
 * listener. getView fills each recycled app_row view through a RowViewHolder kept in the view tag,
 * and asks each entry whether its package is installed. The inner classes are non-static so they
 * can read the activity's inflater and packageManager, which onCreate sets before the list is
 * drawn.
 */
package com.rs.applist;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.e;
import com.rs.base.R;
import com.rs.device.AnalyticsConstants;
import com.rs.device.AppConfig;
import com.rs.device.BaseApplication;

import java.util.ArrayList;

/**
 * Lists a few of our recommended apps
 */
public class ApplistActivity extends ListActivity {

    private PackageManager packageManager;
    /**
     * The same list object is passed to the adapter, so the adapter's getItem(position) and
     * AppListAdapter.items.get(pos) return the same entry.
     */
    private final ArrayList<AppEntry> apps = new ArrayList<AppEntry>();
    private AppListAdapter adapter;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Used twice: to drop the running app from the recommendations, and as the utm_medium value in
     * the Play Store referrer.
     */
    private String ownPackageName;

    // ------------------------------------------------------------------------
    // OVERRIDDEN METHODS
    // ------------------------------------------------------------------------

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // These three fields must be set before setListAdapter, because getView uses inflater and
        // isInstalled uses packageManager.
        ownPackageName = getPackageName();
        packageManager = getPackageManager();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // AUTOKILLER
        if (!ownPackageName.equalsIgnoreCase("com.rs.autokiller")) {
            // Each block adds its entry only when the running package differs, compared ignoring
            // case. For example, when this runs inside com.rs.autorun, the Autorun Manager block
            // is skipped and five entries remain.
            apps.add(new AppEntry(getResources().getDrawable(
                    R.drawable.ic_app_autokiller), "com.rs.autokiller",
                    "AutoKiller Memory Optimizer",
                    "Speed up android's inner memory routines"));
        }
        
        // AUTORUN
		if (!ownPackageName.equalsIgnoreCase("com.rs.autorun")) {
			apps.add(new AppEntry(
					getResources().getDrawable(R.drawable.ic_app_autorun),
					"com.rs.autorun", "Autorun Manager",
					"Control application startups"));
		}

        // GPS
        if (!ownPackageName.equalsIgnoreCase("com.eclipsim.gpsstatus2")) {
            apps.add(new AppEntry(getResources().getDrawable(
                    R.drawable.ic_app_gps), "com.eclipsim.gpsstatus2",
                    "GPS Status & Toolbox", "The ultimate gps toolbox"));
        }

        // JUICE
        if (!ownPackageName.equalsIgnoreCase("com.latedroid.juicedefender")) {
            apps.add(new AppEntry(getResources().getDrawable(
                    R.drawable.ic_app_juice), "com.latedroid.juicedefender",
                    "Juice Defender", "Reclaim your battery! Save power "
                    + "and extend battery life"));
        }

        // TITANIUM
        if (!ownPackageName.equalsIgnoreCase("com.keramidas.TitaniumBackup")) {
            apps.add(new AppEntry(getResources().getDrawable(
                    R.drawable.ic_app_titanium),
                    "com.keramidas.TitaniumBackup", "Titanium Backup",
                    "The ultimate backup tool"));
        }

        // Titanium Media Sync
        if (!ownPackageName.equalsIgnoreCase("com.keramidas.MediaSync")) {
            apps.add(new AppEntry(getResources().getDrawable(
                    R.drawable.ic_app_timedia), "com.keramidas.MediaSync",
                    "Titanium Media Sync",
                    "Syncing your files to/from Dropbox & FTP"));
        }

        adapter = new AppListAdapter(context, R.layout.app_row, apps);
        setListAdapter(adapter);

        // Taps are handled on the ListView rather than by the rows, so a row's position maps
        // straight to an entry through the adapter.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(final AdapterView<?> parent, final View view, final int
                    position, final long id) {
                // The tapped entry's title goes into the analytics label and its packageName into
                // the store link.
                final AppEntry item = adapter.getItem(position);

                // Analytics
                ((BaseApplication) getApplication())
                        .getAnalyticsTracker()
                        .a(new e.b()
                                .a(AnalyticsConstants.CATEGORY)
                                .b(AnalyticsConstants.ACTION)
                                .c("recommended app clicked: " + item.title)
                                .a());

                try {
                    // The referrer value is URL-encoded. For entry com.rs.autokiller shown inside
                    // com.rs.autorun, the URI is
                    // details?id=com.rs.autokiller&referrer=utm_source%3Dcom.rs.applist%26utm_medium%3Dcom.rs.autorun,
                    // which decodes to utm_source=com.rs.applist&utm_medium=com.rs.autorun.
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/details?id=" +
                                    item.packageName + "&referrer=utm_source%3Dcom.rs" +
                                    ".applist%26utm_medium%3D" + ownPackageName)));
                } catch (final ActivityNotFoundException e) {
                    // When no installed app can handle the VIEW intent, the tap only logs a
                    // warning and the list stays open.
                    Log.w(AppConfig.TAG, "Couldn't start market", e);
                }
            }
        });
    }


    // ------------------------------------------------------------------------
    // INNER CLASSES
    // ------------------------------------------------------------------------

    final class AppListAdapter extends ArrayAdapter<AppEntry> {
        /**
         * A second reference to the list held by ArrayAdapter, so getView can index it directly.
         */
        private final ArrayList<AppEntry> items;

        public AppListAdapter(Context context, int textViewResourceId,
                              ArrayList<AppEntry> items) {
            // The layout id given here would only be used by ArrayAdapter's default getView, which
            // this class replaces.
            super(context, textViewResourceId, items);

            this.items = items;
        }

        @Override
        public final View getView(int pos, View view, ViewGroup parent) {
            RowViewHolder viewHolder;

            // A null view means there is nothing to recycle: inflate a new row and look up its
            // child views once. A recycled view already carries its holder in its tag.
            if (view == null) {
                view = inflater.inflate(R.layout.app_row, null);

                viewHolder = new RowViewHolder();
                viewHolder.layout = (RelativeLayout) view;
                viewHolder.iconView = (ImageView) view.findViewById(R.id.raIcon);
                viewHolder.topLeftText = (TextView) view.findViewById(R.id.raTopLeft);
                viewHolder.topRightText = (TextView) view.findViewById(R.id.raTopRight);
                viewHolder.bottomLeftText = (TextView) view.findViewById(R.id.raBottomLeft);
                viewHolder.bottomRightText = (TextView) view.findViewById(R.id.raBottomRight);

                view.setTag(viewHolder);
            } else {
                viewHolder = (RowViewHolder) view.getTag();
            }

            final AppEntry entry = items.get(pos);
            // Each child view is null-checked, so a row layout that lacks one of these ids just
            // leaves that part blank.
            if (entry != null) {
                if (viewHolder.iconView != null) {
                    viewHolder.iconView.setImageDrawable(entry.icon);
                }

                if (viewHolder.topLeftText != null) {
                    viewHolder.topLeftText.setText(entry.title);
                    // TextView runs marquee scrolling only while it is selected, so the title is
                    // marked selected.
                    viewHolder.topLeftText.setSelected(true);
                }

                if (viewHolder.topRightText != null) {
                    // The top-right slot is always hidden in this list.
                    viewHolder.topRightText.setVisibility(View.GONE);
                }

                if (viewHolder.bottomLeftText != null) {
                    viewHolder.bottomLeftText.setText(entry.description);

                    // Color
                    viewHolder.bottomLeftText.setTextColor(Color.YELLOW);
                }

                if (viewHolder.bottomRightText != null) {
                    // The text is recomputed on every bind, so a package installed while the list
                    // is open shows "Installed" the next time its row is drawn.
                    viewHolder.bottomRightText
                            .setText(entry.isInstalled() ? "Installed"
                                    : "");
                }
            }

            return view;
        }
    }

    final class AppEntry {
        public String packageName;
        public String title;
        public String description;
        public Drawable icon;

        public AppEntry(Drawable icon, String packageName, String appName,
                        String description) {
            this.icon = icon;
            this.packageName = packageName;
            this.title = appName;
            this.description = description;
        }

        /**
         * getPackageInfo returns normally when the package exists and throws NameNotFoundException
         * when it does not, so the catch leaves the result false.
         */
        public final boolean isInstalled() {
            boolean installed = false;

            try {
                PackageInfo info = packageManager.getPackageInfo(packageName, 0);
                String version = info.versionName;

                installed = true;
            } catch (PackageManager.NameNotFoundException ex) {
            }

            return installed;
        }
    }

    /**
     * Holds the child views found once at inflation, so a recycled row is filled without calling
     * findViewById again.
     */
    static final class RowViewHolder {
        RelativeLayout layout;
        ImageView iconView;

        TextView topLeftText;
        TextView topRightText;

        TextView bottomLeftText;
        TextView bottomRightText;
    }
}
