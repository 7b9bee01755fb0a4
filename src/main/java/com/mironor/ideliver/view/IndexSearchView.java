/*
 * A search panel built into the activity's layout. It loads saved search keys into a scrolling
 * list, runs a free-text search, or runs one of eight preset scope searches. Both kinds of search
 * hide the panel and the soft keyboard, then open ShanghusActivityQR with a "key" or "scope"
 * extra. The keys field is shared by refreshKeys, onSearch and clearKeys and is written back
 * through SharedpreferncesUtil each time it changes. The context must be an Activity, because init
 * casts it.
 */
package com.mironor.ideliver.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mironor.ideliver.R;
import com.mironor.ideliver.shanghu.ShanghusActivityQR;
import com.mironor.ideliver.util.SharedpreferncesUtil;

import java.util.ArrayList;
import java.util.List;

public class IndexSearchView extends RelativeLayout implements
		android.view.View.OnClickListener {

	private View search;
	private View left;
	private View right;
	private LinearLayout keysList;
	private Activity mActivity;
	private EditText searchEd;
	private List<String> keys;
	private InputMethodManager imm;

	public IndexSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public IndexSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IndexSearchView(Context context) {
		super(context);
		init();
	}

	@SuppressWarnings("deprecation")
	public void init() {
		// Any context that is not an Activity throws a ClassCastException here.
		mActivity = (Activity) getContext();
		imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inflate(getContext(), R.layout.search8, this);
		searchEd = (EditText) findViewById(R.id.search_edit);
		search = findViewById(R.id.search_tv);
		search.setOnClickListener(this);
		right = findViewById(R.id.right);
		left = findViewById(R.id.left);
		left.setOnClickListener(this);
		// INVISIBLE keeps the right view's space in the layout, which GONE would not.
		right.setVisibility(INVISIBLE);
		keysList = (LinearLayout) findViewById(R.id.keysList);
		refreshKeys();

		findViewById(R.id.index_key_1).setOnClickListener(this);
		findViewById(R.id.index_key_2).setOnClickListener(this);
		findViewById(R.id.index_key_3).setOnClickListener(this);
		findViewById(R.id.index_key_4).setOnClickListener(this);
		findViewById(R.id.index_key_5).setOnClickListener(this);
		findViewById(R.id.index_key_6).setOnClickListener(this);
		findViewById(R.id.index_key_7).setOnClickListener(this);
		findViewById(R.id.index_key_8).setOnClickListener(this);

	}

	/**
	 * Reloads the saved keys and rebuilds the rows from them. When storage returns null, nothing
	 * is removed, so the rows already on screen stay.
	 */
	public void refreshKeys() {
		keys = SharedpreferncesUtil.getKeys(getContext());
		if (keys != null) {
			keysList.removeAllViews();
			for (String s : keys) {
				// Empty saved entries get no row.
				if (TextUtils.isEmpty(s)) {
					continue;
				}
				View viewTmp = View.inflate(getContext(), R.layout.keys_item,
						null);
				// The tag carries the key text; onClick reaches these rows through the
				// R.id.keys_item case and reads the tag.
				viewTmp.setTag(s);
				viewTmp.setOnClickListener(this);
				TextView keyText = (TextView) viewTmp
						.findViewById(R.id.key_text);
				keyText.setText(s);
				keysList.addView(viewTmp);
			}
			// The clear-history row is added only when at least one key row exists. It has its own
			// listener and no tag, so it never runs a search.
			if (keysList.getChildCount() > 0) {
				View viewTmp = View.inflate(getContext(), R.layout.keys_item,
						null);
				viewTmp.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						clearKeys();
					}
				});
				TextView keyText = (TextView) viewTmp
						.findViewById(R.id.key_text);
				keyText.setTextColor(Color.LTGRAY);
				keyText.setText("清空历史记录");
				keyText.setGravity(Gravity.CENTER);
				keysList.addView(viewTmp);
			}
			int k = keysList.getChildCount();
			// Pads the list with blank rows up to 21 children in total. For example, 3 keys plus
			// the clear row give k = 4, and indexes 4 to 20 add 17 blank rows. Their "" tag makes
			// clicks on them do nothing.
			for (int i = k; i <= 20; i++) {
				View viewTmp = View.inflate(mActivity, R.layout.keys_item, null);
				viewTmp.setTag("");
				viewTmp.setOnClickListener(this);
				TextView keyText = (TextView) viewTmp
						.findViewById(R.id.key_text);
				keyText.setText("");
				keysList.addView(viewTmp);
			}
		}
	}

	/**
	 * Only the clear-history row calls this, and that row exists only after refreshKeys loaded a
	 * non-null list. The emptied list is saved, and the rebuild shows 21 blank rows.
	 */
	public void clearKeys() {
		keys.clear();
		SharedpreferncesUtil.putKeys(mActivity, keys);
		refreshKeys();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_tv:
			this.onSearch();
			break;
		case R.id.left:
			// The left view closes the panel without searching.
			setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(searchEd.getWindowToken(), 0); 
			break;
		case R.id.keys_item:
			String s = (String) v.getTag();
			if (!TextUtils.isEmpty(s)) {
				searchEd.setText(s);
				onSearch();
			}
			break;

		// Each preset passes its own fixed colon-separated code string as the scope extra.
		case R.id.index_key_1:
			onScopeSearch("SK900008:SK900019");
			break;
		case R.id.index_key_2:
			onScopeSearch("SK900002:SK900004:SK900010:SK900013:SK900016");
			break;
		case R.id.index_key_3:
			onScopeSearch("SK900005:SK900007:SK900009");
			break;
		case R.id.index_key_4:
			onScopeSearch("SK900001:SK900012:SK900017:SK900018:SK900020");
			break;
		case R.id.index_key_5:
			onScopeSearch("SK900003:SK900006:SK900011");
			break;
		case R.id.index_key_6:
			onScopeSearch("SK901001:SK901003:SK901004:SK902001:SK902002:SK902004");
			break;
		case R.id.index_key_7:
			onScopeSearch("SK903001:SK903004");
			break;
		case R.id.index_key_8:
			onScopeSearch("SK901002:SK902003:SK903002:SK903003:SK903005:SK903006");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Unlike onSearch, a scope search leaves the saved history unchanged.
	 */
	private void onScopeSearch(String scope){
		setVisibility(View.GONE);
		imm.hideSoftInputFromWindow(searchEd.getWindowToken(), 0); 
		Intent i = new Intent(mActivity, ShanghusActivityQR.class);
		i.putExtra("scope", scope);
		mActivity.startActivity(i);
		searchEd.setText("");
		// Called right after startActivity so the new screen uses these enter and exit animations.
		mActivity.overridePendingTransition(R.anim.right2left,
				R.anim.no_change);
	}

	public void onSearch() {
		imm.hideSoftInputFromWindow(searchEd.getWindowToken(), 0); 
		String key = searchEd.getText().toString();
		// With empty input, a toast is shown and the panel stays open.
		if (TextUtils.isEmpty(key)) {
			Toast.makeText(mActivity, "请输入关键字.", Toast.LENGTH_SHORT).show();
		} else {
			setVisibility(View.GONE);
			// keys is still null when storage returned null at the last refresh.
			if (keys == null)
				keys = new ArrayList<String>();
			// A new key goes to the front and an existing one keeps its place. For example, with
			// [a,b], searching c gives [c,a,b], and searching a leaves [a,b].
			if (!keys.contains(key)) {
				keys.add(0, key);
				SharedpreferncesUtil.putKeys(mActivity, keys);
				refreshKeys();
			}
			Intent i = new Intent(mActivity, ShanghusActivityQR.class);
			i.putExtra("key", key);
			mActivity.startActivity(i);
			search.clearFocus();
			mActivity.overridePendingTransition(R.anim.right2left,
					R.anim.no_change);
			searchEd.setText("");
		}
	}

	/**
	 * On Enter, onSearch runs, and the event still goes on to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
			onSearch();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, e);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_ENTER:
			// Only the release of Enter starts a search here; the press is passed on unchanged.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				onSearch();
			}
			break;
		default:
			break;
		}
		return super.dispatchKeyEvent(event);
	}

}
