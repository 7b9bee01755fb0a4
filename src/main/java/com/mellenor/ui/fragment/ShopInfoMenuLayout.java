/*
 * Runs a shop's goods menu screen: a pull-to-refresh list of goods loaded page by page, a header
 * of support badges, a bottom bar that sums up the cart, and overlay panels for the cart and for
 * goods properties. initView stores the shop item, the shop detail and the first page of goods,
 * then fills the list and picks the bottom-bar state. Later changes arrive as EventBus events,
 * which re-match goods against the cart or recompute the bar through refreshSumMoney. Paging state
 * lives in pageNext, and each load runs as a RefreshDataTask whose id is compared with lastTask so
 * that a stale response is dropped. Error, loading and list views are switched by showViewById,
 * which always posts its work to the UI thread.
 */
package com.mellenor.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;
import com.mellenor.Constant;
import com.mellenor.bean.ChosenGoods;
import com.mellenor.bean.CodeListResult;
import com.mellenor.bean.Gift;
import com.mellenor.bean.Goods;
import com.mellenor.bean.Info;
import com.mellenor.bean.Result;
import com.mellenor.bean.ShopDetail;
import com.mellenor.bean.ShopItem;
import com.mellenor.bean.Support;
import com.mellenor.bean.rpc.ActivitiesReq;
import com.mellenor.bean.rpc.GoodsListReq;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.ui.activity.ConfirmOrderActivity_;
import com.mellenor.ui.activity.ShopInfoActivity;
import com.mellenor.ui.adapter.ShopMenuListAdapter;
import com.mellenor.ui.component.ErrorHintView;
import com.mellenor.ui.component.SuperUI;
import com.mellenor.ui.view.SuperLayout;
import com.mellenor.utils.LogUtil;
import com.mellenor.utils.ParseUtils;
import com.mellenor.utils.Task;
import com.mellenor.utils.Utils;
import com.mellenor.utils.eventbus.EventGiftListChange;
import com.mellenor.utils.eventbus.EventRefPrice;
import com.mellenor.utils.eventbus.EventRestShoppingCarData;
import com.mellenor.utils.eventbus.EventShoppingCarChange;
import com.mellenor.utils.eventbus.EventShowDetails;
import com.mellenor.utils.eventbus.SendOrderData;

import de.greenrobot.event.EventBus;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Registers with the default EventBus in its constructor, and that bus delivers events to the
 * onEvent methods by their parameter type. Touches are consumed here, and scroll callbacks are
 * forwarded to the pull-to-refresh list.
 */
public class ShopInfoMenuLayout extends SuperLayout implements View.OnClickListener, AbsListView.OnScrollListener {
	private static final String TAG = ShopInfoMenuLayout.class.getSimpleName();
	RelativeLayout item_menulist;
	ErrorHintView hintView;
	private PullToRefreshListView item_menulist_lv;
	public ShopMenuListAdapter listAdapter;
	private LinearLayout footerView;// 底下的 布局
	public ShoppingCarLayout layout_menulist_shoppingcar;
	private TextView item_menulist_summoney;
	private TextView item_menulist_shoppingcar_tv;
	private RelativeLayout item_menulist_shoppingcar;
	private TextView item_menulist_submit;
	private FrameLayout item_menulist_bussiness;
	private ShopInfoActivity.FragmentControl mFragmentControl;
	/**
	 * Placeholder and error image for the support badges in the list header, decoded once in
	 * findView.
	 */
	private Drawable tu;
	private View headView;
	/**
	 * List that this layout fills with goods and hands to the adapter in findView, so clearing or
	 * adding to it changes what the list shows after notifyDataSetChanged.
	 */
	private List<Object> adapterData = mGoodsModel.getDataSource();
	public ShopDetail shopDetail;
	private ShopItem item = null;
	/**
	 * Reused for every goods request: sType comes from setSType or clear, while sId, page and key
	 * are set before each load.
	 */
	GoodsListReq goodsListReq = new GoodsListReq();
	/**
	 * View ids that showViewById switches on: 1 list, 2 no network, 3 load failure, 4 loading, 5
	 * timeout (used for HTTP errors).
	 */
	private int VIEW_SHOPLIST = 1;
	private int VIEW_WIFIFAILUER = 2;
	private int VIEW_LOADFAILURE = 3;
	private int VIEW_LOADING = 4;
	private int VIEW_OUTTIME = 5;
	private PropertyLayout propertylayout;
	/**
	 * Callback handed to the adapter, the cart panel and the property panel; both showPropView
	 * forms fill and show the property panel, and the one-argument form passes null as the chosen
	 * item.
	 */
	private LayoutControl mLayoutControl = new LayoutControl() {
		public void showPropView(Goods goods, ChosenGoods adjustChosen) {
			propertylayout.showPropView(goods, adjustChosen);
			propertylayout.setVisibility(View.VISIBLE);
		}

		public void showPropView(Goods goods) {
			propertylayout.showPropView(goods, null);
			propertylayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void checkGiftList() {
			ShopInfoMenuLayout.this.checkGiftList();
		}
	};

	/**
	 * INVISIBLE and GONE both count as hidden here.
	 */
	public boolean isPropPanelShow() {
		int visibility = propertylayout.getVisibility();
		return visibility == View.VISIBLE;
	}

	public void hidePropPanel() {
		propertylayout.hide();
	}

	/**
	 * findView runs before registering so that listAdapter and propertylayout exist before any
	 * onEvent handler can use them.
	 */
	public ShopInfoMenuLayout(Context context) {
		super(context);
		findView();
		EventBus.getDefault().register(this);
	}

	private void findView() {
		inflate(getContext(), R.layout.layout_menulist, this);
		Resources res = getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(res, R.raw.icon_nosupport);
		tu = new BitmapDrawable(res, bitmap);
		item_menulist = (RelativeLayout) findViewById(R.id.item_menulist);
		hintView = (ErrorHintView) findViewById(R.id.hintView);
		item_menulist_lv = (PullToRefreshListView) findViewById(R.id.item_menulist_lv);
		layout_menulist_shoppingcar = (ShoppingCarLayout) findViewById(R.id.layout_menulist_shoppingcar);
		// The cart panel needs the callback to open the property panel and to ask for a gift
		// check.
		layout_menulist_shoppingcar.setLayoutControl(mLayoutControl);
		item_menulist_summoney = (TextView) findViewById(R.id.item_menulist_summoney);
		item_menulist_shoppingcar_tv = (TextView) findViewById(R.id.item_menulist_shoppingcar_tv);
		item_menulist_shoppingcar = (RelativeLayout) findViewById(R.id.item_menulist_shoppingcar);
		item_menulist_submit = (TextView) findViewById(R.id.item_menulist_submit);
		item_menulist_submit.setOnClickListener(this);
		item_menulist_bussiness = (FrameLayout) findViewById(R.id.business_frag);
		// Builds the adapter over adapterData and attaches the refresh, footer-text and last-item
		// listeners that drive paging.
		if (listAdapter == null) {
			listAdapter = new ShopMenuListAdapter(getContext(), adapterData);
			item_menulist_lv.setAdapter(listAdapter);
			listAdapter.setLayoutControl(mLayoutControl);
			setupIdleListener(item_menulist_lv.getRefreshableView());
		}
		// The property panel starts hidden; if there is no connection at construction, the
		// network-error hint is shown.
		initPropertyLayout();
		netFailOperate();
	}

	/**
	 * The cart changed, so goods in the list are matched against it again before redrawing.
	 */
	public void onEvent(EventShoppingCarChange refUI) {
		Log.i(TAG, "EventShoppingCarChange");
		mGoodsModel.dataMatching();
		listAdapter.notifyDataSetChanged();
	}

	public void onEvent(EventRefPrice refUI) {
		Log.i(TAG, "EventRefUIPrice");
		refreshSumMoney();
	}

	public void onEvent(EventGiftListChange refUI) {
		refreshSumMoney();
	}

	public void onEvent(final EventShowDetails data) {
		Log.i(TAG, "EventShowDetails");
		propertylayout.showDetailsView(data.getData());
		propertylayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Removing the footer and setting it to null lets the "end" footer be added again once the new
	 * list reaches its bottom.
	 */
	public void clearData() {
		if (adapterData != null) {
			if (footerView != null) {
				item_menulist_lv.getRefreshableView().removeFooterView(footerView);
				footerView = null;
			}
			adapterData.clear();
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Next page to request: 1 restarts from the top, and 0 means no more pages, so reaching the
	 * bottom shows the end footer instead of loading.
	 */
	private int pageNext = 1;

	/**
	 * goodsList must not be null because its page is read at once; the cart panel is set up before
	 * the menu data so that it already has the shop detail.
	 */
	public void initView(final ShopItem item, ShopDetail shopDetail, Result<List<Goods>> goodsList) {
		pageNext = goodsList.getPage();
		this.item = item;
		this.shopDetail = shopDetail;
		goodsListRes = goodsList;
		initShoppingCar();
		initMenuListData();
	}

	Result<List<Goods>> goodsListRes;

	public void initShoppingCar() {
		/* 在刚开始购物车是不显示的 */
		layout_menulist_shoppingcar.setShopDetail(shopDetail);
		// The cart panel stays hidden until the user opens it.
		layout_menulist_shoppingcar.setVisibility(GONE);
	}

	private void initPropertyLayout() {
		propertylayout = (PropertyLayout) findViewById(R.id.layout_menulist_propertylayout);
		propertylayout.setLayoutControl(mLayoutControl);
		propertylayout.setVisibility(View.GONE);
	}

	private void initMenuListData() {
		// Picks a bar state only while the cart is empty. A negative send fee takes priority over
		// the shop state, so a fee of -1 with state 2 shows "outside range". State 2 means closed,
		// state 3 means reservations only, and any other state, or no item, gives the default bar.
		// shopDetail must be non-null whenever item is.
		if (mShoppingCarModel.getChosenGoodsList().size() <= 0) {
			if (item != null) {
				if (shopDetail.getSendFee() < 0) {
					shopOutsideRange();
				} else {
					if (item.getState() == 2) { // 不营业
						shopNotBussiness();
					} else if (item.getState() == 3) {
						onlyAcceptReservation();
					} else {
						notSelected();
					}
				}
			} else {
				notSelected();
			}

		}

		listAdapter.setShopItem(item);
		if (item != null) {
			goodsListReq.setsId(item.getsId());
		}
		// constructionData replaces the list contents with the first page held in goodsListRes.
		pageNext = goodsListRes.page;
		constructionData();

		// config Head View.
		if (headView != null) {
			item_menulist_lv.getRefreshableView().removeHeaderView(headView);
		}
		if (shopDetail.getSupportList() != null && shopDetail.getSupportList().size() > 0) {
			headView = inflate(getContext(), R.layout.menulist_lv_header, null);
			item_menulist_lv.getRefreshableView().addHeaderView(headView);
			LinearLayout header_layout = (LinearLayout) headView.findViewById(R.id.menulist_lv_header_layout);
			List<Support> supports = shopDetail.getSupportList();
			for (int i = 0; i < supports.size(); i++) {
				View itemView = inflate(getContext(), R.layout.item_menulist_lv_header, null);
				ImageView iv = (ImageView) itemView.findViewById(R.id.menulist_header_iv);
				TextView tv = (TextView) itemView.findViewById(R.id.menulist_header_tv);
				// Concatenating with an empty string turns the value into text, so a null shows as
				// the word null.
				tv.setText("" + supports.get(i).getSuppor());
				// tu is shown while the badge image loads and again if loading fails.
				Picasso.with(getContext()).load(supports.get(i).getPicUrl()).placeholder(tu).error(tu).into(iv);
				header_layout.addView(itemView);
			}
		}

		// Goods are matched against the cart only after the list is rebuilt, then the list scrolls
		// back to the top.
		mGoodsModel.dataMatching();
		listAdapter.notifyDataSetChanged();

		item_menulist_lv.getRefreshableView().setSelection(0);
	}

	protected void constructionData() {
		adapterData.clear();
		adapterData.addAll(goodsListRes.getData());
	}

	/**
	 * 设置下拉刷新、加载更多及脚布局
	 * 
	 * @param list
	 */
	protected void setupIdleListener(AbsListView list) {
		// Only a pull down from the header resets to page 1 and replaces the list; loading more is
		// handled by the last-item listener.
		item_menulist_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.isHeaderShown()) {
					pageNext = 1;
					refreshData(true);
				}
			}
		});

		item_menulist_lv.setOnPreRefreshingAnimListener(new PullToRefreshAdapterViewBase.OnPreRefreshingAnimListener() {

			@Override
			public void onPreRefreshingAnim() {
				item_menulist_lv.setFooterLoadingViewHeaderText("加载更多商品");
			}
		});

		item_menulist_lv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// 没东西了
				if (pageNext == 0) {
					item_menulist_lv.onRefreshComplete();
					if (footerView == null) {
						footerView = (LinearLayout) View.inflate(mContext, R.layout.item_pull_to_refresh_footer, null);
						((TextView) footerView.findViewById(R.id.footer)).setText("到底了呢");
						item_menulist_lv.getRefreshableView().addFooterView(footerView);
					}
				} else {
					refreshData(false);
				}
			}
		});

	}

	/**
	 * clean true resets to page 1 and replaces the list; false appends the page in pageNext. Each
	 * call makes a task whose id is one higher than the last, so only the newest task's result is
	 * applied.
	 */
	public void refreshData(boolean clean) {
		if (clean) {
			pageNext = 1;
		}
		lastTask = new RefreshDataTask(lastTask.getID() + 1, clean);
		executeTask(lastTask);
	}

	/**
	 * 仅接受预定的提示
	 */
	public void onlyAcceptReservation() {
		// Hides the submit button and removes its click listener; shows the booked time when one
		// is set. The cart icon's listener is left as it was.
		item_menulist_shoppingcar.setBackgroundResource(R.raw.shopping_cart);
		item_menulist_shoppingcar_tv.setVisibility(View.GONE);
		if (shopDetail.getBookedTime() != null) {
			item_menulist_summoney.setText("仅接受预定" + shopDetail.getBookedTime() + "开始配送");
		} else {
			item_menulist_summoney.setText("仅接受预定");
		}
		item_menulist_submit.setVisibility(View.GONE);
		item_menulist_submit.setOnClickListener(null);
	}

	/**
	 * 店铺不营业提示
	 */
	public void shopNotBussiness() {
		// Makes the submit button blank and transparent and turns off clicks on both the cart icon
		// and the submit button.
		item_menulist_shoppingcar_tv.setVisibility(View.GONE);
		item_menulist_shoppingcar.setBackgroundResource(R.raw.shopping_cart3);
		item_menulist_summoney.setText("店铺休息不接单");
		item_menulist_submit.setBackgroundColor(getResources().getColor(R.color.transparent));
		item_menulist_submit.setText("");
		item_menulist_shoppingcar.setOnClickListener(null);
		item_menulist_submit.setOnClickListener(null);
	}

	/**
	 * 超出范围状态
	 */
	public void shopOutsideRange() {
		// Same bar as the closed state, with the outside-range text.
		item_menulist_shoppingcar_tv.setVisibility(View.GONE);
		item_menulist_shoppingcar.setBackgroundResource(R.raw.shopping_cart3);
		item_menulist_summoney.setText("店铺超出范围 不接单");
		item_menulist_submit.setBackgroundColor(getResources().getColor(R.color.transparent));
		item_menulist_submit.setText("");
		item_menulist_shoppingcar.setOnClickListener(null);
		item_menulist_submit.setOnClickListener(null);
	}

	/**
	 * 默认状态
	 */
	public void notSelected() {
		// Shows the minimum order amount only when shopDetail is set; neither the cart icon nor
		// submit responds to clicks.
		item_menulist_shoppingcar_tv.setVisibility(View.GONE);
		item_menulist_shoppingcar.setBackgroundResource(R.raw.shopping_cart);
		item_menulist_summoney.setText("什么都没选");
		item_menulist_submit.setVisibility(View.VISIBLE);
		item_menulist_submit.setBackgroundColor(getResources().getColor(R.color.transparent));
		if (shopDetail != null) {

			item_menulist_submit.setText(ParseUtils.String2Money(shopDetail.getToSendPrice()) + "元起送");
		}
		item_menulist_shoppingcar.setOnClickListener(null);
		item_menulist_submit.setOnClickListener(null);
	}

	/**
	 * 没选，或未起送
	 */
	public void notSendUp() {
		// The cart icon opens the cart, but the grey submit button does nothing until the minimum
		// is reached.
		item_menulist_shoppingcar.setBackgroundResource(R.raw.shopping_cart2);
		item_menulist_shoppingcar_tv.setVisibility(View.VISIBLE);
		item_menulist_shoppingcar_tv.setText(mShoppingCarModel.getTotal() + "");
		item_menulist_summoney
				.setText(Html.fromHtml("共  ¥<big>" + ParseUtils.formatPrice(mShoppingCarModel.getTotalCost()) + "</big>"));
		item_menulist_submit.setVisibility(View.VISIBLE);
		item_menulist_submit.setBackgroundColor(Color.parseColor("#aaaaaa"));
		item_menulist_submit.setText(Html.fromHtml("<small>还差</small>￥" + calcuatePrice() + "元<small>起送</small>"));

		item_menulist_shoppingcar.setOnClickListener(this);
		item_menulist_submit.setOnClickListener(null);
	}

	/**
	 * The amount still missing is toSendPrice minus the cart's base cost, clamped at 0. For
	 * example, 20 - 15.5 gives 4.5 formatted as money, and 20 - 25 gives "0". The total shown on
	 * the left uses getTotalCost, not the base cost.
	 */
	private String calcuatePrice() {
		float price = shopDetail.getToSendPrice() - mShoppingCarModel.getBaseCost();
		return price < 0 ? "0" : ParseUtils.String2Money(price);
	}

	/**
	 * 可以配送状态
	 */
	public void canSend() {
		// The green submit button and the cart icon both respond to clicks.
		item_menulist_shoppingcar.setBackgroundResource(R.raw.shopping_cart2);
		item_menulist_shoppingcar_tv.setVisibility(View.VISIBLE);
		item_menulist_shoppingcar_tv.setText(mShoppingCarModel.getTotal() + "");
		item_menulist_summoney.setText(Html.fromHtml("共  ¥<big>" + ParseUtils.formatPrice(mShoppingCarModel.getTotalCost())
				+ "</big>"));
		item_menulist_submit.setVisibility(View.VISIBLE);
		item_menulist_submit.setBackgroundColor(Color.parseColor("#4dc027"));
		item_menulist_submit.setText("选好了");

		item_menulist_shoppingcar.setOnClickListener(this);
		item_menulist_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_menulist_submit:
			// setFragmentControl must have been called before submit is clicked. The item and
			// detail are packed with ShopInfoActivity as the origin and passed to the order
			// confirmation screen.
			if (!NetWorkCenter.isNetworkConnected(ShopInfoMenuLayout.this.getContext())) {
				showToast("网络根本没有连，赶紧检查");
				return;
			}
			mFragmentControl.closeBtn();
			SendOrderData data = new SendOrderData();
			data.setShopItem(item);
			data.setShopDetail(shopDetail);
			Info<SendOrderData> info = new Info<SendOrderData>();
			info.setData(data);
			info.setOrigin(ShopInfoActivity.class);
			Utils.openActivity(mContext, ConfirmOrderActivity_.class, info);
			break;
		case R.id.item_menulist_shoppingcar:
			// Toggles the cart panel.
			if (layout_menulist_shoppingcar.getVisibility() == VISIBLE) {
				layout_menulist_shoppingcar.hide();
			} else {
				layout_menulist_shoppingcar.show();
			}
			break;
		default:
			break;
		}
	}

	public void setFragmentControl(ShopInfoActivity.FragmentControl fc) {
		this.mFragmentControl = fc;
	}

	/**
	 * 刷新合计金额
	 */
	public void refreshSumMoney() {
		// Needs an item, because the bar state depends on its state. A zero total with an empty
		// goods list gives the default bar for state 1 and the reservation bar for state 3, and
		// leaves the bar unchanged for any other state. A zero total with goods in the cart, or a
		// total that does not reach the minimum, gives notSendUp; otherwise canSend.
		if (item == null) {
			return;
		}
		item_menulist_bussiness.setVisibility(View.VISIBLE);
		if (mShoppingCarModel.getTotalCost() == 0) {// 什么都没选的
			if (mShoppingCarModel.getGoodsList().size() == 0) {
				if (item.getState() == 1) { // 营业
					// 默认状态
					notSelected();
				} else if (item.getState() == 3) {// 预定
					onlyAcceptReservation();
				}
			} else { // 选了 但没起送
				notSendUp();
			}
		} else { // 内容已选
			if (!mShoppingCarModel.achieveSend()) {
				// 选了 但没起送
				notSendUp();
			} else {
				canSend();
			}
		}
	}

	/**
	 * Resets the type filter and the page; it does not reload the list.
	 */
	public void clear() {
		goodsListReq.setsType("");
		pageNext = 1;
	}

	public void setSType(String stype) {
		goodsListReq.setsType(stype);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return true;
	}

	/**
	 * 选完后检查赠品
	 */
	public void checkGiftList() {
		// Needs shopDetail. The query runs only when isMeet holds; the activities query runs
		// through executeTask, and the results are applied in runOnUI. When the cart panel is
		// showing, it is told to reload. Otherwise the gift prompt appears only if the result list
		// is non-empty, not already suggested, and isMeet1 holds. The bar is refreshed in every
		// case.
		if (shopDetail == null) {
			showToast("查询赠品出错");
			return;
		}
		if (mActivitiesModel.isMeet()) {
			executeTask(new Runnable() {
				public void run() {
					ActivitiesReq req = new ActivitiesReq();
					req.setsId(shopDetail.getsId());
					req.setGoodsList(mShoppingCarModel.getOrderGoodsItemList());
					final CodeListResult<Gift> result = mActivitiesModel.queryActivities(req);
					runOnUI(new Runnable() {
						@Override
						public void run() {
							mShoppingCarModel.calculate();
							LogUtil.i("calculate", "checkGiftList 算完了");
							if (layout_menulist_shoppingcar.isShown()) {
								EventBus.getDefault().post(new EventRestShoppingCarData());
							} else {
								if (result != null) {
									if (result.getList() != null && result.getList().size() > 0
											&& !mActivitiesModel.isAlreadySuggested(result.getList())) {
										if (mActivitiesModel.isMeet1()) {
											hintGift();
										}
									}
								}
							}
							refreshSumMoney();
						}
					});
				}
			});
		}
	}

	private void hintGift() {
		/** 隐藏进度框 */
		dismissProgressDialog();
		SuperUI.dismiss();
		post(new Runnable() {
			@Override
			public void run() {
				SuperUI.openBottomDialog(mContext, "您选购的商品满足优惠购活动，请在购物篮中选购！", "知道了", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						SuperUI.dismiss();
					}
				}, "去瞧瞧", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						layout_menulist_shoppingcar.show();
						SuperUI.dismiss();
					}
				});
			}
		});
	}

	public boolean isShoppingCarShow() {
		return layout_menulist_shoppingcar.getVisibility() == VISIBLE;
	}

	public void hideShoppingCar() {
		layout_menulist_shoppingcar.hide();
	}

	/** 没有网络时显示网络错误提示 */
	public void netFailOperate() {
		// When a connection exists, the current views are left as they are.
		boolean isNetConnected = NetWorkCenter.isNetworkConnected(this.getContext());
		if (!isNetConnected) {
			showViewById(VIEW_WIFIFAILUER);
		}
	}

	/**
	 * Callbacks that the child panels and the adapter use to reach this layout.
	 */
	public interface LayoutControl {

		void showPropView(Goods goods, ChosenGoods adjustChosen);

		void showPropView(Goods goods);

		void checkGiftList();

	}

	/** 按编号切换列表或提示视图 */
	public void showViewById(final int i) {
		// Posting lets RefreshDataTask call this from its background thread. The list is hidden
		// and the spinner stopped first, so only id 1 shows the list again and an unknown id
		// leaves it hidden. The retry actions for ids 2, 3 and 5 show loading and reload from page
		// 1.
		post(new Runnable() {
			@Override
			public void run() {
				item_menulist.setVisibility(View.GONE);
				item_menulist_lv.onRefreshComplete();
				switch (i) {
				case 1:
					item_menulist.setVisibility(View.VISIBLE);
					hintView.close();
					break;
				case 2:
					hintView.netError(new ErrorHintView.OperateListener() {

						@Override
						public void operate() {
							showViewById(VIEW_LOADING);
							refreshData(true);
						}
					});
					break;
				case 3:
					hintView.loadFailure(new ErrorHintView.OperateListener() {

						@Override
						public void operate() {
							showViewById(VIEW_LOADING);
							refreshData(true);
						}
					});
					break;
				case 4:
					hintView.loadingData();
					break;
				case 5:
					hintView.timeOut(new ErrorHintView.OperateListener() {

						@Override
						public void operate() {
							showViewById(VIEW_LOADING);
							refreshData(true);
						}
					});
					break;
				default:
					break;
				}
			}
		});

	}

	/**
	 * Runs off the UI thread; flag true replaces the list and false appends to it.
	 */
	class RefreshDataTask extends Task {
		boolean flag = false;

		public RefreshDataTask(int id, boolean flag) {
			super(id);
			this.flag = flag;
		}

		@Override
		public void run() {
			// The footer is removed on the UI thread before loading so that the end footer can be
			// added again later.
			post(new Runnable() {
				public void run() {
					if (footerView != null) {
						item_menulist_lv.getRefreshableView().removeFooterView(footerView);
						footerView = null;
					}
				}
			});

			// 没东西了
			if (pageNext == 0) {
				post(new Runnable() {
					public void run() {
						mGoodsModel.dataMatching();
						listAdapter.notifyDataSetChanged();
						item_menulist_lv.onRefreshComplete();
						showViewById(VIEW_SHOPLIST);
					}
				});
			} else {
				Result<List<Goods>> result = null;
				// Without an item there is no shop id to query, so the spinner is stopped and a
				// toast is shown.
				if (item == null) {
					// 在界面线程结束刷新(这里是后台线程)
					post(new Runnable() {
						public void run() {
							item_menulist_lv.onRefreshComplete();
						}
					});
					showToastOnUI("获取商品列表出错啦 请退出界面再进来重试");
					return;
				}
				try {
					goodsListReq.setsId(item.getsId());
					goodsListReq.setPage(pageNext);
					goodsListReq.setKey(Constant.shoppingkey);
					result = mShopsModel.v2_2queryGoodsList(goodsListReq);
				} catch (RetrofitError e) {
					showViewById(VIEW_SHOPLIST);
					switch (e.getKind()) {
					case NETWORK:
						showViewById(VIEW_WIFIFAILUER);
						break;
					case CONVERSION:
						showViewById(VIEW_LOADFAILURE);
						break;
					case HTTP:
						showViewById(VIEW_OUTTIME);
						break;
					case UNEXPECTED:
						showViewById(VIEW_LOADFAILURE);
						break;
					}
					return;
				}
				// 已有更新的请求，丢弃本次结果
				if (getID() < lastTask.getID()) {
					showViewById(VIEW_SHOPLIST);
					return;
				}
				// A code of 1 marks success; any other result leaves the current list showing.
				if (result != null && result.code == 1) {
					refreshUI(result, flag);
				} else {
					showViewById(VIEW_SHOPLIST);
					return;
				}

			}
		}

		/**
		 * Runs on the UI thread through mActivity. A non-empty page is appended, or replaces the
		 * list and scrolls to the top when flag is true, and pageNext takes the server's page. For
		 * example, a returned page of 0 makes the next bottom reach show the end footer. An empty
		 * page clears the list only when flag is true, and leaves pageNext unchanged.
		 */
		void refreshUI(final Result<List<Goods>> result, final boolean flag) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					showViewById(VIEW_SHOPLIST);
					final List<Goods> list = result.getData();
					if (list != null && list.size() != 0) {
						if (!flag) {/* flag为false为加载更多 */
							pageNext = result.page;
							adapterData.addAll(list);
							mGoodsModel.dataMatching();
							listAdapter.notifyDataSetChanged();
							item_menulist_lv.onRefreshComplete();
						} else {
							adapterData.clear();
							adapterData.addAll(list);
							mGoodsModel.dataMatching();
							pageNext = result.page;
							listAdapter.notifyDataSetChanged();
							item_menulist_lv.getRefreshableView().setSelection(0);
							item_menulist_lv.onRefreshComplete();
						}
						goodsListReq.setPage(pageNext);
					} else {
						if (flag) {
							adapterData.clear();
						}
						item_menulist_lv.onRefreshComplete();
						listAdapter.notifyDataSetChanged();
					}

				}
			});
		}
	}

	/**
	 * Passes scroll callbacks to the pull-to-refresh list so that its own scroll handling still
	 * runs.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		item_menulist_lv.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		item_menulist_lv.onScrollStateChanged(absListView, scrollState);
	}
}
