/*
 * Provides a search popup with a keyword field and a multi-select category list. Each click first
 * reports the view id to the OnMyKeyListener. The search button then reports the keyword and the
 * selected category ids joined with ':'. A pseudo category with an empty TypeId stands for all
 * categories, and selecting it is exclusive with real ids. The adapter draws rows from
 * goodsCategorys and marks them against selectedTypeIds.
 */
package com.mironor.ideliver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mironor.ideliver.bean.GoodsCategory;
import com.mironor.ideliver.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class GoodsSearchPopView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

	private EditText mEditText;
	private SearchPopView.OnMyKeyListener mListener;
	private ListView mListView;
	private MyAdapter mAdapter;
	private List<GoodsCategory> goodsCategorys;
	/**
	 * Selected TypeIds, where "" means all categories; onItemClick never keeps "" together with a
	 * real id.
	 */
	private List<String> selectedTypeIds;
	/**
	 * Set when the edit field is tapped; toggleSoftInput would show a hidden keyboard, so
	 * hiddenInput only toggles after this flag was set.
	 */
	private boolean inputShow = false;

	public GoodsSearchPopView(Context context) {
		super(context);
		init();
	}

	public GoodsSearchPopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GoodsSearchPopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.goods_search_pop, this);

		findViewById(R.id.hbg).setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);
		mEditText = (EditText) findViewById(R.id.goods_edit);
		mEditText.setOnClickListener(this);
		
		mListView = (ListView) findViewById(R.id.goods_category_list);
		mListView.setOnItemClickListener(this);
		
		goodsCategorys = new ArrayList<GoodsCategory>();
		selectedTypeIds = new ArrayList<String>();
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
	}

	public void setOnMyKeyListener(SearchPopView.OnMyKeyListener l) {
		mListener = l;
	}

	public void hideSoftInput() {

		UIUtils.hideSoftInput(getContext(), mEditText);
	}

	@Override
	public void onClick(View v) {
		// Runs before the switch for every click, including the background and the edit field.
		if (mListener != null)
			mListener.onKey(v.getId());
		switch (v.getId()) {
		case R.id.goods_edit:
			inputShow = true;
			break;

		case R.id.search:
			String key = mEditText.getText().toString();
			if (mListener != null) {
				// Ids are joined with a trailing ':' that is then cut off: ["3", "7"] gives "3:7:"
				// and then "3:7", while [""] gives ":" and then "", the same as no selection.
				if (selectedTypeIds.size() > 0) {
					StringBuilder sb = new StringBuilder();
					for (String scope : selectedTypeIds) {
						sb.append(scope + ":");
					}
					String skey = sb.substring(0, sb.length() - 1);

					mListener.onSearch(key, skey);
				} else {

					mListener.onSearch(key, "");
				}
			}
			
			break;

		default:
			break;
		}
	}

	public void clearEdit() {

		mEditText.setText("");
	}

	/**
	 * The all-categories item is inserted into the caller's list itself, so that list gains it as
	 * well; current selections are kept across reloads.
	 */
	public void refData(List<GoodsCategory> data) {
		goodsCategorys.clear();
		GoodsCategory all = new GoodsCategory();
		all.TypeId = "";
		all.TypeName = "全部分类";
		data.add(0, all);
		goodsCategorys.addAll(data);
		mAdapter.notifyDataSetChanged();
		
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return goodsCategorys.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsCategorys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows are reused, so text and checkmark are set again below on every call to
			// avoid showing a previous row's state.
			if (convertView == null) {

				convertView = inflate(getContext(), R.layout.goods_search_list_item, null);
			}

			GoodsCategory gc = goodsCategorys.get(position);
			TextView tv = (TextView) convertView.findViewById(R.id.tv_goods_cate);
			// A null Num shows the name only; otherwise the count follows it, as in "Drinks (5)".
			if (gc.Num == null) {

				tv.setText(gc.TypeName);
			} else {
				tv.setText(gc.TypeName + " (" + gc.Num + ")");
			}
			ImageView checkmark = (ImageView) convertView.findViewById(R.id.checkmark);
			if (selectedTypeIds.contains(gc.TypeId)) {

				checkmark.setImageResource(R.raw.checkmark_t);
			} else {
				checkmark.setImageResource(R.raw.checkmark);
			}
			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Example: with ["3"] selected, tapping all gives [""]; tapping 7 then drops "" and gives
		// ["7"]; tapping 7 again removes it, leaving [].
		GoodsCategory gc = goodsCategorys.get(position);

		if ("".equals(gc.TypeId)) {
			selectedTypeIds.clear();// 点了全部分类
			selectedTypeIds.add(gc.TypeId);
		} else {
			if (selectedTypeIds.contains("")) {

				selectedTypeIds.remove("");
			}

			if (selectedTypeIds.contains(gc.TypeId)) {

				selectedTypeIds.remove(gc.TypeId);
			} else {

				selectedTypeIds.add(gc.TypeId);
			}
		}

		mAdapter.notifyDataSetChanged();

	}

	/**
	 * 隐藏输入法
	 */
	public void hiddenInput() {
		// 隐藏
		if (inputShow) {
			// The flag is cleared first so a repeated call does not toggle the keyboard back on;
			// HIDE_NOT_ALWAYS is passed as the hide flag.
			inputShow = false;
			InputMethodManager inputMgr = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

}
