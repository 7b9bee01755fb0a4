/*
 * Shows a product's property panel as one list that mixes four kinds of rows: titles, details,
 * options and sub-goods. The kind of each row comes from the runtime class of its entry in
 * objList. getView inflates one layout per kind, caches a holder on it and rebinds the holder for
 * each row. Clickable views carry their holder as a tag, so onClick can reach the bound Option or
 * SubGoods and pass it to the shared PropPanelModel. After each change it rewrites the caller's
 * price TextView from the model's price and the goods unit, so setGoods must be called before any
 * click.
 */
package com.mellenor.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.Detail;
import com.mellenor.bean.Goods;
import com.mellenor.bean.Option;
import com.mellenor.bean.SubGoods;
import com.mellenor.bean.Title;
import com.mellenor.model.PropPanelModel;
import com.mellenor.model.PropPanelModel_;
import com.mellenor.ui.component.fastscroll.IViewHolder;
import com.mellenor.utils.ParseUtils;

import java.util.ArrayList;
import java.util.List;

public class PropertyAdapter extends BaseAdapter implements View.OnClickListener{
	private static final String TAG = "PropertyAdapter";
	private static final int TYPE_TITLE = 0;
	private static final int TYPE_DETAIL = 1;
	private static final int TYPE_OPTION = 2;
	private static final int TYPE_SUBGOODS = 3;
	/**
	 * One more than the highest type id, so ids 0 to 3 all fall inside the count reported to the
	 * list's view recycler.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_SUBGOODS + 1;

	/**规格列表*/
	public List<Object> objList = new ArrayList<Object>();
	public Context context;
	/**
	 * Label owned by the caller; this adapter overwrites its text after every option or sub-goods
	 * click.
	 */
	private TextView price;

	/**
	 * Holds the selection and price state; the adapter changes it only through changeOpt,
	 * addSubGoods and minusSubGoods, and reads it through getPrice.
	 */
	private PropPanelModel mPropPanelController;
	/**
	 * Four backgrounds decoded once in the constructor and shared by every option row; whether an
	 * option is checked decides which pair is used.
	 */
	private Drawable rediobox1;
	private Drawable rediobox2;
	private Drawable checkbox1;
	private Drawable checkbox2;
	/**
	 * Assigned by setGoods; only its unit is read, when the price text is built.
	 */
	private Goods goods;

	public PropertyAdapter(Context context, List<Object> objList, TextView price){
		this.context = context;
		this.objList = objList;
		this.price = price;
		mPropPanelController = PropPanelModel_.getInstance_(context);
		
		// Decoding the raw resources once per adapter avoids decoding a bitmap for each bound row.
		Resources res = context.getResources();
		Bitmap temp1 =BitmapFactory.decodeResource(res, R.raw.rediobox1);
		rediobox1= new BitmapDrawable(res, temp1);
		Bitmap temp2 =BitmapFactory.decodeResource(res, R.raw.rediobox2);
		rediobox2= new BitmapDrawable(res, temp2);
		Bitmap temp3 =BitmapFactory.decodeResource(res, R.raw.checkbox1);
		checkbox1= new BitmapDrawable(res, temp3);
		Bitmap temp4 =BitmapFactory.decodeResource(res, R.raw.checkbox2);
		checkbox2= new BitmapDrawable(res, temp4);
	}
	
	public void setGoods(Goods goods){this.goods = goods;}
	
	@Override
	public int getCount(){
		return objList.size();
	}

	@Override
	public Object getItem(int position){
		Log.i(TAG, "getItem() position=" + position);
		return objList.get(position);
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Maps an entry's class to a type id; for example, an Option gives 2, which selects
		// item_property_option in getView. An entry of any other class gives -1.
		Object obj = objList.get(position);
    	int type = -1;
		if (obj instanceof Title) {
			type = TYPE_TITLE;
		}else if (obj instanceof Detail) {
			type = TYPE_DETAIL;
		}else if (obj instanceof Option) {
			type = TYPE_OPTION;
		}else if (obj instanceof SubGoods) {
			type = TYPE_SUBGOODS;
		}
		return type;
	}
	
	/**
	 * Counts getView calls since the last notifyDataSetChanged; it is used only in the log line.
	 */
	int count = 0;
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		Log.i(TAG, "position="+position+"  count="+count);count++;
		int type = getItemViewType(position);
		// A new view is inflated for the row's type, and only that type's holder fields are
		// filled; the remaining fields stay null.
		if (convertView == null) {
			Log.i("convertView", "convertView == null");
			// The holder is stored in the adapter field viewHolder, which the binding code below
			// reads.
			viewHolder = new ChildViewHolder();
			switch (type) {
			case TYPE_TITLE: // 标题
				convertView = View.inflate(context, R.layout.item_property_group_title, null);
				viewHolder.property_view = (RelativeLayout) convertView.findViewById(R.id.item_property_view);
				viewHolder.property_name = (TextView) convertView.findViewById(R.id.item_property_name);
				break;
			case TYPE_DETAIL: // 细节
				convertView = View.inflate(context, R.layout.item_property_details, null);
				viewHolder.details_view = (RelativeLayout) convertView.findViewById(R.id.item_details_view);
				viewHolder.details_name = (TextView) convertView.findViewById(R.id.item_details_name);
				break;
			case TYPE_OPTION: // 选项
				convertView = View.inflate(context, R.layout.item_property_option, null);
				viewHolder.option_view = (RelativeLayout) convertView.findViewById(R.id.item_option_view);
				viewHolder.option_name = (TextView) convertView.findViewById(R.id.item_option_name);
				viewHolder.option_price = (TextView) convertView.findViewById(R.id.item_option_price);
				viewHolder.option_cb = (CheckBox) convertView.findViewById(R.id.item_option_cb);
				viewHolder.option_wy = (CheckBox) convertView.findViewById(R.id.item_option_wy);
				break;
			case TYPE_SUBGOODS: // 加料
				convertView = View.inflate(context, R.layout.item_property_subgoods, null);
				viewHolder.subgoods_view = (RelativeLayout) convertView.findViewById(R.id.item_subgoods_view);
				viewHolder.subgoods_name = (TextView) convertView.findViewById(R.id.item_subgoods_name);
				viewHolder.subgoods_price = (TextView) convertView.findViewById(R.id.item_subgoods_price);
				viewHolder.subgoods_add = (ImageView) convertView.findViewById(R.id.item_subgoods_add);
				viewHolder.subgoods_num = (TextView) convertView.findViewById(R.id.item_subgoods_num);
				viewHolder.subgoods_minus = (ImageView) convertView.findViewById(R.id.item_subgoods_minus);
				break;
			}
			// Keeping the holder as the view's tag lets a recycled view skip the findViewById
			// calls.
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ChildViewHolder) convertView.getTag();
		}
		// Binding branches on the entry class again, which matches the layout chosen above from
		// getItemViewType.
		Object obj = objList.get(position);
		if (obj instanceof Title) {
			viewHolder.property_view.setVisibility(View.VISIBLE);
			Title title = (Title)obj;
			viewHolder.property_name.setText(""+title.getTitle());
			
		}else if (obj instanceof Detail) {
			viewHolder.details_view.setVisibility(View.VISIBLE);
			Detail detail = (Detail)obj;
			viewHolder.details_name.setText(""+detail.getDetail());
			
		}else if (obj instanceof Option) {
			viewHolder.option_view.setVisibility(View.VISIBLE);
			Option option = (Option)obj;
			// Tags and listeners are set again on every bind because a recycled row may have shown
			// a different option.
			viewHolder.opt = option;
			viewHolder.option_view.setTag(viewHolder);
			viewHolder.option_wy.setTag(viewHolder);
			viewHolder.option_cb.setTag(viewHolder);
			viewHolder.option_view.setOnClickListener(this);
			viewHolder.option_cb.setOnClickListener(this);
			viewHolder.option_wy.setOnClickListener(this);
			viewHolder.option_name.setText(""+option.getOptName());
			// A spec option shows its full price. Other options show a surcharge only when their
			// price is above zero; a price of 0 clears the text instead of showing +￥0.
			if (option.isSpec()) {
				CharSequence s = Html.fromHtml("<small>￥</small>"+ParseUtils.String2Money(option.getSpecPrice()));
				viewHolder.option_price.setText(s);
			}else {
				if (option.getPrice()>0) {
					CharSequence s = Html.fromHtml("+<small>￥</small>"+ParseUtils.String2Money(option.getPrice()));
					viewHolder.option_price.setText(s);
				}else {
					viewHolder.option_price.setText("");
				}
			}
			// Spec options, and options whose parent has getSelectNum() equal to 1, use option_cb.
			// All others use option_wy.
			if (option.isSpec() || option.getParent().getSelectNum()==1) {
				viewHolder.option_cb.setVisibility(View.VISIBLE);
				viewHolder.option_wy.setVisibility(View.GONE);
			}else {
				viewHolder.option_cb.setVisibility(View.GONE);
				viewHolder.option_wy.setVisibility(View.VISIBLE);
			}
			/** 如果该规格只有一个选项，默认选中 */
			if (option.isSpec() && option.getParent().getOptList().size()==1) {
				// The flag is set on the option directly during binding, without calling changeOpt
				// on the model.
				option.setChecked(true);
				viewHolder.option_cb.setVisibility(View.VISIBLE);
				viewHolder.option_wy.setVisibility(View.GONE);
			}
			
			// Checked options get checkbox2 and rediobox1 as backgrounds; unchecked options get
			// checkbox1 and rediobox2.
			if (option.isChecked()) {
				viewHolder.option_wy.setBackgroundDrawable(checkbox2);
				viewHolder.option_cb.setBackgroundDrawable(rediobox1);
			}else {
				viewHolder.option_wy.setBackgroundDrawable(checkbox1);
				viewHolder.option_cb.setBackgroundDrawable(rediobox2);
			}
		}else if (obj instanceof SubGoods) {
			viewHolder.subgoods_view.setVisibility(View.VISIBLE);
			SubGoods subGoods = (SubGoods)obj;
			viewHolder.subGoods = subGoods;
			viewHolder.subgoods_add.setTag(viewHolder);
			viewHolder.subgoods_minus.setTag(viewHolder);
			viewHolder.subgoods_name.setText(""+subGoods.getgName());
			viewHolder.subgoods_price.setText(Html.fromHtml("<small>￥</small>"
					+ParseUtils.String2Money(subGoods.getPrice())));
			// Shows or hides the count and minus button from the sub-goods' chosen count.
			refSubGoodsNum(viewHolder);
			viewHolder.subgoods_add.setOnClickListener(this);
			viewHolder.subgoods_minus.setOnClickListener(this);
		}
		return convertView;
	}
	
	/**
	 * The count text is set in both branches, but a chosen count of 0 or below hides it together
	 * with the minus button; a count of 2 shows both, with the text "2".
	 */
	private void refSubGoodsNum(ChildViewHolder viewHolder) {
		if (viewHolder.subGoods.getChosenNum()<=0) {
			viewHolder.subgoods_num.setVisibility(View.GONE);
			viewHolder.subgoods_minus.setVisibility(View.GONE);
		}else {
			viewHolder.subgoods_num.setVisibility(View.VISIBLE);
			viewHolder.subgoods_minus.setVisibility(View.VISIBLE);
		}
		viewHolder.subgoods_num.setText(""+viewHolder.subGoods.getChosenNum());
	}

	/**
	 * getView writes this field for each bound row; onClick uses its own local holder, taken from
	 * the clicked view's tag.
	 */
	ChildViewHolder viewHolder;
	
	@Override
	public void onClick(View v) {
		// getView tagged every clickable view with its row's holder, so this reaches the Option or
		// SubGoods bound to that row.
		ChildViewHolder viewHolder = (ChildViewHolder) v.getTag();
		switch (v.getId()) {
		case R.id.item_option_view:
		case R.id.item_option_cb:
		case R.id.item_option_wy:
			Option opt = viewHolder.opt;
			// An option that is already checked and is either a spec or in a required group
			// ignores the click, so clicking it again never reaches changeOpt.
			if ((opt.isSpec() || opt.getParent().isRequired()) 
					&& opt.isChecked()) {
				return;
			}
			mPropPanelController.changeOpt(opt);
			// Rebinding every row redraws the checked backgrounds of all options, not only the
			// clicked one.
			notifyDataSetChanged();
			
			// Builds the label from the model's formatted price with a small ￥ prefix, followed by
			// a grey "/unit" taken from goods.
			price.setText(Html.fromHtml("<small>￥</small>"
					+ParseUtils.formatPrice(mPropPanelController.getPrice())
					+"<small><font color='#5b5b5b'>/"+goods.getUnit()+"</font></small>"));
			break;

		case R.id.item_subgoods_add:
			// Sub-goods clicks refresh only their own row through refSubGoodsNum instead of
			// notifying the whole list.
			mPropPanelController.addSubGoods(viewHolder.subGoods);
			price.setText(Html.fromHtml("<small>￥</small>"
					+ParseUtils.formatPrice(mPropPanelController.getPrice())
					+"<small><font color='#5b5b5b'>/"+goods.getUnit()+"</font></small>"));
			refSubGoodsNum(viewHolder);
			break;
		case R.id.item_subgoods_minus:
			mPropPanelController.minusSubGoods(viewHolder.subGoods);
			price.setText(Html.fromHtml("<small>￥</small>"
					+ParseUtils.formatPrice(mPropPanelController.getPrice())
					+"<small><font color='#5b5b5b'>/"+goods.getUnit()+"</font></small>"));
			refSubGoodsNum(viewHolder);
			break;
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Resets the getView counter, so each refresh is logged from zero.
		count=0;
		Log.i("notifyDataSetChanged", "notifyDataSetChanged");
		super.notifyDataSetChanged();
	}
	
	/**
	 * One holder type serves all four row kinds; only the fields of the inflated kind are set, and
	 * opt or subGoods holds the entry most recently bound.
	 */
	class ChildViewHolder implements IViewHolder{
		RelativeLayout property_view;
		TextView property_name;
		RelativeLayout details_view;
		TextView details_name;
		RelativeLayout option_view;
		TextView option_name;
		TextView option_price;
		CheckBox option_wy;
		CheckBox option_cb;
		Option opt;
		RelativeLayout subgoods_view;
		TextView subgoods_name;
		TextView subgoods_price;
		TextView subgoods_num;
		ImageView subgoods_add;
		ImageView subgoods_minus;
		SubGoods subGoods;

		@Override
		public void load() {
		}
	}
}
