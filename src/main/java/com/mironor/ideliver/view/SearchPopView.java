/*
 * A search panel made of an edit box, a search button that shows only while the box has text,
 * eight scope buttons and a list of past keywords that is read from and saved to
 * SharedpreferncesUtil. All clicks on these controls go to onClick. It first reports the view id
 * to the OnMyKeyListener and then acts on it: the search button runs onSearch, a history row fills
 * the box and searches, and each scope button sends a fixed colon-joined code string to onScope. A
 * successful search hides the panel, puts a new keyword at the front of the history, saves it and
 * rebuilds the rows through refreshKeys. Most actions do nothing until setOnMyKeyListener has been
 * called.
 */
package com.mironor.ideliver.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mironor.ideliver.R;
import com.mironor.ideliver.util.SharedpreferncesUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchPopView extends RelativeLayout implements OnClickListener{
	public SearchPopView(Context context) {
		super(context);
		init();
	}
	public SearchPopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public SearchPopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Keyword history in display order, newest first: the list SharedpreferncesUtil.getKeys
	 * returned on the last refreshKeys, or a new one created by onSearch when that was null.
	 */
	private List<String> keys;
	private LinearLayout keysList;
	private OnMyKeyListener mListener;
	private InputMethodManager imm;
	private Activity mActivity;
	private EditText sh_edit;
	private View search;
	private View btn_search;
	
	public void init(){
		// The context must be an Activity or this cast throws; the activity is used for the
		// keyboard service, the toasts and saving keys.
		mActivity = (Activity) getContext();
		imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View.inflate(getContext(), R.layout.shanghu_search_pop, this);
		search = findViewById(R.id.search_tv);
		search.setOnClickListener(this);
		findViewById(R.id.hbg).setOnClickListener(this);
		findViewById(R.id.shop_scope_1).setOnClickListener(this);
		findViewById(R.id.shop_scope_2).setOnClickListener(this);
		findViewById(R.id.shop_scope_3).setOnClickListener(this);
		findViewById(R.id.shop_scope_4).setOnClickListener(this);
		findViewById(R.id.shop_scope_5).setOnClickListener(this);
		findViewById(R.id.shop_scope_6).setOnClickListener(this);
		findViewById(R.id.shop_scope_7).setOnClickListener(this);
		findViewById(R.id.shop_scope_8).setOnClickListener(this);
		// search and btn_search both point at the search_tv view; it starts hidden because the
		// edit box starts empty.
		btn_search = findViewById(R.id.search_tv);
		btn_search.setVisibility(View.GONE);
		btn_search.setOnClickListener(this);
		// keysList must be found before refreshKeys fills it; refreshKeys never touches sh_edit,
		// so the edit box can be looked up afterwards.
		keysList = (LinearLayout) findViewById(R.id.keysList);
		refreshKeys();
		sh_edit = (EditText) findViewById(R.id.search_edit);
		sh_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			// Shows the search button only while the box holds text, so clearing the box, as
			// onSearch does after a search, hides the button again.
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() == 0){
					btn_search.setVisibility(View.GONE);
				} else {
					btn_search.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	public void clearEdit(){
		sh_edit.setText("");
	}
	
	/**
	 * Every click id reaches onKey before it is handled here, whether it came from a scope button,
	 * a history row or the search button.
	 */
	@Override
	public void onClick(View v) {
		if(mListener != null){
			mListener.onKey(v.getId());
		}
		switch (v.getId()) {
		case R.id.search_tv:
			if(mListener != null){
				onSearch();
			}
			break;
		// A history row carries its keyword as its tag, and an empty tag, as on the padding rows,
		// starts no search. The keyword goes into the box first because onSearch reads it from
		// there.
		case R.id.keys_item:
			String s = (String) v.getTag();
			if(mListener != null && !TextUtils.isEmpty(s)){
				sh_edit.setText(s);
				onSearch();
			}
			break;
		// Each scope button passes one fixed code string to onScope, with several codes joined by
		// colons.
		case R.id.shop_scope_1:
			if(mListener != null){
				mListener.onScope("SK900008:SK900019");
			}
			break;
		case R.id.shop_scope_2:
			if(mListener != null){
				mListener.onScope("SK900005:SK900007");
			}
			break;
		case R.id.shop_scope_3:
			if(mListener != null){
				mListener.onScope("SK900001:SK900009:SK900020");
			}
			break;
		case R.id.shop_scope_4:
			if(mListener != null){
				mListener.onScope("SK900010");
			}
			break;
		case R.id.shop_scope_5:
			if(mListener != null){
				mListener.onScope("SK900002:SK900006");
			}
			break;
		case R.id.shop_scope_6:
			if(mListener != null){
				mListener.onScope("SK900003:SK900011:SK900006");
			}
			break;
		case R.id.shop_scope_7:
			if(mListener != null){
				mListener.onScope("SK901001:SK901003:SK901004");
			}
			break;
		case R.id.shop_scope_8:
			if(mListener != null){
				mListener.onScope("SK901002:SK902003:SK903002:SK903003:SK903005:SK903006");
			}
			break;
		default:
			break;
		}
	}

	public void setOnMyKeyListener(OnMyKeyListener l) {
		mListener = l;
	}
	
	/**
	 * Rebuilds the rows from storage: one row per non-empty keyword, then a clear-history row if
	 * any keyword row was added, then blank rows. When storage returns null, the old rows stay as
	 * they are.
	 */
	public void refreshKeys(){
		keys = SharedpreferncesUtil.getKeys(getContext());
		if(keys != null){
			keysList.removeAllViews();
			for (String s : keys) {
				if(!TextUtils.isEmpty(s)){
					View viewTmp = View.inflate(getContext(), R.layout.keys_item, null);
					viewTmp.setTag(s);
					viewTmp.setOnClickListener(this);
					TextView keyText = (TextView) viewTmp.findViewById(R.id.key_text);
					keyText.setText(s);
					keysList.addView(viewTmp);
				}
			}
			
			if(keysList.getChildCount() > 0){
				// The clear row has its own listener and no tag, so its clicks never go through
				// onClick.
				View viewTmp = View.inflate(getContext(), R.layout.keys_item, null);
				viewTmp.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						clearKeys();
					}
				});
				TextView keyText = (TextView) viewTmp.findViewById(R.id.key_text);
				keyText.setTextColor(Color.LTGRAY);
				keyText.setText("清空历史记录");
				keyText.setGravity(Gravity.CENTER);
				keysList.addView(viewTmp);
			}
			
			// pad the list with empty rows
			int k = keysList.getChildCount();
			// Adds rows until the index passes 20, so the list ends with at least 21 rows. With 3
			// keywords plus the clear row, k is 4 and rows 4 to 20 add 17 more. With more than 20
			// rows already, none are added.
			for (int i = k; i <= 20; i++) {
				View viewTmp = View.inflate(mActivity, R.layout.keys_item, null);
				viewTmp.setTag("");
				viewTmp.setOnClickListener(this);
				TextView keyText = (TextView) viewTmp.findViewById(R.id.key_text);
				keyText.setText("");
				keysList.addView(viewTmp);
			}
		}
	}
	
	/**
	 * Empties the cached list in place, saves the empty list and rebuilds, which leaves only blank
	 * rows.
	 */
	public void clearKeys(){
		keys.clear();
		SharedpreferncesUtil.putKeys(mActivity, keys);
		refreshKeys();
	}
	
	public void onSearch(){
		// The keyboard is hidden before the input is checked, so it closes even when the empty-box
		// toast is shown.
		imm.hideSoftInputFromWindow(sh_edit.getWindowToken(), 0);
		String key = sh_edit.getText().toString();
		if(TextUtils.isEmpty(key)){
			Toast.makeText(mActivity, "请输入关键字.", Toast.LENGTH_SHORT).show();
		} else {
			setVisibility(View.GONE);
			
			if(keys == null) keys = new ArrayList<String>();
			// A keyword already in the history is neither moved nor saved again; a new one goes to
			// index 0 and the rows are rebuilt at once.
			if(!keys.contains(key)){
				keys.add(0, key);
				SharedpreferncesUtil.putKeys(mActivity, keys);
				refreshKeys();
			}
			// The listener is called after the history is saved; clearing the box afterwards also
			// hides the search button through the TextWatcher.
			mListener.onSearch(key);
			sh_edit.setText("");
		}
	}

	/**
	 * onKey receives every clicked view id, onSearch(String) a non-empty keyword, and onScope a
	 * scope code string.
	 */
	public interface OnMyKeyListener{
		public void onKey(int id);
		public void onSearch(String key);
		public void onScope(String scopemCode);
		public void onSearch(String key, String scopeCode);
	}
}
