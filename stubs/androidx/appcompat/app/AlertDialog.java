// Stand-in for androidx.appcompat.app.AlertDialog and its Builder (letter methods as the callers use them): a framework AlertDialog.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Unlike the androidx AlertDialog, which extends AppCompatDialog, this stub is a framework
 * android.app.AlertDialog.
 */
public class AlertDialog extends android.app.AlertDialog {

	protected AlertDialog(final Params p) {
		super(p.a);
		if (p.f != null) setTitle(p.f);
		if (p.icon != null) setIcon(p.icon);
		if (p.c != 0) setIcon(p.c);
		if (p.h != null) setMessage(p.h);
		if (p.view != null) setView(p.view);
		if (p.items != null) {
			// setItems: a click reports the position, then the dialog closes.
			final ListView list = new ListView(p.a);
			list.setAdapter(new ArrayAdapter<CharSequence>(p.a, android.R.layout.select_dialog_item, p.items));
			list.setOnItemClickListener((parent, row, position, id) -> {
				p.itemsListener.onClick(this, position);
				dismiss();
			});
			// In androidx, setItems fills the dialog's own list apart from any custom view; here
			// the list replaces a view set with setView.
			setView(list);
		}
		if (p.i != null) setButton(BUTTON_POSITIVE, p.i, p.k);
		if (p.l != null) setButton(BUTTON_NEGATIVE, p.l, p.n);
		if (p.neutralText != null) setButton(BUTTON_NEUTRAL, p.neutralText, p.neutralListener);
		setCancelable(p.cancelable);
		if (p.cancelable) setCanceledOnTouchOutside(true);
		setOnCancelListener(p.onCancel);
	}

	/** The builder's parameters (AlertController.AlertParams); callers set a few fields directly. */
	public static final class Params {
		/** context */
		public final Context a;
		/** icon resource id */
		public int c;
		/** title */
		public CharSequence f;
		/** message */
		public CharSequence h;
		/** positive button text and listener */
		public CharSequence i;
		public DialogInterface.OnClickListener k;
		/** negative button text and listener */
		public CharSequence l;
		public DialogInterface.OnClickListener n;
		Drawable icon;
		View view;
		CharSequence neutralText;
		DialogInterface.OnClickListener neutralListener;
		CharSequence[] items;
		DialogInterface.OnClickListener itemsListener;
		boolean cancelable = true;
		DialogInterface.OnCancelListener onCancel;

		Params(Context context) {
			a = context;
		}
	}

	public static class Builder {
		public final Params a;

		public Builder(Context context) {
			a = new Params(context);
		}

		/** setTitle */
		public Builder a(CharSequence title) {
			a.f = title;
			return this;
		}

		/** setMessage */
		public Builder b(CharSequence message) {
			a.h = message;
			return this;
		}

		/** setIcon */
		public Builder a(Drawable icon) {
			a.icon = icon;
			return this;
		}

		/** setView */
		public Builder a(View view) {
			a.view = view;
			return this;
		}

		/** setCancelable */
		public Builder a(boolean cancelable) {
			a.cancelable = cancelable;
			return this;
		}

		/** setPositiveButton */
		public Builder a(CharSequence text, DialogInterface.OnClickListener listener) {
			a.i = text;
			a.k = listener;
			return this;
		}

		/** setNegativeButton */
		public Builder b(CharSequence text, DialogInterface.OnClickListener listener) {
			a.l = text;
			a.n = listener;
			return this;
		}

		/** setNeutralButton */
		public Builder c(CharSequence text, DialogInterface.OnClickListener listener) {
			a.neutralText = text;
			a.neutralListener = listener;
			return this;
		}

		/** setItems */
		public Builder a(CharSequence[] items, DialogInterface.OnClickListener listener) {
			a.items = items;
			a.itemsListener = listener;
			return this;
		}

		/** setOnCancelListener */
		public Builder a(DialogInterface.OnCancelListener listener) {
			a.onCancel = listener;
			return this;
		}

		/** create */
		public AlertDialog a() {
			return new AlertDialog(a);
		}

		/** show: creates the dialog and shows it */
		public AlertDialog b() {
			final AlertDialog dialog = a();
			dialog.show();
			return dialog;
		}
	}
}
