// Stand-in for androidx.e.a.d, the obfuscated androidx Fragment: a framework android.app.Fragment whose callbacks call the letter methods.
package androidx.e.a;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.c;

public class d extends android.app.Fragment {

	/** The host while attached (mHost), else null. */
	public FragmentHostCallback C;
	/** The view that a(LayoutInflater, ViewGroup, Bundle) made (mView). */
	public View S;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// C is set only when super.onAttach runs, whereas androidx gives a fragment its host
		// before onAttach is called, so an onAttach override that reads C before calling super
		// sees null.
		C = new FragmentHostCallback(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		C = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		a(savedInstanceState);
	}

	/** onCreate */
	public void a(Bundle savedInstanceState) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		S = a(inflater, container, savedInstanceState);
		return S;
	}

	/** onCreateView */
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		c(savedInstanceState);
	}

	/** onActivityCreated */
	public void c(Bundle savedInstanceState) {
	}

	@Override
	public void onStart() {
		super.onStart();
		c();
	}

	/** onStart */
	public void c() {
	}

	@Override
	public void onResume() {
		super.onResume();
		p();
	}

	/** onResume */
	public void p() {
	}

	@Override
	public void onPause() {
		super.onPause();
		q();
	}

	/** onPause */
	public void q() {
	}

	@Override
	public void onStop() {
		super.onStop();
		e();
	}

	/** onStop */
	public void e() {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		S = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		r();
	}

	/** onDestroy */
	public void r() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		a(requestCode, resultCode, data);
	}

	/** onActivityResult */
	public void a(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		a(menu, inflater);
	}

	/** onCreateOptionsMenu */
	public void a(Menu menu, MenuInflater inflater) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return a(item);
	}

	/** onOptionsItemSelected */
	public boolean a(MenuItem item) {
		return false;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return b(item);
	}

	/** onContextItemSelected */
	public boolean b(MenuItem item) {
		return false;
	}

	/** getActivity(): the fragments here are hosted by c activities. */
	public final c j() {
		return (c) getActivity();
	}

	/** getResources */
	public final Resources k() {
		return getResources();
	}

	/** getString */
	public final String b(int resId) {
		return getString(resId);
	}

	/** isAdded */
	public final boolean l() {
		return isAdded();
	}

	/** isVisible */
	public final boolean m() {
		return isVisible();
	}

	/** setHasOptionsMenu(true) */
	public final void n() {
		setHasOptionsMenu(true);
	}

	/** startActivity */
	public final void a(Intent intent) {
		startActivity(intent);
	}
}
