/*
 * A bar with two anchors: the first opens a popup of shop scopes, the second a popup of sort
 * types, and picking an entry reports its code through SortListener and shows its name on the
 * anchor. Each popup is created once and reused. Its rows are rebuilt from shopScopes or sortType
 * every time it opens, leaving out the current choice held in scopeTemp or sortTemp. Clicking an
 * anchor highlights it, and dismissing either popup restores both anchors through def. Rows of
 * both popups share the sort_item id and are told apart by the type of their tag.
 */
package com.mironor.ideliver.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mironor.ideliver.bean.ShopScope;
import com.mironor.ideliver.bean.SortType;
import com.mironor.ideliver.util.ShopScopeUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class SortBar extends RelativeLayout implements OnClickListener{
	/**
	 * Shared constants; selectSortType adds and removes type4 by this same object, and the popup
	 * leaves out the current type by list removal.
	 */
	public static final SortType type1 = new SortType("距离最近", "1");
	public static final SortType type2 = new SortType("粉丝最多", "2");
	public static final SortType type3 = new SortType("起送价最低", "3");
	public static final SortType type4 = new SortType("搜索最相关", "4");
	public SortBar(Context context) {
		super(context);
		init();
	}
	public SortBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public SortBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private TextView anchor1, anchor2;
	private PopupWindow sortTypePop;
	private PopupWindow shopScopePop;
	/**
	 * initshopScope replaces this with the list held in ShopScopeUtils.shopScopes, so the
	 * placeholder added in showshopScopePop also lands in that shared list.
	 */
	private List<ShopScope> shopScopes = new ArrayList<ShopScope>();
	private List<SortType> sortType = new ArrayList<SortType>();
	/**
	 * sortTemp and scopeTemp hold the current choices; each popup lists everything except them.
	 */
	private SortType sortTemp;
	private ShopScope scopeTemp;
	private View shopScopePopView;
	private View sortTypePopView;
	private SortListener mListener;
	
	private void init(){
		View.inflate(getContext(), R.layout.sort_bar, this);
		anchor1 = (TextView) findViewById(R.id.anchor_1);
		anchor1.setOnClickListener(this);
		anchor2 = (TextView) findViewById(R.id.anchor_2);
		anchor2.setOnClickListener(this);
		
		// Both run after the anchors are found, since initSortType writes the default label into
		// anchor2.
		initshopScope();
		initSortType();
	}
	
	private void initSortType(){
		sortType.add(type1);
		sortType.add(type2);
		sortType.add(type3);
		sortType.add(type4);
		// type4 starts selected, so the first sort popup lists type1 to type3.
		sortTemp = type4;
		anchor2.setText(sortTemp.name);
	}
	
	private void initshopScope(){
		shopScopes = ShopScopeUtils.shopScopes;
	}
	
	/**
	 * Returns both anchors to the normal background; the padding is set again after each
	 * background change so the text keeps the same offset.
	 */
	private void def(){
		int left = (int) getContext().getResources().getDimension(R.dimen.dp30);
		int top = (int) getContext().getResources().getDimension(R.dimen.dp18);
		anchor1.setBackgroundResource(R.raw.sort_anchor);
		anchor1.setPadding(left, top, 0, 0);
		anchor2.setBackgroundResource(R.raw.sort_anchor);
		anchor2.setPadding(left, top, 0, 0);
	}
	
	@Override
	public void onClick(View v) {
		int left = (int) getContext().getResources().getDimension(R.dimen.dp30);
		int top = (int) getContext().getResources().getDimension(R.dimen.dp18);
		switch (v.getId()) {
		case R.id.anchor_1:
			// def first clears any earlier highlight, so only the clicked anchor shows
			// sort_anchor_hover.
			def();
			anchor1.setBackgroundResource(R.raw.sort_anchor_hover);
			anchor1.setPadding(left, top, 0, 0);
			showshopScopePop();
			break;
		case R.id.anchor_2:
			def();
			anchor2.setBackgroundResource(R.raw.sort_anchor_hover);
			anchor2.setPadding(left, top, 0, 0);
			showSortTypePop();
			break;
		// Without a listener, a row click changes nothing and does not even dismiss the popup.
		case R.id.sort_item:
			Object tag = v.getTag();
			if(tag instanceof SortType){
				SortType type = (SortType) tag;
				if(mListener != null){
					mListener.sort(type.typeCode);
					sortTypePop.dismiss();
					// With both flags false only the label and sortTemp change; the list of types
					// stays as it is.
					selectSortType(type, false, false);
				}
			} else if(tag instanceof ShopScope){
				ShopScope s = (ShopScope) tag;
				if(mListener != null){
					mListener.scope(s.ScopeCode);
					anchor1.setText(s.ScopeName);
					shopScopePop.dismiss();
					scopeTemp = s;
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * removeType4 wins when both flags are true, and a restored type4 is appended at the end. The
	 * sort popup shows the change the next time it opens.
	 */
	public void selectSortType(SortType type, boolean removeType4, boolean addType4){
		anchor2.setText(type.name);
		sortTemp = type;
		if(removeType4){
			if(sortType.contains(type4))
				sortType.remove(type4);
		} else if(addType4){
			if(!sortType.contains(type4))
				sortType.add(type4);
		}
	}
	
	private void showSortTypePop(){
		// The popup and its dismiss listener are made once; later calls only rebuild the rows and
		// show it again.
		if(sortTypePop == null){
			if(sortTypePopView == null)
				sortTypePopView = View.inflate(getContext(), R.layout.sort_bar_pop, null);
			sortTypePop = new PopupWindow(sortTypePopView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			sortTypePop.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {
					def();
				}
			});
		}
		refreshList();
		sortTypePop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		sortTypePop.setFocusable(true);
		int i = (int) getContext().getResources().getDimension(R.dimen.dp67);
		int h = (int) getContext().getResources().getDimension(R.dimen.dp2);
		// Drops down under anchor2, shifted down by the dp2 dimension.
		sortTypePop.showAsDropDown(anchor2, 0, h + 0);
	}
	
	private void refreshList(){
		if(sortTypePopView == null)
			sortTypePopView = View.inflate(getContext(), R.layout.sort_bar_pop, null);
		LinearLayout list = (LinearLayout) sortTypePopView.findViewById(R.id.list);
		list.removeAllViews();
		// list every sort type except the selected one
		List<SortType> tempList = new ArrayList<SortType>();
		// tempList is a copy, so removing the selected type leaves sortType untouched; with type2
		// selected, for example, the rows are type1, type3 and type4.
		tempList.addAll(sortType);
		tempList.remove(sortTemp);
		for (SortType s : tempList) {
			RelativeLayout child = (RelativeLayout) View.inflate(getContext(), R.layout.sort_pop_item, null);
			TextView tv = (TextView) child.findViewById(R.id.text);
			child.setTag(s);
			child.setOnClickListener(this);
			tv.setText(s.name);
			list.addView(child);
		}
	}
	
	private void showshopScopePop(){
		// With no scope list there is no popup at all.
		if(shopScopes == null)
			return;
		if(shopScopePop == null){
			shopScopePopView = View.inflate(getContext(), R.layout.sort_bar_pop, null);
			int h = LayoutParams.WRAP_CONTENT;
			// With more than seven scopes, counted before the placeholder below is added, the
			// height is fixed at the dp680 dimension instead of wrapping the rows.
			if(shopScopes.size() > 7){
				h = (int) getContext().getResources().getDimension(R.dimen.dp680);
			}
			shopScopePop = new PopupWindow(shopScopePopView, LayoutParams.WRAP_CONTENT, h);
			shopScopePop.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {
					def();
				}
			});
			// On the first opening, if no scope has been picked yet, a placeholder scope for all
			// types is created and put at the front of the list, which happens only once.
			if(scopeTemp == null){
				scopeTemp = new ShopScope("", "全部类型", "");
			}
			if(!shopScopes.contains(scopeTemp)){
				shopScopes.add(0, scopeTemp);
			}
		}
		LinearLayout list = (LinearLayout) shopScopePopView.findViewById(R.id.list);
		list.removeAllViews();
		List<ShopScope> tempList = new ArrayList<ShopScope>();
		tempList.addAll(shopScopes);
		tempList.remove(scopeTemp);
		for (ShopScope s : tempList) {
			View child = View.inflate(getContext(), R.layout.sort_pop_item, null);
			TextView tv = (TextView) child.findViewById(R.id.text);
			child.setTag(s);
			child.setOnClickListener(this);
			// A shop count, when present, is appended in parentheses: name A with count 12 shows
			// as A  (12).
			if(!TextUtils.isEmpty(s.ShopCount)){
				tv.setText(s.ScopeName + "  (" + s.ShopCount + ")");
			}else{
				tv.setText(s.ScopeName);
			}
			list.addView(child);
		}
		
		shopScopePop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		shopScopePop.setFocusable(true);
		int h = (int) getContext().getResources().getDimension(R.dimen.dp2);
		shopScopePop.showAsDropDown(anchor1, 0, h);
	}
	
	public void setSortListener(SortListener l){
		mListener = l;
	}
	
	/**
	 * sort receives the picked SortType's code and scope the picked ShopScope's code.
	 */
	public interface SortListener{
		public void sort(String typeCode);
		public void scope(String scopeCode);
	}
}
