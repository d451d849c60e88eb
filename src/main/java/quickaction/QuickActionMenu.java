package quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A row of QuickActionItems in a popup below the view it is shown for. A tap on an item closes
 * the popup and hands the listener that view and the item's position, in the order the items
 * were added.
 */
public class QuickActionMenu {

	public interface OnActionItemClickListener {
		void onItemClick(View anchor, int position);
	}

	private final Context context;
	private final LinearLayout itemRow;
	private final PopupWindow window;
	private OnActionItemClickListener listener;
	private View anchor;

	public QuickActionMenu(Context context) {
		this.context = context;
		itemRow = new LinearLayout(context);
		itemRow.setBackgroundColor(Color.DKGRAY);
		window = new PopupWindow(itemRow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside or Back close the popup.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(QuickActionItem item) {
		final int position = itemRow.getChildCount();
		TextView view = new TextView(context);
		view.setText(item.title);
		view.setTextColor(Color.WHITE);
		view.setGravity(Gravity.CENTER);
		view.setPadding(12, 8, 12, 8);
		view.setCompoundDrawablesWithIntrinsicBounds(null, item.icon, null, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				if (listener != null)
					listener.onItemClick(anchor, position);
			}
		});
		itemRow.addView(view);
	}

	public void addItem(QuickActionItem item) {
		addActionItem(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void addListener(OnActionItemClickListener listener) {
		setOnActionItemClickListener(listener);
	}

	public void show(View anchor) {
		this.anchor = anchor;
		window.showAsDropDown(anchor);
	}
}
