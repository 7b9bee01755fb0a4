/*
 * Panel over the menu that shows either a goods item's purchase options or its details, and
 * toggles visibility between the two sub-views. showPropView deep-copies the goods, restores the
 * marks of any cart entry being adjusted, and builds a ChosenGoods with the starting price. It
 * then fills the spec list with title rows followed by spec options, option groups and add-ons.
 * confirm validates the choice through mPropPanelModel, adds a new entry or replaces the adjusted
 * one through mShoppingCarModel, and posts event-bus events. showDetailsView fills the details
 * list from the goods' detail strings.
 */
package com.mellenor.ui.fragment;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.ChosenGoods;
import com.mellenor.bean.Detail;
import com.mellenor.bean.Goods;
import com.mellenor.bean.Option;
import com.mellenor.bean.OptionGroup;
import com.mellenor.bean.SubGoods;
import com.mellenor.bean.Title;
import com.mellenor.ui.adapter.PropertyAdapter;
import com.mellenor.ui.component.ListViewInScrollView;
import com.mellenor.ui.view.SuperLayout;
import com.mellenor.utils.CloneUtils;
import com.mellenor.utils.ParseUtils;
import com.mellenor.utils.eventbus.EventRefPrice;
import com.mellenor.utils.eventbus.EventRestShoppingCarData;
import com.mellenor.utils.eventbus.EventShoppingCarChange;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 商品属性面板，盖在菜单上。两种内容：
 * 选购(规格、选项、加料，确定后放进购物车或改掉购物车里原来的那一项)和商品详情。
 * 选购时用商品的副本，取消后菜单和购物车里的数据都不变。
 */
@EViewGroup(R.layout.include_property)
public class PropertyLayout extends SuperLayout {

	/**
	 * Filled by AndroidAnnotations from the matching layout ids. They are usable from initView
	 * onward, not in the constructor.
	 */
	@ViewById RelativeLayout property_spec_view;
	@ViewById TextView property_spec_name;
	@ViewById ListView property_spec_lv;
	@ViewById TextView property_spec_price;
	@ViewById RelativeLayout property_spec_cancel;
	@ViewById RelativeLayout property_spec_ok;

	@ViewById RelativeLayout property_details_view;
	@ViewById TextView property_details_name;
	@ViewById TextView property_details_price;
	@ViewById ListViewInScrollView property_details_lv;
	@ViewById RelativeLayout property_details_close;

	/**
	 * Must be set before confirm runs, because confirm calls it without a null check.
	 */
	private ShopInfoMenuLayout.LayoutControl mLayoutControl;

	/** 两个适配器各自持有这两个列表，只能清空和追加 */
	private List<Object> specData = new ArrayList<Object>();
	private List<Object> detailsData = new ArrayList<Object>();
	private PropertyAdapter specAdapter;
	private PropertyAdapter detailsAdapter;

	/** 面板里正在选的商品副本 */
	private Goods goods;
	/** 面板里正在选的条目，价格、ids、名称随选择变化 */
	private ChosenGoods optionGoods;
	/** 从购物车或菜单里调整的原条目；新选时为 null */
	private ChosenGoods adjustChosen;

	public PropertyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@AfterViews
	void initView() {
		// Each adapter gets its own list and the price TextView of its own sub-view.
		specAdapter = new PropertyAdapter(getContext(), specData, property_spec_price);
		property_spec_lv.setAdapter(specAdapter);
		detailsAdapter = new PropertyAdapter(getContext(), detailsData, property_details_price);
		property_details_lv.setAdapter(detailsAdapter);
		property_spec_cancel.setOnClickListener(this);
		property_spec_ok.setOnClickListener(this);
		property_details_close.setOnClickListener(this);
	}

	public void setLayoutControl(ShopInfoMenuLayout.LayoutControl layoutControl) {
		this.mLayoutControl = layoutControl;
	}

	/**
	 * 打开选购面板。adjustChosen 为 null 时新选 goods；否则调整 adjustChosen，面板先显示它已选的规格、选项和加料。
	 */
	public void showPropView(Goods goods, ChosenGoods adjustChosen) {
		// If copying throws, the exception is printed and copy stays the passed goods object.
		Goods copy = goods;
		try {
			copy = CloneUtils.copy(goods);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		this.goods = copy;
		this.adjustChosen = adjustChosen;
		// Must run before chosenPrice and before the list is built, because both read the checked
		// flags and counts it restores.
		prepareOptions(copy, adjustChosen);

		optionGoods = new ChosenGoods(copy);
		optionGoods.setPrice(chosenPrice(copy));
		if (adjustChosen != null) {
			// Carrying over the old ids and names lets confirm see an unchanged choice as equal to
			// the original entry.
			optionGoods.setIds(adjustChosen.getIds());
			optionGoods.setNames(adjustChosen.getNames());
		}
		// The model receives its sources before changeOpt below is called on it.
		mPropPanelModel.setSource(optionGoods, copy.getSpecGroup(), copy.getOptGList(), copy.getSubGList());
		// 只有一个规格时直接选中它(价格、ids 一起算上)
		OptionGroup spec = copy.getSpecGroup();
		if (spec != null && spec.getOptList().size() == 1 && !spec.getOptList().get(0).isChecked()) {
			mPropPanelModel.changeOpt(spec.getOptList().get(0));
		}

		// Row order is: spec title and options, then each non-empty option group's title and
		// options, then the add-on title and add-ons. Two specs, one group of three and two
		// add-ons give 1+2+1+3+1+2 = 10 rows. The spec title falls back to a default when the
		// group name is empty.
		specData.clear();
		if (spec != null && spec.getOptList().size() > 0) {
			specData.add(title(TextUtils.isEmpty(spec.getOptGName()) ? "规格" : spec.getOptGName()));
			specData.addAll(spec.getOptList());
		}
		if (copy.getOptGList() != null) {
			for (OptionGroup group : copy.getOptGList()) {
				if (group.getOptList().size() > 0) {
					specData.add(title(group.getOptGName()));
					specData.addAll(group.getOptList());
				}
			}
		}
		if (copy.getSubGList() != null && copy.getSubGList().size() > 0) {
			specData.add(title("加料"));
			specData.addAll(copy.getSubGList());
		}
		specAdapter.setGoods(copy);
		specAdapter.notifyDataSetChanged();
		// Each opening starts scrolled to the top.
		property_spec_lv.setSelection(0);

		property_spec_name.setText(copy.getgName());
		// The price comes from mPropPanelModel after any single-spec auto-selection above.
		property_spec_price.setText(priceText(mPropPanelModel.getPrice(), copy.getUnit()));
		property_details_view.setVisibility(View.GONE);
		property_spec_view.setVisibility(View.VISIBLE);
	}

	/**
	 * 给选项设上所属的组和规格标记(这两项不随数据下发)，规格显示加上规格价后的单价。
	 * 调整时按原条目的选项 id 和加料 id 恢复选中状态。
	 */
	private void prepareOptions(Goods copy, ChosenGoods adjust) {
		OptionGroup spec = copy.getSpecGroup();
		if (spec != null) {
			for (Option opt : spec.getOptList()) {
				opt.setParent(spec);
				opt.setSpec(true);
				// The displayed spec price is the base price plus the option's own price: a goods
				// price of 12 and an option price of 3 give 15.
				opt.setSpecPrice(copy.getPrice() + opt.getPrice());
				if (adjust != null) {
					// Checked flags are reset only when adjusting. A new choice keeps whatever
					// flags the copied goods already had.
					opt.setChecked(isChosen(adjust, opt));
				}
			}
		}
		if (copy.getOptGList() != null) {
			for (OptionGroup group : copy.getOptGList()) {
				for (Option opt : group.getOptList()) {
					opt.setParent(group);
					if (adjust != null) {
						opt.setChecked(isChosen(adjust, opt));
					}
				}
			}
		}
		if (adjust != null && copy.getSubGList() != null) {
			for (SubGoods sg : copy.getSubGList()) {
				// Reset to 0 first so that only add-ons listed in the adjusted entry keep a count.
				// If an id appears twice, the last match wins.
				sg.setChosenNum(0);
				for (SubGoods chosen : adjust.getChosenSGList()) {
					if (TextUtils.equals(chosen.getgId(), sg.getgId())) {
						sg.setChosenNum(chosen.getChosenNum());
					}
				}
			}
		}
	}

	/**
	 * Matches by option id. TextUtils.equals treats two null ids as equal.
	 */
	private boolean isChosen(ChosenGoods adjust, Option opt) {
		for (Option chosen : adjust.getChosenOptList()) {
			if (TextUtils.equals(chosen.getOptId(), opt.getOptId())) {
				return true;
			}
		}
		return false;
	}

	/** 单价：商品价加上已选规格、选项和加料的价格 */
	private float chosenPrice(Goods copy) {
		// Example: base 10, checked spec option +2, checked option +1, add-on 3 × 2 chosen gives
		// 10 + 2 + 1 + 6 = 19. The option's own price is added here, not specPrice, so the base
		// price is counted only once.
		float price = copy.getPrice();
		List<OptionGroup> groups = new ArrayList<OptionGroup>();
		if (copy.getSpecGroup() != null) {
			groups.add(copy.getSpecGroup());
		}
		if (copy.getOptGList() != null) {
			groups.addAll(copy.getOptGList());
		}
		for (OptionGroup group : groups) {
			for (Option opt : group.getOptList()) {
				if (opt.isChecked()) {
					price += opt.getPrice();
				}
			}
		}
		if (copy.getSubGList() != null) {
			for (SubGoods sg : copy.getSubGList()) {
				price += sg.getPrice() * sg.getChosenNum();
			}
		}
		return price;
	}

	/** 打开商品详情 */
	public void showDetailsView(Goods goods) {
		// Each detail string is wrapped in a Detail row; a null detail list leaves the list empty.
		detailsData.clear();
		if (goods.getDetailList() != null) {
			for (String text : goods.getDetailList()) {
				Detail detail = new Detail();
				detail.setDetail(text);
				detailsData.add(detail);
			}
		}
		detailsAdapter.setGoods(goods);
		detailsAdapter.notifyDataSetChanged();
		property_details_name.setText(goods.getgName());
		// Details show only the base price, without options.
		property_details_price.setText(priceText(goods.getPrice(), goods.getUnit()));
		property_spec_view.setVisibility(View.GONE);
		property_details_view.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the whole panel. showPropView and showDetailsView toggle only the inner sub-views and
	 * never set this view visible.
	 */
	public void hide() {
		setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.property_spec_cancel:
		case R.id.property_details_close:
			// Cancel and close change nothing else, because the choices were made on the copy.
			hide();
			break;
		case R.id.property_spec_ok:
			confirm();
			break;
		default:
			break;
		}
	}

	/**
	 * 规格和必选项选够后，新选的放进购物车；调整的改掉原条目(选择没变时不动)。
	 */
	private void confirm() {
		// Checks run in order: spec first, then required options, and only then is data written
		// into optionGoods.
		if (!isSpecChosen()) {
			showToast("请选择规格");
			return;
		}
		if (!mPropPanelModel.checkOption()) {
			showToast("请选择必选项");
			return;
		}
		mPropPanelModel.fillData(optionGoods);
		// 什么都没选时和新建的条目一样以商品 id 作 ids，同样的选择总是同一个条目
		if (TextUtils.isEmpty(optionGoods.getIds())) {
			optionGoods.setIds(optionGoods.getgId());
		}
		// restName runs before both the add path and the adjust path.
		mShoppingCarModel.restName(optionGoods);
		// New choice: add it. Adjusted with different ids: replace the old entry. Same ids: the
		// cart is left as is, but the events below are still posted.
		if (adjustChosen == null) {
			mShoppingCarModel.addGoods(optionGoods);
		} else if (!TextUtils.equals(adjustChosen.getIds(), optionGoods.getIds())) {
			mShoppingCarModel.adjustOptionGoods(adjustChosen, optionGoods);
		}
		hide();
		EventBus.getDefault().post(new EventShoppingCarChange());
		EventBus.getDefault().post(new EventRefPrice());
		if (adjustChosen != null) {
			// Only an adjustment posts the extra cart-data event.
			EventBus.getDefault().post(new EventRestShoppingCarData());
		}
		mLayoutControl.checkGiftList();
	}

	/**
	 * Reads this.goods, the copy. No spec group or an empty spec list counts as chosen; otherwise
	 * at least one spec option must be checked.
	 */
	private boolean isSpecChosen() {
		OptionGroup spec = goods.getSpecGroup();
		if (spec == null || spec.getOptList().isEmpty()) {
			return true;
		}
		for (Option opt : spec.getOptList()) {
			if (opt.isChecked()) {
				return true;
			}
		}
		return false;
	}

	private Title title(String text) {
		Title title = new Title();
		title.setTitle(text);
		return title;
	}

	/**
	 * Builds the currency sign and a "/unit" suffix in small text, with the unit in grey, around
	 * the formatted price.
	 */
	private CharSequence priceText(float price, String unit) {
		return Html.fromHtml("<small>￥</small>" + ParseUtils.formatPrice(price)
				+ "<small><font color='#5b5b5b'>/" + unit + "</font></small>");
	}

	/** 面板盖住菜单，触摸不再传给下面的列表 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
