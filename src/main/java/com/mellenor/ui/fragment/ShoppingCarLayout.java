/*
 * Shows the shopping cart panel as a list that mixes chosen goods, activity gifts and service fee
 * rows, and lets the user change quantities from it. restShoppingCarData rebuilds one flat list of
 * mixed objects, and the inner adapter shares that same list, picking a row section by each
 * object's type. Plus and minus clicks on a row update the cart or activity model, then post
 * EventBus events so other listeners refresh prices and gift lists. Call setShopDetail and
 * setLayoutControl before show and before any row is clicked, because the fee rows and the goods
 * click handlers read those fields.
 */
package com.mellenor.ui.fragment;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mironor.ideliver.R;
import com.mellenor.bean.ChosenGoods;
import com.mellenor.bean.CodeListResult;
import com.mellenor.bean.Gift;
import com.mellenor.bean.Goods;
import com.mellenor.bean.IChoose;
import com.mellenor.bean.ShopDetail;
import com.mellenor.bean.ShoppingCarService;
import com.mellenor.bean.ShoppingCarTitle;
import com.mellenor.ui.component.SuperUI;
import com.mellenor.ui.view.SuperLayout;
import com.mellenor.utils.Configure;
import com.mellenor.utils.ParseUtils;
import com.mellenor.utils.UIUtils;
import com.mellenor.utils.eventbus.EventClearShoppingCar;
import com.mellenor.utils.eventbus.EventGiftListChange;
import com.mellenor.utils.eventbus.EventRefPrice;
import com.mellenor.utils.eventbus.EventRestShoppingCarData;
import com.mellenor.utils.eventbus.EventShoppingCarChange;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.include_shoppingcar)
public class ShoppingCarLayout extends SuperLayout {
    private static final String TAG = "ShoppingCarLayout";

    @ViewById RelativeLayout include_shoppingcar_view;
    @ViewById RelativeLayout include_shoppingcar_clear;
    @ViewById ListView include_shoppingcar_lv;
    public ShoppingCarAdapter shoppingCarAdapter;
    /**
     * The adapter keeps this same list object, so it is cleared and refilled in place and never
     * reassigned; a new list would leave the adapter showing stale rows.
     */
    private List<Object> shoppingCarData = new ArrayList<>();
    private int MAX_HEIGHT;
    
    /**
     * Goods row clicks (adjust, add, minus) call this without a null check, so setLayoutControl
     * must run before the panel is used.
     */
    private ShopInfoMenuLayout.LayoutControl mLayoutControl;

    /**
     * May be null, in which case restShoppingCarData adds no fee rows; goodsAddClick and
     * goodsMinusClick read it without a check, though.
     */
    private ShopDetail shopDetail;

    public ShoppingCarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering here lets the onEvent methods below receive events for as long as the view
        // lives.
        EventBus.getDefault().register(this);
        int height = Configure.screenHeight;
        // Height cap for the list, computed once from Configure.screenHeight, so that value must
        // be set before this view is inflated. For example, a 1920 px screen with dp650 at 630 px
        // gives 1290 px.
        MAX_HEIGHT = height - (int) (mContext.getResources().getDimension(R.dimen.dp650));
    }

    private void findView() {
        include_shoppingcar_view.setOnClickListener(this);
        include_shoppingcar_clear.setOnClickListener(this);
    }
    
    public void setShopDetail(ShopDetail shopDetail) {
		this.shopDetail = shopDetail;
	}

    @AfterViews
    public void initView() {
        findView();
    }
    /**
     * EventBus dispatches to these methods by the name onEvent and the parameter type.
     */
    public void onEvent(EventClearShoppingCar event){
    	clearShoppingCar();
    }
    public void onEvent(EventGiftListChange event){
    }
    /**
     * This runs after goodsMinusClick drops a goods count to zero, so the emptied row is removed
     * from the list.
     */
    public void onEvent(EventRestShoppingCarData event) {
        restShoppingCarData();
    }

    @UiThread
    void restShoppingCarData() {
        shoppingCarData.clear();
        List<IChoose> list = mShoppingCarModel.getChosenGoodsList();
        shoppingCarData.addAll(list);
      
        // 添加活动title
        CodeListResult<Gift> result = mActivitiesModel.getResult();
        // A null result or any code other than 1 leaves out the whole gift section, title
        // included.
        if (result != null && 1 == result.code) {
        	ShoppingCarTitle sct = new ShoppingCarTitle();
            sct.setTitle("优惠活动");
            shoppingCarData.add(sct);
            
            for (Gift g : result.getList()) {
                // The stored count is copied onto the gift, with null read as 0, so the adapter
                // shows the model's quantity.
                Integer qty = mActivitiesModel.getGiftNum(g.getaId());
                qty = qty == null ? 0 : qty;
                g.setQty(qty);
                shoppingCarData.add(g);
            }
        }
        
        if (shopDetail != null) {
            // Stays null when there is no delivery fee, which tells the box fee branch it must add
            // the title itself, so the title appears only once.
            ShoppingCarTitle serviceTitle = null;
            // 添加服务title
            if (shopDetail.getSendFee() > 0) {
                serviceTitle = new ShoppingCarTitle();
                serviceTitle.setTitle("服务费");
                shoppingCarData.add(serviceTitle);

                ShoppingCarService car = new ShoppingCarService();
                car.setName("外送费");
                car.setPrice("" + ParseUtils.String2Money(shopDetail.getSendFee()));
                shoppingCarData.add(car);
            }
            
            // 添加餐盒费
            if (shopDetail.getMealsBoxFee() > 0 && shopDetail.getMealsBoxFeeType() != 0) {
                // 没有外送费时还未添加服务title
                if (serviceTitle == null) {
                    ShoppingCarTitle sct = new ShoppingCarTitle();
                    sct.setTitle("服务费");
                    shoppingCarData.add(sct);
                }
                ShoppingCarService car = new ShoppingCarService();
                car.setName("餐盒费");
                // The condition tests shopDetail's box fee, but the amount shown comes from the
                // cart model.
                car.setPrice("" + ParseUtils.String2Money(mShoppingCarModel.getMealsBoxFee()));
                shoppingCarData.add(car);
            }
        }

        // The first call creates the adapter over the shared list. Later calls only notify it,
        // because the list has already changed in place.
        if (shoppingCarAdapter == null) {
            shoppingCarAdapter = new ShoppingCarAdapter(getContext(), shoppingCarData, ShoppingCarLayout.this);
            include_shoppingcar_lv.setAdapter(shoppingCarAdapter);
        } else {
            shoppingCarAdapter.notifyDataSetChanged();
        }

        // The list is sized to its rows, up to MAX_HEIGHT, after the data changes. If that fails
        // the error is only logged and the list keeps its earlier height.
        try {
            UIUtils.setListViewHeightBasedOnChildren(include_shoppingcar_lv, MAX_HEIGHT);
        } catch (Exception e) {
            Log.i(TAG, "动态设置listview高度失败");
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the background view closes the panel. The clear button first asks for
        // confirmation.
        switch (v.getId()) {
            case R.id.include_shoppingcar_view:
                hide();
                break;

            case R.id.include_shoppingcar_clear:
                // The first listener only dismisses the dialog. The second clears the cart and
                // then dismisses it.
                SuperUI.openBottomDialog(getContext(), "确认要清空购物篮吗？", "", new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        SuperUI.dismiss();
                    }
                }, "", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearShoppingCar();
                        SuperUI.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * hide also posts the change and price events, so other views update after the cart is
     * emptied.
     */
    public void clearShoppingCar() {
        mShoppingCarModel.clearShopppingCar();
        hide();
    }

    /**
     * Returning true takes every touch on the panel, so taps don't reach the views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
    
    /**
     * Posts EventShoppingCarChange and EventRefPrice so other listeners refresh after the panel
     * closes.
     */
    public void hide() {
        setVisibility(View.GONE);
        EventBus.getDefault().post(new EventShoppingCarChange());
        EventBus.getDefault().post(new EventRefPrice());
    }
    
    /**
     * Passes shopDetail to the cart model before the rebuild, so the box fee read during the
     * rebuild uses the current shop.
     */
    public void show() {
        _show();
        mShoppingCarModel.setShopDetail(shopDetail);
        restShoppingCarData();
    }

    private void _show() {
        setVisibility(View.VISIBLE);
    }
    
    /**
     * Holds the views of one recycled row and the item bound to it. At most one of chosenGoods and
     * gift is set; the click handler uses chosenGoods being non-null to tell a goods row from a
     * gift row.
     */
    static class ViewHolder {
        IChoose chosenGoods;
        Gift gift;
        
        RelativeLayout goods_view;
        TextView goods_name;
        TextView goods_price;
        ImageView goods_add;
        TextView goods_num;
        ImageView goods_minus;
        LinearLayout goods_adjust;
       
        TextView goods_prop;
        
        RelativeLayout title_view;
        TextView title_name;
        
        RelativeLayout service_view;
        TextView service_name;
        TextView service_fee;
    }
    
    /**
     * Each row has goods, title and service sections, and only the one that matches the item's
     * type is shown. The adapter also handles the row buttons, finding the row's holder through
     * each button's tag.
     */
    public class ShoppingCarAdapter extends BaseAdapter implements OnClickListener {
        private static final String TAG = "ShoppingCarAdapter";
        private Context context;
        private List<Object> data = new ArrayList<>();
        private ShoppingCarLayout layout;
        
        public ShoppingCarAdapter(Context context, List<Object> data, ShoppingCarLayout layout) {
            this.context = context;
            this.data = data;
            this.layout = layout;
        }
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position index, not the object stored in the list.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
/**
 * Counts getView calls for the log line only; notifyDataSetChanged resets it to 0.
 */
int count = 0;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.i(TAG, "getView count=" + count + " position=" + position);
            count++;
            
            ViewHolder viewHolder;
            
            // The row is inflated once and its holder stored as the tag. The holder is also set on
            // the three buttons, so a click can reach the item bound to that row.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_shoppingcar_lv, null);
                
                viewHolder.goods_view = (RelativeLayout) convertView.findViewById(R.id.item_goods_view);
                viewHolder.goods_name = (TextView) convertView.findViewById(R.id.item_goods_name);
                viewHolder.goods_price = (TextView) convertView.findViewById(R.id.item_goods_price);
                viewHolder.goods_add = (ImageView) convertView.findViewById(R.id.item_goods_add);
                viewHolder.goods_num = (TextView) convertView.findViewById(R.id.item_goods_num);
                viewHolder.goods_minus = (ImageView) convertView.findViewById(R.id.item_goods_minus);
                viewHolder.goods_adjust = (LinearLayout) convertView.findViewById(R.id.item_goods_adjust);
                viewHolder.goods_prop = (TextView) convertView
                        .findViewById(R.id.item_goods_prop);
                
                viewHolder.title_view = (RelativeLayout) convertView.findViewById(R.id.item_title_view);
                viewHolder.title_name = (TextView) convertView.findViewById(R.id.item_title_name);
                
                viewHolder.service_view = (RelativeLayout) convertView.findViewById(R.id.item_service_view);
                viewHolder.service_name = (TextView) convertView.findViewById(R.id.item_service_name);
                viewHolder.service_fee = (TextView) convertView.findViewById(R.id.item_service_fee);

                convertView.setTag(viewHolder);
                
                viewHolder.goods_adjust.setOnClickListener(this);
                viewHolder.goods_add.setOnClickListener(this);
                viewHolder.goods_minus.setOnClickListener(this);

                viewHolder.goods_adjust.setTag(viewHolder);
                viewHolder.goods_add.setTag(viewHolder);
                viewHolder.goods_minus.setTag(viewHolder);
                
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // All sections are hidden first because a recycled row may have last shown a different
            // item type.
            viewHolder.goods_view.setVisibility(View.GONE);
            viewHolder.title_view.setVisibility(View.GONE);
            viewHolder.service_view.setVisibility(View.GONE);
            
            Object o = data.get(position);
            if (o instanceof IChoose) {
                viewHolder.goods_view.setVisibility(View.VISIBLE);
                IChoose chosenGoods = (IChoose) o;
                viewHolder.gift = null;
                viewHolder.chosenGoods = chosenGoods;
                viewHolder.goods_name.setText(chosenGoods.getgName());

                viewHolder.goods_price.setText(Html.fromHtml("<small>￥</small>"
                        + ParseUtils.formatPrice(viewHolder.chosenGoods.getPrice()) + "<small>/" + chosenGoods.getUnit()
                        + "</small>"));
                // All three controls are shown first; refChosenGoodsNum only hides them again,
                // when the count is zero.
                viewHolder.goods_add.setVisibility(View.VISIBLE);
                viewHolder.goods_num.setVisibility(View.VISIBLE);
                viewHolder.goods_minus.setVisibility(View.VISIBLE);
                refChosenGoodsNum(viewHolder);

                // 设置属性
                if (mGoodsModel.hasOption(chosenGoods)) {
                    viewHolder.goods_adjust.setVisibility(View.VISIBLE);
                    // The option names are rebuilt in the model before they are shown.
                    mShoppingCarModel.restName(chosenGoods);
                    viewHolder.goods_prop.setText(Html.fromHtml(viewHolder.chosenGoods.getNames()));
                } else {
                    viewHolder.goods_adjust.setVisibility(View.GONE);
                }

            } else if (o instanceof ShoppingCarTitle) {
                viewHolder.title_view.setVisibility(View.VISIBLE);
                ShoppingCarTitle sct = (ShoppingCarTitle) o;
                viewHolder.title_name.setText("" + sct.getTitle());
                
            } else if (o instanceof ShoppingCarService) {
                viewHolder.service_view.setVisibility(View.VISIBLE);
                ShoppingCarService scs = (ShoppingCarService) o;
                viewHolder.service_name.setText("" + scs.getName());
                viewHolder.service_fee.setText(Html.fromHtml("<small>￥</small>" + scs.getPrice()));
                
            } else if (o instanceof Gift) {
                // Gift rows reuse the goods section, with visibility and text chosen by price.
                Gift gift = (Gift) o;
                onGiftItem(viewHolder, gift);
            }
            return convertView;
        }

        /**
         * Sets the buttons by price. At zero or below, only the count shows. Above zero, add
         * always shows, and count and minus show only when the model's count is not zero or null.
         * The price text then follows the sign of the price. For example, a price of -5 shows "-￥"
         * followed by formatPrice(5), and the quantity is set to maxQty.
         */
        private void onGiftItem(ViewHolder viewHolder, Gift gift) {
            viewHolder.chosenGoods = null;
            viewHolder.gift = gift;
            viewHolder.goods_view.setVisibility(View.VISIBLE);

            viewHolder.goods_adjust.setVisibility(View.GONE);
            if (gift.getPrice() <= 0) {
                viewHolder.goods_add.setVisibility(View.INVISIBLE);
                viewHolder.goods_num.setVisibility(View.VISIBLE);
                viewHolder.goods_minus.setVisibility(View.INVISIBLE);
            } else {
            	// Reads the count from the activity model, not from the gift's own qty, when
            	// choosing which buttons to show.
            	Integer giftNum = mActivitiesModel.getGiftNum(viewHolder.gift.getaId());
                if (giftNum == null || giftNum == 0) {
                    viewHolder.goods_add.setVisibility(View.VISIBLE);
                    viewHolder.goods_num.setVisibility(View.INVISIBLE);
                    viewHolder.goods_minus.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.goods_add.setVisibility(View.VISIBLE);
                    viewHolder.goods_num.setVisibility(View.VISIBLE);
                    viewHolder.goods_minus.setVisibility(View.VISIBLE);
                }
            }
            if (viewHolder.gift.getPrice() < 0) {
                String unit = "-￥" + ParseUtils.formatPrice(Math.abs(viewHolder.gift.getPrice()));
                // Discount gifts, like free ones below, always take their maximum quantity and
                // show no count text.
                viewHolder.gift.setQty(viewHolder.gift.getMaxQty());
                viewHolder.goods_price.setText(unit);
                viewHolder.goods_num.setText("");
                viewHolder.goods_name.setText(gift.getaName());
                
            } else if (viewHolder.gift.getPrice() > 0) {
                String unit = "/" + viewHolder.gift.getUnit();
                viewHolder.goods_price.setText(Html.fromHtml("<small>￥</small>" +ParseUtils.formatPrice(viewHolder.gift.getPrice()) + "<small>"
                        + unit + "</small>"));
                viewHolder.goods_num.setText(viewHolder.gift.getQty() + "");
                viewHolder.goods_name.setText(gift.getaName());
            } else if (viewHolder.gift.getPrice() == 0) {
                viewHolder.gift.setQty(viewHolder.gift.getMaxQty());
                viewHolder.goods_price.setText("赠送");
                viewHolder.goods_num.setText(viewHolder.gift.getQty() + "");
                viewHolder.goods_name.setText(gift.getaName());
            }
        }
        /**
         * Only ever hides the count and minus; callers must make them visible first, as getView
         * does.
         */
        private void refChosenGoodsNum(ViewHolder viewHolder) {
            if (viewHolder.chosenGoods.getChosenNum() > 0) {
                viewHolder.goods_num.setText(viewHolder.chosenGoods.getChosenNum() + "");
            } else {
                viewHolder.goods_num.setVisibility(View.GONE);
                viewHolder.goods_minus.setVisibility(View.GONE);
            }
        }
        
        @Override
        public void onClick(View v) {
            // The holder comes from the clicked view's tag. A non-null chosenGoods means a goods
            // row; otherwise the row is a gift.
            switch (v.getId()) {
                // 属性
                case R.id.item_goods_adjust:
                    ViewHolder options = (ViewHolder) v.getTag();
                    IChoose cg = options.chosenGoods;
                    // The adjust button is visible only when hasOption is true; the cast expects
                    // that row's item to be a ChosenGoods.
                    Goods goods = ((ChosenGoods) cg).getParent();
                    mLayoutControl.showPropView(goods, (ChosenGoods) cg);
                    break;

                case R.id.item_goods_add:
                    ViewHolder add = (ViewHolder) v.getTag();
                    if (add.chosenGoods != null) {
                    	goodsAddClick(add);
                    } else {
                    	giftAddClick(add);
                    }
                    break;
                case R.id.item_goods_minus:
                    ViewHolder minus = (ViewHolder) v.getTag();
                    if (minus.chosenGoods != null) {
                    	goodsMinusClick(minus);
                    } else {
                        giftMinusClick(minus);
                    }
                    break;
            }
        }

        /**
         * Raises the gift count by one up to maxQty, and shows a toast once the count is already
         * at the cap. For example, qty 2 with max 3 becomes 3, and the next tap shows the toast.
         * The new count is stored in the activity model, totals are recalculated and
         * EventGiftListChange is posted.
         */
        private void giftAddClick(ViewHolder add) {
            Gift gift = add.gift;
            TextView tv = add.goods_num;
            int qty = gift.getQty();

            if (qty >= gift.getMaxQty()) {
                Toast.makeText(context, "不能再多了", Toast.LENGTH_SHORT).show();
                
            } else {
                tv.setText((++qty) + "");
                gift.setQty(qty);
                add.goods_num.setVisibility(View.VISIBLE);
                add.goods_minus.setVisibility(View.VISIBLE);

                mActivitiesModel.putGiftNum(gift.getaId(), gift.getQty());
                mShoppingCarModel.calculate();
                EventBus.getDefault().post(new EventGiftListChange());
            }
        }

        /**
         * Lowers the count by one, never below 0, and hides the count and minus at zero. The model
         * update and recalculation still run even when the count was already 0.
         */
        private void giftMinusClick(ViewHolder minus) {
            Gift gift = minus.gift;
            TextView tv = minus.goods_num;
            int qty = gift.getQty();

            if (qty > 0) {
                qty--;
            }
            
            if (qty == 0) {
                minus.goods_num.setVisibility(View.INVISIBLE);
                minus.goods_minus.setVisibility(View.INVISIBLE);
            }
            
            tv.setText(qty + "");
            gift.setQty(qty);

            mActivitiesModel.putGiftNum(gift.getaId(), gift.getQty());
            mShoppingCarModel.calculate();
            EventBus.getDefault().post(new EventGiftListChange());
        }

        /**
         * Adds one through the cart model, updates the price and this row's count, and asks the
         * layout control to recheck gifts. With box fee type 2 the whole list is rebuilt, which
         * reads the box fee from the model again.
         */
        private void goodsAddClick(ViewHolder add) {
            IChoose cg = add.chosenGoods;
            mShoppingCarModel.addGoods(cg);
            EventBus.getDefault().post(new EventRefPrice());
            refChosenGoodsNum(add);
            mLayoutControl.checkGiftList();
            if (shopDetail.getMealsBoxFeeType() == 2) {
                restShoppingCarData();
            }
        }

        /**
         * The cart size is read after the removal. A count of zero triggers a full list rebuild
         * through the event to drop the row; otherwise only this row's count changes. An empty
         * cart also closes the panel.
         */
        private void goodsMinusClick(ViewHolder minus) {
            IChoose cg = minus.chosenGoods;
            mShoppingCarModel.minusGoods(cg);
            int size = mShoppingCarModel.getChosenGoodsList().size();
            if (cg.getChosenNum() == 0) {
                EventBus.getDefault().post(new EventRestShoppingCarData());
            } else {
                refChosenGoodsNum(minus);
            }
            if (size == 0) {
                layout.hide();
            }
            EventBus.getDefault().post(new EventRefPrice());
            mLayoutControl.checkGiftList();
            if (shopDetail.getMealsBoxFeeType() == 2) {
                restShoppingCarData();
            }
        }
        
        @Override
        public void notifyDataSetChanged() {
        	// Resets the getView log counter at each refresh.
        	count = 0;
        	Log.i(TAG, "notifyDataSetChanged");
        	super.notifyDataSetChanged();
        }
    }
    
    /**
     * Supplies the control that goods row clicks use to open the option view and recheck the gift
     * list.
     */
    public void setLayoutControl(ShopInfoMenuLayout.LayoutControl layoutControl) {
        this.mLayoutControl = layoutControl;
    }
}
