/*
 * Feeds the receivers screen. Each row shows an app's label, a running mark, a frozen or
 * receiver-count line and a system mark, and can expand into a panel of receiver views. At most
 * one row is expanded at a time, tracked by expandedPosition. ReceiverFilter matches the query
 * against label, package name and receiver class names and swaps the shown list. Once a filter has
 * run, add, remove and replace change the snapshot, so their effect shows on the next filter run.
 * getPositionForSection needs sections and sectionPositions filled in before it is called; until
 * then it logs a warning and returns 0.
 */
package com.rs.autorun.apps;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rs.autorun.R;
import com.rs.autorun.apps.model.AppPackageInfo;
import com.rs.autorun.apps.model.ReceiverInfo;
import com.rs.autorun.freeze.PackageFreezer;
import com.rs.device.AppUtils;
import com.rs.common.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter over the app list for the receivers screen. `items` is what the list shows;
 * `unfilteredItems` is the full snapshot taken by the first filter run.
 */
public final class ReceiverAdapter extends ArrayAdapter implements SectionIndexer {
   /**
    * Maps a section string from sections to the list position getPositionForSection returns for
    * it.
    */
   final HashMap<String, Integer> sectionPositions;
   final AppCompatActivity activity;
   /**
    * Stays null until set; while null, getPositionForSection returns 0.
    */
   String[] sections;
   /**
    * Position of the expanded row, or -1 when no row is open.
    */
   int expandedPosition = -1;
   /**
    * The list the view shows. getCount, getItem, getApp and getView all read it, never
    * ArrayAdapter's own storage.
    */
   List<AppPackageInfo> items;
   /**
    * Only the keys are read: a row whose package name is a key is marked as running.
    */
   private HashMap<String, Integer> runningPackages;
   /**
    * collapseExpanded walks the children of host.b() and reads their ViewHolder tags.
    */
   private final ReceiverFragment host;
   private List<AppPackageInfo> unfilteredItems;

   public ReceiverAdapter(ReceiverFragment host, AppCompatActivity activity) {
      super(activity, R.layout.receiverrow);
      this.activity = activity;
      this.host = host;
      this.sectionPositions = new HashMap();
   }

   /**
    * Before any filter run this appends to items. If both lists are null the item is dropped. The
    * list view is not notified.
    */
   public final void add(Object object) {
      if(this.unfilteredItems != null) {
         this.unfilteredItems.add((AppPackageInfo)object);
      } else if(this.items != null) {
         this.items.add((AppPackageInfo)object);
      }

   }

   /**
    * Reads the filtered items list through getApp, so positions match what the list shows.
    */
   public final Object getItem(int position) {
      return this.getApp(position);
   }

   /**
    * Returns the index within the shown list, or -1 when the item is filtered out or absent.
    */
   public final int getPosition(Object item) {
      return this.items.indexOf((AppPackageInfo)item);
   }

   /**
    * Uses the same routing as add: the snapshot once a filter has run, else the shown list.
    */
   public final void remove(Object object) {
      if(this.unfilteredItems != null) {
         this.unfilteredItems.remove((AppPackageInfo)object);
      } else if(this.items != null) {
         this.items.remove((AppPackageInfo)object);
      }

   }

   /**
    * Like `add`, puts `item` in the place of its package's entry in the snapshot once a filter has
    * run, else in the shown list; the next filter run shows it.
    */
   final void replace(AppPackageInfo item) {
      List<AppPackageInfo> list = this.unfilteredItems != null ? this.unfilteredItems : this.items;
      for(int i = 0; list != null && i < list.size(); ++i) {
         // Every entry with a matching package name is replaced, not only the first one.
         if(list.get(i).packageName.equals(item.packageName)) {
            list.set(i, item);
         }
      }

   }

   public final void setItems(List<AppPackageInfo> items) {
      // Empties `ArrayAdapter`'s own storage, which this class does not read. A null argument
      // keeps the previous `items`; new items are the base of the next filter run.
      this.clear();
      if(items != null) {
         // Copying the list keeps the caller's later changes out of the adapter.
         this.items = new ArrayList(items);
         // Dropping the snapshot makes the next filter run take a fresh one from these items.
         this.unfilteredItems = null;
      }

      this.notifyDataSetChanged();
   }

   public final void setRunningPackages(HashMap<String, Integer> runningPackages) {
      // A null map keeps the previous one. A non-null map is copied.
      if(runningPackages != null) {
         this.runningPackages = new HashMap(runningPackages);
      }
   }

   public final Filter getFilter() {
      // A new filter is made on each call; its state lives in the adapter's fields.
      return new ReceiverFilter();
   }

   public final int getCount() {
      // Returns 0 until setItems has given a list.
      return this.items == null ? 0 : this.items.size();
   }

   public final AppPackageInfo getApp(int position) {
      return this.items.get(position);
   }

   final LayoutInflater inflater() {
      return (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   }

   public final View getView(final int position, final View convertView, ViewGroup parent) {
      View row = convertView;
      ReceiverAdapter.ViewHolder holder;
      // A new row inflates the layout and caches its child views in a ViewHolder set as the row's
      // tag. Recycled rows reuse that holder instead of calling findViewById again.
      if(convertView == null) {
         row = this.inflater().inflate(R.layout.receiverrow, parent, false);
         holder = new ReceiverAdapter.ViewHolder();
         holder.root = (RelativeLayout)row;
         holder.header = (RelativeLayout)row.findViewById(R.id.rowHeader);
         holder.expandedContainer = (LinearLayout)row.findViewById(R.id.receiversList);
         holder.icon = (ImageView)row.findViewById(R.id.icon);
         holder.topLeftText = (TextView)row.findViewById(R.id.rTopLeft);
         holder.topRightText = (TextView)row.findViewById(R.id.rTopRight);
         holder.bottomLeftText = (TextView)row.findViewById(R.id.rBottomLeft);
         holder.bottomRightText = (TextView)row.findViewById(R.id.rBottomRight);
         holder.topLeftArrow = (ImageView)row.findViewById(R.id.topLeftArrow);
         holder.bottomRightArrow = (ImageView)row.findViewById(R.id.bottomRightArrow);
         row.setTag(holder);
      } else {
         holder = (ReceiverAdapter.ViewHolder)convertView.getTag();
      }

      final AppPackageInfo data = this.items.get(position);
      if(data != null) {
         if(holder.icon != null) {
            holder.icon.setImageDrawable(data.icon);
            holder.icon.setTag(data);
         }

         if(holder.topLeftText != null) {
            holder.topLeftText.setText(data.label);
            holder.topLeftText.setSelected(true);
         }

         if(holder.topRightText != null) {
            // With no running map yet, the text is left as it was.
            if(this.runningPackages != null) {
               holder.topRightText.setText(this.runningPackages.keySet().contains(data.packageName)?this.activity.getString(R.string.running):"");
            }

            holder.topRightText.setTextColor(Color.CYAN);
         }

         if(holder.bottomLeftText != null) {
            // Frozen status wins. Otherwise the receiver and disabled counts pick the colour and
            // message.
            if(PackageFreezer.isFrozen(data.packageName)) {
               holder.bottomLeftText.setText(this.activity.getString(R.string.frozen));
            } else if((int)data.receiverCount == (int)data.disabledCount) {
               holder.bottomLeftText.setTextColor(Color.RED);
               holder.bottomLeftText.setText(String.format(this.activity.getString(R.string.allReceiversAreDisabled), new Object[]{data.disabledCount}));
            } else if(data.disabledCount.intValue() == 0) {
               holder.bottomLeftText.setTextColor(Color.parseColor("#FFA7D652"));
               holder.bottomLeftText.setText(data.receiverCount + " " + this.activity.getString(R.string.receiversFound));
            } else if(data.disabledCount.intValue() > 0 && data.disabledCount.intValue() < data.receiverCount.intValue()) {
               holder.bottomLeftText.setTextColor(Color.YELLOW);
               holder.bottomLeftText.setText(String.format(this.activity.getString(R.string.receiversDisabled), new Object[]{data.disabledCount, data.receiverCount}));
            }
         }

         if(holder.bottomRightText != null) {
            String rowString = "";
            // Non-system apps get an empty string, which clears text left over from a recycled
            // row.
            if(data.systemApp.booleanValue()) {
               rowString = this.activity.getString(R.string.system);
               holder.bottomRightText.setTextColor(Color.WHITE);
            }

            holder.bottomRightText.setText(rowString);
         }

         // Tapping the icon opens the details dialog for the item bound at this position.
         holder.icon.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
               ReceiverDetailsDialog.showReceiverDetails(data, ReceiverAdapter.this.activity);
            }
         });
         // Header background is blue when frozen, else red for system apps, else black. The root
         // colour depends only on the system flag.
         holder.header.setBackgroundResource(PackageFreezer.isFrozen(data.packageName)?R.drawable.row_bg_blue:(data.systemApp.booleanValue()?R.drawable.row_bg_red:R.drawable.row_bg_black));
         holder.root.setBackgroundColor(Color.parseColor(data.systemApp.booleanValue()?"#962c13":"#454545"));
      }

      // This runs only while some row is expanded. The expanded row has its receiver views
      // rebuilt, unless its package is frozen, and every other row is drawn collapsed so a
      // recycled view does not show another row's panel.
      if(this.expandedPosition != -1) {
         if(this.expandedPosition == position && !PackageFreezer.isFrozen(data.packageName)) {
            holder.expandedContainer.removeAllViews();
            RelativeLayout[] itemViews = data.buildReceiverItemViews(this.inflater(), this.activity);

            for(RelativeLayout child : itemViews) {
               holder.expandedContainer.addView(child);
            }

            holder.expandedContainer.setVisibility(View.VISIBLE);
            holder.topLeftArrow.setVisibility(View.VISIBLE);
            holder.bottomRightArrow.setVisibility(View.GONE);
         } else {
            holder.expandedContainer.removeAllViews();
            holder.expandedContainer.setVisibility(View.GONE);
            holder.topLeftArrow.setVisibility(View.GONE);
            holder.bottomRightArrow.setVisibility(View.VISIBLE);
         }
      }

      // Any create-context-menu listener makes the header long-clickable. This one adds no menu
      // items itself.
      holder.header.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
         public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
         }
      });
      // The frozen state is read at bind time, and the click handler below uses that captured
      // value.
      final boolean frozen = PackageFreezer.isFrozen(data.packageName);
      holder.header.setOnClickListener(new View.OnClickListener() {
         public final void onClick(View v) {
            // Tapping the open row slides its panel out. ClearViewsListener removes the receiver
            // views only when the animation ends, so they stay visible while it plays.
            if (ReceiverAdapter.this.expandedPosition == position) {
               Animation out = AppUtils.createSlideAnimation(holder.expandedContainer, false, true, R.id.rowHeader, false);
               out.setAnimationListener(new ReceiverAdapter.ClearViewsListener(holder.expandedContainer));
               holder.expandedContainer.startAnimation(out);
               holder.topLeftArrow.setVisibility(View.GONE);
               holder.bottomRightArrow.setVisibility(View.VISIBLE);
               ReceiverAdapter.this.expandedPosition = -1;
            } else {
               // Any other expanded row is collapsed first, which keeps at most one row open.
               ReceiverAdapter.this.collapseExpanded(true);
               if (frozen) {
                  // Frozen packages only offer the context menu
                  ReceiverAdapter.this.activity.openContextMenu(v);
               } else {
                  // The item is looked up again by position when the click happens, rather than
                  // taken from the value captured at bind time.
                  AppPackageInfo data = ReceiverAdapter.this.getApp(position);
                  // Old children are removed so receiver views are not added twice.
                  if (holder.expandedContainer.getChildCount() > 0) {
                     holder.expandedContainer.removeAllViews();
                  }

                  RelativeLayout[] itemViews = data.buildReceiverItemViews(
                          ReceiverAdapter.this.inflater(), ReceiverAdapter.this.activity);

                  for (RelativeLayout child : itemViews) {
                     holder.expandedContainer.addView(child);
                  }

                  holder.topLeftArrow.setVisibility(View.VISIBLE);
                  holder.bottomRightArrow.setVisibility(View.GONE);
                  holder.expandedContainer.setVisibility(View.VISIBLE);
                  holder.expandedContainer.startAnimation(
                          AppUtils.createSlideAnimation(holder.expandedContainer, true, false, R.id.rowHeader, true));
                  ReceiverAdapter.this.expandedPosition = position;
               }
            }

         }
      });
      return row;
   }

   /**
    * Does nothing when no row is expanded. Otherwise it checks only the child rows currently
    * attached and collapses each one whose panel holds views. With withAnim false the views are
    * removed at once; otherwise they are removed when the slide-out ends. Afterwards
    * expandedPosition is -1.
    */
   public final void collapseExpanded(boolean withAnim) {
      if(this.expandedPosition != -1) {
         int count = this.host.b().getChildCount();

         for(int i = 0; i < count; ++i) {
            View row = this.host.b().getChildAt(i);
            ReceiverAdapter.ViewHolder holder = (ReceiverAdapter.ViewHolder)row.getTag();
            if(holder != null && holder.expandedContainer != null && holder.expandedContainer.getChildCount() > 0) {
               if(withAnim) {
                  Animation out = AppUtils.createSlideAnimation(holder.expandedContainer, false, true, R.id.rowHeader, false);
                  out.setAnimationListener(new ClearViewsListener(holder.expandedContainer));
                  holder.expandedContainer.startAnimation(out);
               } else {
                  holder.expandedContainer.removeAllViews();
               }

               holder.topLeftArrow.setVisibility(View.GONE);
               holder.bottomRightArrow.setVisibility(View.VISIBLE);
            }
         }

         this.expandedPosition = -1;
      }

   }

   public final int getPositionForSection(int section) {
      if(this.sections != null) {
         // section must be a valid index into sections, and its string is then looked up in
         // sectionPositions.
         String letter = this.sections[section];
         return this.sectionPositions.get(letter).intValue();
      } else {
         Log.w(Constants.LOG_TAG, "Section data was not initialized, please call buildSectionsIndex() first");
         return 0;
      }
   }

   public final Object[] getSections() {
      return this.sections;
   }

   public final int getSectionForPosition(int position) {
      // Every position reports section 0.
      return 0;
   }

   /**
    * Caches a row's child views so that rebinding a recycled row needs no view lookups.
    */
   public final class ViewHolder {
      RelativeLayout root;
      RelativeLayout header;
      ImageView icon;
      TextView topLeftText;
      TextView topRightText;
      TextView bottomLeftText;
      TextView bottomRightText;
      ImageView topLeftArrow;
      ImageView bottomRightArrow;
      LinearLayout expandedContainer;
   }

   final class ReceiverFilter extends Filter {
      /**
       * Filter runs this method on a worker thread and publishResults on the UI thread.
       */
      protected final FilterResults performFiltering(CharSequence constraint) {
         FilterResults result = new FilterResults();
         // The first run snapshots items. Later runs filter from that snapshot, so typing "ab" and
         // then deleting back to "a" still finds rows that "ab" had dropped.
         if(ReceiverAdapter.this.unfilteredItems == null) {
            ReceiverAdapter.this.unfilteredItems = new ArrayList(ReceiverAdapter.this.items);
         }

         List<AppPackageInfo> filtered;

         if(constraint != null && constraint.length() > 0) {
            filtered = new ArrayList<AppPackageInfo>();

            for(AppPackageInfo data : ReceiverAdapter.this.unfilteredItems) {
               // Matching is a case-insensitive substring test on the label, then the package
               // name, then receiver class names. For example, "boot" matches an app with a
               // receiver class ending in BootReceiver.
               if(constraint.length() > 0 && (data.label.toLowerCase().contains(constraint.toString().toLowerCase()) || data.packageName.toLowerCase().contains(constraint.toString().toLowerCase()) || this.receiverMatches(data, constraint))) {
                  filtered.add(data);
               }
            }
         } else {
            // An empty or null query restores a full copy of the snapshot.
            filtered = new ArrayList<AppPackageInfo>(ReceiverAdapter.this.unfilteredItems);
         }

         result.count = filtered.size();
         result.values = filtered;
         return result;
      }

      private boolean receiverMatches(AppPackageInfo data, CharSequence constraint) {
         // Walks the values of the app's receiver map and stops at the first class name that
         // contains the query. It returns false when no class name matches or the map is empty.
         Iterator<ReceiverInfo> receivers = data.getReceivers(ReceiverAdapter.this.activity).values().iterator();

         ReceiverInfo receiver;
         do {
            if(!receivers.hasNext()) {
               return false;
            }

            receiver = receivers.next();
         } while(!receiver.className.toLowerCase().contains(constraint.toString().toLowerCase()));

         return true;
      }

      protected final void publishResults(CharSequence charSequence, FilterResults results) {
         // The shown list becomes the filter's result. An empty result invalidates the data set
         // instead of reporting a change.
         ReceiverAdapter.this.items = (List)results.values;
         if(results.count > 0) {
            ReceiverAdapter.this.notifyDataSetChanged();
         } else {
            ReceiverAdapter.this.notifyDataSetInvalidated();
         }

      }

      private ReceiverFilter() {
      }
   }

   static final class ClearViewsListener implements Animation.AnimationListener {
      private final ViewGroup container;

      ClearViewsListener(ViewGroup container) {
         this.container = container;
      }

      public final void onAnimationStart(Animation animation) {
      }

      public final void onAnimationRepeat(Animation animation) {
      }

      public final void onAnimationEnd(Animation animation) {
         // Called when the slide-out ends, so the panel is emptied only after it has finished
         // animating away.
         this.container.removeAllViews();
      }
   }
}
