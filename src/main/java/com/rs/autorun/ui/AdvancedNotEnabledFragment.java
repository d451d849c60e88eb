/*
 * Shows a fragment holding an HTML help message with tappable links, plus an options menu with
 * settings, help and donate actions. The context is captured once the host activity exists, and is
 * then used both for the optional startup notice and for the menu actions.
 */
package com.rs.autorun.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.rs.autorun.R;
import com.rs.autorun.misc.AutorunPreferencesActivity;
import com.rs.autorun.misc.AutorunUtils;
import com.rs.autorun.misc.AutorunSettings;

import helper.UiHelper;

public class AdvancedNotEnabledFragment extends SherlockFragment {
	
	private Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.advancednotenabled, container, false);
		
		TextView message = (TextView) view.findViewById(R.id.warning);
		message.setText(Html.fromHtml(AutorunUtils.advancedHelpHtml));
		
		// Replacing the color state list with its default color keeps the text one color in every
		// state.
		message.setTextColor(message.getTextColors().getDefaultColor());
		// Without this movement method, the links in the HTML text would not respond to taps.
		message.setMovementMethod(LinkMovementMethod.getInstance());
		
		
		return view;
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
	};
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The menu handlers use mContext, so they rely on this having already run.
		mContext = getActivity();
		if(AutorunSettings.getInstance(mContext).showNoticeOnStart) UiHelper.showNotice(mContext);
	}


    @Override
    public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		super.onCreateOptionsMenu(menu,inflater);   
        // Clearing first drops any items already in the menu, so only this fragment's items are
        // shown.
        menu.clear();   
        inflater.inflate(R.menu.adv_not_enabled, menu);
   }

    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.m_ane_settings:
			    startActivity(new Intent(mContext, AutorunPreferencesActivity.class));
                break;
            case R.id.m_ane_help:
        		getActivity().showDialog(8);
            	break;                   
            case R.id.m_ane_donate:
        		UiHelper.openDonate(mContext);
        		break;   
        }
        // Handled items still return the superclass result instead of true.
        return super.onOptionsItemSelected(item);
    }

	
	
}
