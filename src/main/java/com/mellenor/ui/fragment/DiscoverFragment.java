/*
 * Fragment bound to the fm_discover layout, whose info, password-error, network-error and retry
 * hooks all do nothing.
 */
package com.mellenor.ui.fragment;

import com.mironor.ideliver.R;

import org.androidannotations.annotations.EFragment;

/**
 * UI界面 ：发现
 */
@EFragment(R.layout.fm_discover)
public class DiscoverFragment extends SuperFragment {

	@Override
	protected void obtainInfo() {

	}

	@Override
	public void pwdError() {

	}

	@Override
	public void netError() {

	}

	@Override
	public void retry() {

	}

}
