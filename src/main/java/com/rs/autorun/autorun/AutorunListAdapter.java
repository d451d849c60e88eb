/*
 * Backs the app list. Each row shows an app's icon, label, running state, enabled or disabled
 * state, and system or self-restarter marks, built from R.layout.row through a view holder. Data
 * is kept in fields rather than in ArrayAdapter's own store: getCount, getItem and getView read
 * shownApps, while add and remove write to the filter base once it exists. The owner feeds the
 * rows through setApps and setRunningPackages, and AppFilter narrows them by a case-insensitive
 * label match.
 */
package com.rs.autorun.autorun;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rs.autorun.R;
import com.rs.autorun.apps.model.AppEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows are read from shownApps. unfilteredApps is a copy of shownApps taken on the first filter
 * run after setApps, and every later search narrows that copy.
 */
public final/* USE ONLY WITH R.layout.row */class AutorunListAdapter extends ArrayAdapter<AppEntry> {

    final AppCompatActivity activity;
    private final LayoutInflater inflater;
    private List<AppEntry> shownApps;
    /**
     * A copy of the running process map keyed by package name. While it is null, rows do not set
     * the running text.
     */
    private HashMap<String, Integer> runningPackages;
    private List<AppEntry> unfilteredApps;
    private AppFilter filter;

    public AutorunListAdapter(final AppCompatActivity autorunActivity) {
        super(autorunActivity, R.layout.row);
        activity = autorunActivity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new AppFilter();
        }
        return filter;
    }

    /**
     * Added to the filter copy once it exists, otherwise to shownApps. With neither list set, the
     * object is dropped.
     */
    @Override
    public void add(AppEntry object) {
        final List<AppEntry> appList = unfilteredApps != null ? unfilteredApps : shownApps;
        if (appList != null) {
            appList.add(object);
        }
    }

    @Override
    public void remove(AppEntry object) {
        // Like add, this writes to the filter copy when one exists, so the shown rows change only
        // on the next filter run. No change notification is sent.
        final List<AppEntry> appList = unfilteredApps != null ? unfilteredApps : shownApps;
        if (appList != null) {
            appList.remove(object);
        }
    }

    @Override
    public AppEntry getItem(int position) {
        return getAppAt(position);
    }

    @Override
    public int getPosition(AppEntry object) {
        // Searches the shown list, so the index is a position in the current filter result, or -1
        // if the app is absent.
        return shownApps.indexOf(object);
    }

    /**
     * clear() empties ArrayAdapter's own store, which getCount and getItem here do not read. A
     * null list keeps the previous shownApps; new apps are the base of the next filter run.
     */
    public void setApps(List<AppEntry> apps) {
        clear();
        if (apps != null) {
            // Copied, so later changes to the caller's list do not reach the rows.
            shownApps = new ArrayList<AppEntry>(apps);
            unfilteredApps = null;
        }
    }

    public void setRunningPackages(HashMap<String, Integer> runningPackages) {
        if (runningPackages != null) {
            // Copied for the same reason as in setApps; a null map keeps the previous one.
            this.runningPackages = new HashMap<String, Integer>(runningPackages);
        }
    }

    @Override
    public int getCount() {
        // Counts only shownApps, so after a search this is the number of matches.
        return shownApps == null ? -1 : shownApps.size();
    }

    public AppEntry getAppAt(int position) {
        // The position indexes the current shownApps, which after a search is the filtered list.
        // An out-of-range position throws IndexOutOfBoundsException, which the fragment's context
        // menu handler catches.
        return shownApps.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated and its child views are looked up once; a recycled row gets them
        // back from its tag.
        if (convertView == null) {
            convertView = AutorunListAdapter.this.inflater.inflate(R.layout.row, null);
            holder = new ViewHolder();
            // The root of R.layout.row must be a RelativeLayout for this cast.
            holder.rowLayout = (RelativeLayout) convertView;
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.topLeftText = (TextView) convertView.findViewById(R.id.rTopLeft);
            holder.topRightText = (TextView) convertView.findViewById(R.id.rTopRight);
            holder.bottomLeftText = (TextView) convertView.findViewById(R.id.rBottomLeft);
            holder.bottomRightText = (TextView) convertView.findViewById(R.id.rBottomRight);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AppEntry app = getAppAt(position);
        if (app != null) {
            if (holder.icon != null) {
                holder.icon.setImageDrawable(app.icon);
                holder.icon.setTag(app);
            }
            if (holder.topLeftText != null) {
                holder.topLeftText.setText(app.label);
                holder.topLeftText.setSelected(true);
            }
            if (holder.topRightText != null) {
                if (runningPackages != null) {
                    // A package key in the map shows the running label; otherwise the text is
                    // blank.
                    holder.topRightText.setText(runningPackages.keySet().contains(app.processName) ? activity.getString(R.string.running) : "");
                }
                holder.topRightText.setTextColor(Color.CYAN);
            }
            if (holder.bottomLeftText != null) {
                // true is the disabled state, the same meaning ToggleAnimationListener uses.
                if (app.hasConfig) {
                    holder.bottomLeftText.setText(activity.getString(R.string.disabled));
                    holder.bottomLeftText.setTextColor(Color.RED);
                } else {
                    holder.bottomLeftText.setText(activity.getString(R.string.enabled));
                    holder.bottomLeftText.setTextColor(Color.YELLOW);
                }
            }
            if (holder.bottomRightText != null) {
                String bottomText = "";
                // Example: a whitelisted self-restarter shows the system label followed by " !!"
                // plus the self-restarter label and "!!". A non-whitelisted one shows the same
                // suffix with a leading space, and its text colour is left as it was.
                if (app.whitelisted) {
                    bottomText = activity.getString(R.string.system);
                    holder.bottomRightText.setTextColor(Color.WHITE);
                }
                bottomText = app.autoStart ? (bottomText + " !!" + activity.getString(R.string.selfrestarter) + "!!") : bottomText;
                holder.bottomRightText.setText(bottomText);
            }

            // Attached on every bind, so a recycled row opens the details of the app now at this
            // position.
            holder.icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AppActions.showAppDetails(app, activity);

                }
            });
            // Whitelisted apps get the red background and all others the black one.
            holder.rowLayout.setBackgroundResource(app.whitelisted ? R.drawable.row_bg_red : R.drawable.row_bg_black);
        }
        return convertView;
    }

    static final class ViewHolder {

        ImageView icon;
        TextView topLeftText, topRightText, bottomLeftText, bottomRightText;
        RelativeLayout rowLayout;
    }

    /**
     * performFiltering runs on a worker thread and publishResults on the UI thread. The results
     * replace shownApps, so positions from getAppAt refer to the filtered list.
     */
    final class AppFilter extends Filter {

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // results.values is always the new list built in performFiltering.
            shownApps = (List<AppEntry>) results.values;
            // With zero matches the list view is invalidated instead of just refreshed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence searchQuery) {
            FilterResults results = new FilterResults();
            // The copy is taken on the first run after setApps, from whatever shownApps holds at
            // that moment.
            if (unfilteredApps == null) {
                unfilteredApps = new ArrayList<AppEntry>(shownApps);
            }
            final List<AppEntry> displayedApps;
            // A case-insensitive substring match on the label. For example, the query "Ma" matches
            // both "Gmail" and "Maps".
            if (searchQuery != null && searchQuery.length() > 0) {//search is active
                displayedApps = new ArrayList<AppEntry>();
                for (AppEntry app : unfilteredApps) {
                    if (searchQuery.length() > 0 && app.label.toLowerCase().contains(searchQuery.toString().toLowerCase())) {
                        displayedApps.add(app);
                    }
                }
            } else {//display all apps
                // A null or empty query shows a full copy of the base list.
                displayedApps = new ArrayList<AppEntry>(unfilteredApps);
            }
            results.count = displayedApps.size();
            results.values = displayedApps;
            return results;
        }
    }
}
