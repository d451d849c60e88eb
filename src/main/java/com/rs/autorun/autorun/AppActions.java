/*
 * Shows an app's details dialog and, through an animation listener, flips an app between enabled
 * and disabled once a slide-out animation ends. The listener writes the new state to the database
 * and to the map from AutorunUtils.getEnabledPackages(true, false), flips hasConfig, then slides
 * the text back in with the new label and colour. A hasConfig of true is shown as disabled.
 */
package com.rs.autorun.autorun;

import android.content.Context;
import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rs.autorun.MyActionbarActivity;
import com.rs.autorun.R;
import com.rs.autorun.apps.model.AppEntry;
import com.rs.autorun.db.DbAdapter;
import com.rs.autorun.misc.AutorunUtils;

public final class AppActions {

    /**
     * The icon, title and message reach the dialog through static fields of MyActionbarActivity,
     * so they are set before showDialog(3). removeDialog(3) drops any dialog 3 already built, so
     * it is created again with this app's values rather than the last one's.
     */
    public static void showAppDetails(AppEntry app, AppCompatActivity activity) {
        MyActionbarActivity.dialogIcon = app.icon;
        MyActionbarActivity.dialogMessage = String.format("%s %s", app.label, activity.getString(R.string.dialog_details));
        MyActionbarActivity.dialogTitle = "Name: " + app.label + "\n\nPackage: " + app.processName + "\n";
        activity.removeDialog(3);
        activity.showDialog(3);
    }

    public final static class ToggleAnimationListener implements Animation.AnimationListener {

        private final AppEntry app;
        private final TextView textView;
        private final Context context;

        public ToggleAnimationListener(AppEntry app, TextView textView, Context context) {
            this.app = app;
            this.textView = textView;
            this.context = context;
        }

        @Override
        public final void onAnimationEnd(Animation animation) {//We update the db and the text
            // With no app or no view, neither the database nor the label is touched.
            if (this.app == null || this.textView == null) {
                return;
            }
            // Branches on the state before the flip: true means the app is currently disabled, so
            // its disabled record and its key in the map are removed. Otherwise both are added,
            // with 0 as the map value.
            if (app.hasConfig) {//enable all about the app in db
                DbAdapter.getInstance().removeDisabled(app.processName);
                AutorunUtils.getEnabledPackages(true, false).remove(app.processName);
            } else {//disable all about the app in db  
                DbAdapter.getInstance().addDisabled(app.processName);
                AutorunUtils.getEnabledPackages(true, false).put(app.processName, 0);
            }
            // The flip comes after the writes, so the branch above sees the old state and the
            // label below sees the new one.
            app.hasConfig = !app.hasConfig;//flip value
            textView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slidein));
            if (this.app.hasConfig) {//bottom left text
                textView.setText(this.context.getString(R.string.disabled));
                textView.setTextColor(Color.RED);
            } else {
                textView.setText(this.context.getString(R.string.enabled));
                textView.setTextColor(Color.YELLOW);
            }
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }
    }
}
