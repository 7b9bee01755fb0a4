/*
 * A search bar whose key history is kept through SharedpreferncesUtil. init inflates the layout
 * and builds the history rows with refreshKeys. A search can start from the right button, the
 * Enter key or a history row, and all three go through onSearch. onSearch moves the key to the
 * front of the history, saves it, rebuilds the rows and hides the view. It then either hands the
 * key to the registered SearchListener or opens ShanghusActivityQR with it. The keys list is
 * shared by refreshKeys, clearKeys and onSearch, and each save in them is followed by a
 * refreshKeys reload from storage.
 */
package com.mironor.ideliver.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mironor.ideliver.shanghu.ShanghusActivityQR;
import com.mironor.ideliver.util.SharedpreferncesUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class WaimaiSearchView extends LinearLayout implements OnClickListener {
	
	private EditText searchEd;
	private View right;
	private View left;
	private LinearLayout keysList;
	
	private Activity mActivity;
	private InputMethodManager imm;
	/**
	 * In-memory copy of the stored history, newest first; it stays null when storage returns null,
	 * and onSearch then creates it.
	 */
	private List<String> keys;
	
	private SearchListener mListener;
	
	public WaimaiSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public WaimaiSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public WaimaiSearchView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		// The context must be an Activity or this cast fails; the activity supplies the input
		// method service and starts the results screen.
		mActivity = (Activity)getContext();
		imm = (InputMethodManager)mActivity.getSystemService( Context.INPUT_METHOD_SERVICE);
		
		View.inflate(getContext(), R.layout.waimai_search_view, this);
		
		searchEd = (EditText)findViewById(R.id.search_edit);
		right = findViewById(R.id.right);
		right.setOnClickListener(this);
		left = findViewById(R.id.left);
		left.setOnClickListener(this);
		keysList = (LinearLayout)findViewById(R.id.keysList);
		// swallow clicks on the history background
		findViewById(R.id.keys_bg).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		refreshKeys();
		
	}
	
	/**
	 * Reloads keys from storage and rebuilds the rows. Each non-empty key gets one row, tagged
	 * with its key so onClick can read it back. If storage returns null, the old rows are left as
	 * they are.
	 */
	public void refreshKeys() {
		
		keys = SharedpreferncesUtil.getKeys(getContext());
		
		if (keys != null) {
			keysList.removeAllViews();
			for (String s : keys) {
				if (!TextUtils.isEmpty(s)) {
					View view = View.inflate(getContext(), R.layout.waimai_keys_item, null);
					view.setTag(s);
					view.setOnClickListener(this);
					TextView key_text = (TextView)view.findViewById(R.id.key_text);
					key_text.setText(s);
					keysList.addView(view);
				}
			}
			// The centred grey row that clears the history is added only when at least one key row
			// exists, so an empty history shows nothing.
			if (keysList.getChildCount() > 0) {
				View view = View.inflate(getContext(), R.layout.waimai_keys_item, null);
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clearKeys();
					}
				});
				TextView key_text = (TextView)view.findViewById(R.id.key_text);
				key_text.setTextColor(Color.rgb(173, 180, 190));
				key_text.setText("清空历史记录");
				key_text.setGravity(Gravity.CENTER);
				
				keysList.addView(view);
			}
		}
		
	}
	
	/**
	 * Empties the shared list, saves it and rebuilds, which leaves no rows because the clear row
	 * needs a key row before it.
	 */
	public void clearKeys() {
		keys.clear();
		SharedpreferncesUtil.putKeys(mActivity, keys);
		refreshKeys();
	}

	public void hideSoftInput() {
		imm.hideSoftInputFromWindow(searchEd.getWindowToken(), 0);
	}
	
	/**
	 * Moves the typed key to the front: with history [a, b], searching b gives [b, a] and
	 * searching c gives [c, a, b]. An empty key is stored too, but refreshKeys shows no row for
	 * it.
	 */
	public void onSearch() {
		imm.hideSoftInputFromWindow(searchEd.getWindowToken(), 0);
		String key = searchEd.getText().toString();
		
		// GONE here, whereas the left button only makes the view INVISIBLE, which keeps its layout
		// space.
		setVisibility(View.GONE);
		
		if (keys == null) {
			keys = new ArrayList<String>();
		}
		
		if (!keys.contains(key)) {
			keys.add(0, key);
			SharedpreferncesUtil.putKeys(mActivity, keys);
			refreshKeys();
		} else {
			keys.remove(key);
			keys.add(0, key);
			SharedpreferncesUtil.putKeys(mActivity, keys);
			refreshKeys();
		}
		
		// Without a listener, the results screen is opened with sort type "4" and the key as
		// extras.
		if (mListener == null) {
			Intent intent = new Intent(mActivity, ShanghusActivityQR.class);
			intent.putExtra("sortType", "4");
			intent.putExtra("key", key);
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(R.anim.right2left, R.anim.no_change);
		} else {
			mListener.onSearch(key);
		}
		
	}
	
	public void clearEdit() {
		searchEd.setText("");
	}
	
	public void setText(String key) {
		searchEd.setText(key);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right:
			onSearch();
			break;
		case R.id.left:
			imm.hideSoftInputFromWindow(searchEd.getWindowToken(), 0);
			this.setVisibility(View.INVISIBLE);
			break;
		// History rows get this id from their item layout; the clear row has its own listener, so
		// only key rows reach this branch.
		case R.id.keys_item:
			String key = (String) v.getTag();
			if (!TextUtils.isEmpty(key)) {
				searchEd.setText(key);
				onSearch();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
			onSearch();
			break;
		default:
			break;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// Enter is consumed on both down and up but searches only on up, so one press searches
		// once; because it returns before super, Enter does not reach onKeyDown through this
		// method.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_ENTER:
			if (event.getAction() == KeyEvent.ACTION_UP) {
				onSearch();
			}
			return true;
		default:
			break;
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	public void setSearchListener(SearchListener l) {
		this.mListener = l;
	}

	public interface SearchListener {
		public void onSearch(String key);
	}
}
