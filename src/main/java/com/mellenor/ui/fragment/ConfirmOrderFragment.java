/*
 * Confirms a delivery order: it lists the chosen goods, gifts, delivery and meal-box fees and
 * coupons as price rows, and lets the user pick an address, delivery slot, remarks and coupons
 * before submitting. Other screens hand data back through obtainInfo, keyed by runtime type, and
 * each branch ends in refreshData to redraw the address and coupon areas. Navigation is done by
 * storing an EventOpenFM or EventCloseFM in a field and posting it on the Otto bus; the @Produce
 * methods return those same fields. SendOrderData must arrive before the views are built, because
 * the delivery-time request and submission read shopItem and shopDetail. Network work runs off the
 * UI thread, and all view changes go back through runOnUi or @UiThread methods.
 */
package com.mellenor.ui.fragment;

import android.app.ProgressDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mironor.ideliver.R;
import com.squareup.otto.Produce;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.DeliverTime;
import com.mellenor.bean.FmInfoBean;
import com.mellenor.bean.Gift;
import com.mellenor.bean.rpc.PwdCheckReq;
import com.mellenor.bean.Result;
import com.mellenor.bean.rpc.SendOrderReq;
import com.mellenor.bean.rpc.SendOrderRes;
import com.mellenor.bean.ShopDetail;
import com.mellenor.bean.ShopItem;
import com.mellenor.bean.ShoppingCarService;
import com.mellenor.bean.rpc.ShoppingTimeReq;
import com.mellenor.controller.ActivitiesController;
import com.mellenor.controller.OrderController;
import com.mellenor.controller.ShoppingCarController;
import com.mellenor.controller.ShopsController;
import com.mellenor.controller.UserController;
import com.mellenor.bean.Coupon;
import com.mellenor.bean.IChoose;
import com.mellenor.bean.MyAddress;
import com.mellenor.bean.UserInfo;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.service.location.BaiduLocationService;
import com.mellenor.ui.api.IBackEventStrategy;
import com.mellenor.utils.DeviceUtils;
import com.mellenor.utils.Dialog;
import com.mellenor.utils.ParseUtils;
import com.mellenor.utils.eventbus.BusProvider;
import com.mellenor.utils.eventbus.EventCloseFM;
import com.mellenor.utils.eventbus.EventOpenFM;
import com.mellenor.utils.eventbus.EventRestConfirm;
import com.mellenor.utils.eventbus.SendOrderData;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

@EFragment(R.layout.fm_confirmorder)
public class ConfirmOrderFragment extends SuperFragment implements View.OnClickListener, IBackEventStrategy {

    private static final String TAG = "ConfirmOrderFragment";

    @ViewById
    RelativeLayout back;
    @ViewById
    RelativeLayout fm_confirmorder_chooseaddr, fm_confirmorder_putaddr, fm_confirmorder_myAddr,
            fm_confirmorder_selecttime, fm_confirmorder_remarks, fm_confirmorder_coupons,
            fm_confirmorder_submit;
    @ViewById
    ImageView coupons_arrow_close;
    @ViewById
    RelativeLayout fm_confirmorder_bill_layout;
    @ViewById
    CheckBox fm_confirmorder_bill_cb;
    @ViewById
    LinearLayout fm_confirmorder_layout;
    @ViewById
    ScrollView fm_confirmorder_scroll;
    @ViewById
    TextView fm_confirmorder_sum, fm_confirmorder_count, fm_confirmorder_name, fm_confirmorder_phone, fm_confirmorder_sex,
            fm_confirmorder_addr, fm_confirmorder_coupons_tx, fm_confirmorder_coupons_value;
    @ViewById
    RelativeLayout fm_confirmorder_coupons_view;
    /**
     * Inline slot picker; its SelectTimeListener, set in initView, is what writes the chosen slot
     * into deliverTime.
     */
    @ViewById
    SelectTimeLayout fm_confirmorder_selecttime_view;
    @ViewById(R.id.fm_confirmorder_remarks_tx)
    TextView remarkTx;
    @ViewById(R.id.head_title)
    TextView headTitle;
    @ViewById(R.id.deliver_time)
    TextView deliverTimeTv;
    /**
     * Target fragment class of the most recent navigation event; it is overwritten before each
     * post.
     */
    Class clazz;
    /**
     * Last open event built by a click or result handler; openFM returns it, so it must be
     * assigned before every post(openFM()).
     */
    EventOpenFM openEvent;
    EventCloseFM closeEvent;
    /**
     * Today's date as yyyy-MM-dd, recomputed by resetData and compared against each slot's date.
     */
    String today;
    @Bean
    UserController userController;

    @Bean
    OrderController orderController;
    @Bean
    ShopsController shopsController;
    @Bean
    ShoppingCarController shoppingCarController;
    @Bean
    ActivitiesController mActivitiesController;
    @Bean
    BaiduLocationService mBaiduLocationService;
    /**
     * Rows for the price list, in display order; initShoppingData clears and refills it, and
     * createNewView renders it.
     */
    private List<Object> confirmOrderData = new ArrayList<Object>();
    /**
     * Remarks text returned by the remarks screen; null or empty leaves the remarks label blank.
     */
    private String remarkContent = null;
    /**
     * Chosen delivery address; SendOrder refuses to submit while it is null.
     */
    private MyAddress addr = null;
    // 每次进确认订单，生成一个时间戳
    private long currentTime = System.currentTimeMillis();

    /**
     * Slots fetched from the server; null means not yet loaded, or cleared by EventRestConfirm,
     * which makes the next show refetch them.
     */
    List<DeliverTime> deliverTimes;
    List<Coupon> coupon;
    /**
     * Slot that will be submitted; null makes SendOrder fall back to tmId "0" and today's date,
     * except for shops in state 3.
     */
    DeliverTime deliverTime;
    /**
     * True when addr is missing or no longer present in the user's saved list; refreshData
     * recomputes it before deciding which address panel to show.
     */
    boolean isDelete = false;
    /**
     * Created lazily once by showDialog and reused for later submissions.
     */
    ProgressDialog progressDialog;
    ShopItem shopItem;
    ShopDetail shopDetail;
    FmInfoBean fmInfoBean = null;
    /**
     * Reused request object; couponPwdCheck fills in the current user id and password before each
     * check.
     */
    private PwdCheckReq pwdCheckReq = new PwdCheckReq();

    private Dialog dialog = new Dialog();
    private UserInfo userInfo;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        userInfo = userController.getUserInfo();
        // Runs only when the fragment becomes visible; the user info is still reread when it is
        // hidden.
        if (!hidden) {
            // Clears the submit lock in case a previous submission left it set.
            openBtn();
            initView();
            // refreshData is used here, not initData, so an address chosen on another screen is
            // matched against the saved list and shown.
            refreshData();
            if (deliverTimes == null) {
                // Slots are fetched once per order; EventRestConfirm nulls deliverTimes so the
                // next order fetches again.
                initDeliverTime();
            }
            initShoppingData();
            // Each time the screen is shown it gets a new stamp, which SendOrder sends as the
            // order stamp.
            currentTime = System.currentTimeMillis();
            fm_confirmorder_scroll.fullScroll(ScrollView.FOCUS_UP);
        }

    }

    /**
     * Delivered through EventBus, which is registered in onResume; it wipes the displayed contact
     * and the selections so the next order starts empty.
     */
    public void onEvent(EventRestConfirm event) {
        fm_confirmorder_addr.setText("");
        fm_confirmorder_name.setText("");
        fm_confirmorder_sex.setText("");
        fm_confirmorder_phone.setText("");
        deliverTimeTv.setText("");
        addr = null;
        deliverTimes = null;
        deliverTime = null;
        remarkContent = "";
    }

    /**
     * Runs once after AndroidAnnotations binds the views; it uses initData, which only picks
     * between the choose and add address panels and does not display addr.
     */
    @AfterViews
    public void init() {
        openBtn();
        initView();
        initData();
        if (deliverTimes == null) {
            initDeliverTime();
        }
        initShoppingData();
    }

    /**
     * Recomputes cart totals, then decides which of the three address panels is visible. If addr
     * is still in the saved list, its contact details are shown. Otherwise the choose-address
     * panel is shown when saved addresses exist, and the add-address panel when none exist.
     */
    public void refreshData() {
        shoppingCarController.calculate();
        float sumMoney = shoppingCarController.getTotalCost();
        // Total quantity wrapped in small HTML labels; Html.fromHtml turns the small tags into
        // styled text.
        fm_confirmorder_count.setText(Html.fromHtml("<small>共</small> "
                + shoppingCarController.getTotal() + " <small>份</small>"));
        fm_confirmorder_sum.setText(Html.fromHtml("<small>¥</small>"
                + ParseUtils.formatPrice(sumMoney)));
        if (!TextUtils.isEmpty(remarkContent)) {
            remarkTx.setText(remarkContent);
        } else {
            remarkTx.setText("");
        }
        // The loop leaves isDelete false only if some saved address has addr's id. Example: saved
        // ids [A, B] and addr B gives true after A, then false and a break at B. With addr null or
        // an empty list, it is true.
        if (addr != null && userController.queryAddrList().size() > 0) {
            for (int i = 0; i < userController.queryAddrList().size(); i++) {
                if (addr.getAddrId().equals(
                        userController.queryAddrList().get(i).getAddrId())) {
                    isDelete = false;
                    break;
                } else {
                    isDelete = true;
                }
            }
        } else {
            isDelete = true;
        }

        if (addr != null && !isDelete) {
            fm_confirmorder_name.setText(addr.getContact());
            String sex = "";
            // Sex code 2 and 1 map to the two honorifics; any other value shows an empty string.
            if (addr.getSex() == 2)
                sex = "先生";
            else if (addr.getSex() == 1)
                sex = "女士";
            fm_confirmorder_sex.setText("" + sex);
            fm_confirmorder_phone.setText(addr.getPhone());
            fm_confirmorder_addr.setText("" + addr.getAddrName());
            fm_confirmorder_chooseaddr.setVisibility(View.GONE);
            fm_confirmorder_myAddr.setVisibility(View.VISIBLE);
            fm_confirmorder_putaddr.setVisibility(View.GONE);
        } else {

            if (userController.queryAddrList() != null
                    && userController.queryAddrList().size() > 0) {
                fm_confirmorder_chooseaddr.setVisibility(View.VISIBLE);
                fm_confirmorder_myAddr.setVisibility(View.GONE);
                fm_confirmorder_putaddr.setVisibility(View.GONE);
            } else {
                fm_confirmorder_myAddr.setVisibility(View.GONE);
                fm_confirmorder_putaddr.setVisibility(View.VISIBLE);
                fm_confirmorder_chooseaddr.setVisibility(View.GONE);
            }

        }

        setCouponsView();
    }

    /**
     * Sums the face values of the cart's coupons and shows the total as a deduction, or shows the
     * plain coupon label when there are none. Example: values "5" and "3.5" give 8.5, displayed as
     * "-￥" plus String2Money(8.5). A value that fails to parse is skipped and adds 0.
     */
    public void setCouponsView() {
        coupon = shoppingCarController.getCouponList();
        if (coupon != null && coupon.size() > 0) {
            String couponStr = "";
            float couponValue = 0;
            for (int i = 0; i < coupon.size(); i++) {
                String value = coupon.get(i).getcValue();
                try {
                    float cv = Float.parseFloat(value);
                    couponValue = couponValue + cv;
                } catch (Exception e) {
                }
            }

            couponStr = "-￥" + ParseUtils.String2Money(couponValue);
            fm_confirmorder_coupons_value.setText(couponStr);
            fm_confirmorder_coupons_view.setVisibility(View.VISIBLE);
            fm_confirmorder_coupons_tx.setVisibility(View.GONE);
        } else {
            fm_confirmorder_coupons_view.setVisibility(View.GONE);
            fm_confirmorder_coupons_tx.setVisibility(View.VISIBLE);
        }
    }

    /**
     * First-time fill of totals and address panels; it never shows addr itself, only whether
     * addresses exist. It also rebuilds the price rows.
     */
    public void initData() {
        shoppingCarController.calculate();
        float sumMoney = shoppingCarController.getTotalCost();
        fm_confirmorder_count.setText(Html.fromHtml("<small>共</small> "
                + shoppingCarController.getTotal() + " <small>份</small>"));
        fm_confirmorder_sum.setText(Html.fromHtml("<small>¥</small>"
                + ParseUtils.formatPrice(sumMoney)));

        if (userController.queryAddrList() != null
                && userController.queryAddrList().size() > 0) {
            fm_confirmorder_chooseaddr.setVisibility(View.VISIBLE);
            fm_confirmorder_myAddr.setVisibility(View.GONE);
            fm_confirmorder_putaddr.setVisibility(View.GONE);
        } else {
            fm_confirmorder_myAddr.setVisibility(View.GONE);
            fm_confirmorder_putaddr.setVisibility(View.VISIBLE);
            fm_confirmorder_chooseaddr.setVisibility(View.GONE);
        }
        setCouponsView();
        initShoppingData();
    }

    /**
     * Takes the first saved address as the chosen one and shows it; it does nothing when the list
     * is empty.
     */
    public void showUI() {
        if (userController.queryAddrList().size() > 0) {
            addr = userController.queryAddrList().get(0);
            fm_confirmorder_name.setText(addr.getContact());
            String sex = "";
            if (addr.getSex() == 2)
                sex = "先生";
            else if (addr.getSex() == 1)
                sex = "女士";
            fm_confirmorder_sex.setText("" + sex);
            fm_confirmorder_phone.setText(addr.getPhone());
            fm_confirmorder_addr.setText("" + addr.getAddrName());
            fm_confirmorder_chooseaddr.setVisibility(View.GONE);
            fm_confirmorder_myAddr.setVisibility(View.VISIBLE);
            fm_confirmorder_putaddr.setVisibility(View.GONE);
        }
    }

    private ShoppingTimeReq shoppingTimeReq;

    /**
     * Requests the shop's delivery slots, so shopDetail must already be set. The work is handed to
     * executeTask, and the view update is routed back through runOnUi.
     */
    public void initDeliverTime() {
        shoppingTimeReq = new ShoppingTimeReq();
        shoppingTimeReq.setsId(shopDetail.getsId());
        executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // A RetrofitError is caught silently below, leaving deliverTimes null, so
                    // tapping the time row later shows a "cannot get delivery time" toast.
                    deliverTimes = orderController
                            .getShoppingTimeList(shoppingTimeReq).getList();
                    if (deliverTimes != null) {
                        // Runs before the UI update so that the first slot's content already
                        // carries the next-day prefix when it is shown.
                        resetData(deliverTimes);
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                // For a shop in state 3 no slot is preselected, and SendOrder
                                // refuses to submit until one is picked. Otherwise the first slot,
                                // if any, becomes the default.
                                if (shopItem.getState() == 3 || deliverTimes.isEmpty()) {
                                    deliverTimeTv.setText("");
                                    deliverTimeTv.setHint("希望何时送达");
                                } else {
                                    deliverTime = deliverTimes.get(0);
                                    deliverTimeTv
                                            .setText(deliverTime.getContent());
                                }
                            }
                        });
                    }
                } catch (RetrofitError e) {
                }

            }
        });
    }

    /**
     * Builds the price rows in a fixed order: chosen goods, gifts with quantity above 0, a
     * delivery-fee row, a meal-box row, then one row per coupon. Fee rows need shopDetail; without
     * it, only goods, gifts and coupons appear.
     */
    public void initShoppingData() {
        confirmOrderData.clear();
        List<IChoose> list = shoppingCarController.getChosenGoodsList();
        confirmOrderData.addAll(list);
        List<Gift> giftList = mActivitiesController.getGiftList();
        for (int i = 0; i < giftList.size(); i++) {
            Gift gift = giftList.get(i);
            if (gift.getQty() > 0) {
                confirmOrderData.add(gift);
            }
        }
        if (shopDetail != null) {
            // The fee row is added only when the shop charges a positive delivery fee.
            if (shopDetail.getSendFee() > 0) {
                ShoppingCarService service = new ShoppingCarService();
                service.setName("外送费");
                service.setPrice("" + ParseUtils.String2Money(shopDetail.getSendFee()));
                confirmOrderData.add(service);

            }
            // The shop's meal-box fee decides whether the row appears, but the amount shown comes
            // from the cart controller's meal-box total.
            if (shopDetail.getMealsBoxFee() > 0) {
                ShoppingCarService mealsBoxService = new ShoppingCarService();
                mealsBoxService.setName("餐盒费");
                mealsBoxService.setPrice("" + ParseUtils.String2Money(shoppingCarController.getMealsBoxFee()));
                confirmOrderData.add(mealsBoxService);
            }
        }

        coupon = shoppingCarController.getCouponList();
        if (coupon != null && coupon.size() > 0) {
            for (int i = 0; i < coupon.size(); i++) {
                confirmOrderData.add(coupon.get(i));
            }
        }
        createNewView(confirmOrderData);

    }


    /**
     * Inflates one item_pricelist_lv row per entry and replaces everything in the container, so
     * calling it again does not duplicate rows. Each row type formats its name, quantity and price
     * differently.
     */
    public void createNewView(List<Object> confirmOrderData) {

        fm_confirmorder_layout.removeAllViews();
        int total = confirmOrderData.size();
        for (int i = 0; i < confirmOrderData.size(); i++) {
            View convertView = View.inflate(getActivity(),
                    R.layout.item_pricelist_lv, null);
            TextView name = (TextView) convertView
                    .findViewById(R.id.item_pricelist_lv_name);
            TextView num = (TextView) convertView
                    .findViewById(R.id.item_pricelist_lv_num);
            TextView price = (TextView) convertView
                    .findViewById(R.id.item_pricelist_lv_price);
            LinearLayout adjust = (LinearLayout) convertView
                    .findViewById(R.id.item_goods_adjust);
            TextView prop = (TextView) convertView
                    .findViewById(R.id.item_goods_prop);
            // Hidden by default; only goods with chosen options or SG entries show the option
            // line.
            adjust.setVisibility(View.GONE);
            Object obj = confirmOrderData.get(i);
            if (obj instanceof IChoose) {
                IChoose cg = (IChoose) obj;
                if(cg.getChosenOptList().size() > 0 || cg.getChosenSGList().size() > 0){
                    // restName is called before getNames so the option text shown reflects the
                    // current choices.
                    shoppingCarController.restName(cg);
                    adjust.setVisibility(View.VISIBLE);
                    prop.setText(Html.fromHtml(cg.getNames()));
                }else {
                    adjust.setVisibility(View.GONE);
                }
                name.setText(Html.fromHtml(cg.getgName()));
                num.setText("×" + cg.getChosenNum());
                // The line total is unit price times chosen quantity. Example: 12.5 × 2 is shown
                // as ￥ plus String2Money(25).
                price.setText(Html.fromHtml(
                        "<small>￥</small>" +
                        ParseUtils.String2Money(cg.getPrice() * cg.getChosenNum())));

            } else if (obj instanceof ShoppingCarService) {
                ShoppingCarService sc = (ShoppingCarService) obj;
                name.setText(sc.getName());
                num.setText("");
                price.setText(Html.fromHtml("<small>￥</small>"
                        +sc.getPrice()));

            } else if (obj instanceof Gift) {
                Gift gift = (Gift) obj;
                name.setText(gift.getaName());

                // A gift priced at 0 shows the free label. A positive price is charged as price ×
                // qty. A negative price is a discount, shown as a minus with the absolute total.
                // Example: -3 × 2 shows "-￥" plus String2Money(6) and a blank quantity.
                if (gift.getPrice() == 0){
                    num.setText("×" + gift.getQty());
                    price.setText("赠送");
                }else if (gift.getPrice() > 0){
                    num.setText("×" + gift.getQty());
                    price.setText(Html.fromHtml(
                            "<small>￥</small>"
                            + ParseUtils.String2Money(gift.getPrice() * gift.getQty())));
                }else{
                    num.setText("");
                    price.setText(Html.fromHtml("-<small>￥</small>"
                            +ParseUtils.String2Money(Math.abs(gift.getPrice() * gift.getQty()))));
                }
            } else if (obj instanceof Coupon) {
                Coupon coupon = (Coupon) obj;
                name.setText("优惠券");
                num.setText("×1");
                // An unparsable coupon value is shown as a deduction of 0.
                float couponCv = 0;
                try {
                    couponCv = Float.parseFloat(coupon.getcValue());
                } catch (Exception e) {
                }
                price.setText(Html.fromHtml("-<small>￥</small>"
                                +ParseUtils.String2Money(couponCv)));
            }
            fm_confirmorder_layout.addView(convertView);
        }
    }

    /**
     * Runs on every show and rebinds every listener, replacing the ones set earlier.
     */
    public void initView() {

        // The title includes the shop name only once shopItem has arrived through SendOrderData.
        if(shopItem != null) {
            headTitle.setText("确认订单 - " + shopItem.getsName());
        }
        headTitle.setOnClickListener(this);
        fm_confirmorder_putaddr.setOnClickListener(this);
        fm_confirmorder_chooseaddr.setOnClickListener(this);
        fm_confirmorder_myAddr.setOnClickListener(this);
        fm_confirmorder_selecttime.setOnClickListener(this);
        fm_confirmorder_remarks.setOnClickListener(this);
        fm_confirmorder_coupons.setOnClickListener(this);
        coupons_arrow_close.setOnClickListener(this);
        // Checking the box swaps the raw checkbox drawable and reveals the bill section;
        // unchecking reverses both.
        fm_confirmorder_bill_cb
                .setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            fm_confirmorder_bill_cb
                                    .setBackgroundResource(R.raw.checkbox2);
                            fm_confirmorder_bill_layout
                                    .setVisibility(View.VISIBLE);
                        } else {
                            fm_confirmorder_bill_cb
                                    .setBackgroundResource(R.raw.checkbox1);
                            fm_confirmorder_bill_layout
                                    .setVisibility(View.GONE);
                        }
                    }
                });
        fm_confirmorder_submit.setOnClickListener(this);
        back.setOnClickListener(this);
        fm_confirmorder_selecttime_view
                .setSelectTimeListener(new SelectTimeLayout.SelectTimeListener() {

                    @Override
                    public void selectTime(DeliverTime time) {
                        // A null slot from the picker is ignored, keeping the previous choice.
                        if (time != null) {
                            deliverTime = time;
                            deliverTimeTv.setText(deliverTime.getContent());
                        }
                    }
                });
    }

    /**
     * AndroidAnnotations runs this on the UI thread, so SendOrder can call it from its background
     * thread.
     */
    @UiThread
    void showDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("订单正在提交中，请稍等...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Cancelable, so the user can dismiss the spinner while the request keeps running.
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    @UiThread
    void hideDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Runs on a background thread. It validates the address, and the slot for state-3 shops, then
     * builds the order from the address, cart, coupons and gifts, and sends it synchronously.
     * Result code 1 opens the order status screen, -2 with data opens the adjust-order screen with
     * the server's goods list, -3 shows the message and opens login, and anything else shows the
     * server message or a fallback text.
     */
    @Background
    public void SendOrder() {
        // Each early return below hides the dialog again, so the spinner does not stay up after a
        // rejected submission.
        showDialog();
        UserInfo userInfo = userController.getUserInfo();
        if (addr == null) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    hideDialog();
                    Toast.makeText(getActivity(), "请选择外送地址", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        final SendOrderReq orderReq = new SendOrderReq();
        orderReq.setsId(shopItem.getsId());
        orderReq.setuId(userInfo.getuId());
        orderReq.setPwd(userInfo.getPwd());
        orderReq.setContactor(addr.getContact());
        orderReq.setPhone(addr.getPhone());
        orderReq.setSex(addr.getSex());
        orderReq.setAddrId(addr.getAddrId());
        orderReq.setAddrName(addr.getAddrName());
        orderReq.setModeId(shopDetail.getModeId());
        String pushToken = DeviceUtils.getPushToken(mContext
                .getApplicationContext());
        orderReq.setToken(pushToken);

        if (deliverTime != null) {
            orderReq.setTmId(deliverTime.getId() + "");
            orderReq.setOrderDate(deliverTime.getDate());
        } else {
            // Shops in state 3 get no default slot in initDeliverTime, so the user must pick one
            // here.
            if(shopItem.getState() == 3) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        hideDialog();
                        Toast.makeText(getActivity(), "请选择外送时间", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            // Without a chosen slot, the order goes out with slot id "0" for today's date.
            orderReq.setTmId("0");
            orderReq.setOrderDate(formatDate());
        }

        orderReq.setRemarks(remarkTx.getText().toString() + "");
        orderReq.setMealsBoxSum(shoppingCarController.getMealsBoxFee());
        // Sends the per-visit stamp set in onHiddenChanged.
        orderReq.setStamp(currentTime + "");
        orderReq.setGoodsList(shoppingCarController.getOrderGoodsItemList());
        orderReq.setCouponList(shoppingCarController.getReqCouponsList());
        orderReq.setActyList(mActivitiesController.getOrderGiftList());
        try {
            // Locks the back and title buttons while the request is in flight; both the result and
            // error paths unlock them.
            closeBtn();
            final Result<SendOrderRes> result = orderController.v2_1sendOrder(orderReq);
            hideDialog();
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    openBtn();
                    if (result != null && 1 == result.code) {
                        // The status screen receives the request, the full result and shopDetail
                        // under fixed keys.
                        Map<String, Object> map = new HashMap<>();
                        map.put("req",orderReq);
                        map.put("res", result);
                        map.put("shopDetail", shopDetail);
                        fmInfoBean = new FmInfoBean(map, null);
                        clazz = OrderStatusFragment_.class;
                        openEvent = new EventOpenFM(clazz, fmInfoBean);
                        openEvent.setTransparent(true);
                        BusProvider.getInstance().post(openFM());
                    } else if (result != null && -2 == result.code && result.getData() != null) {
                        fmInfoBean = new FmInfoBean<>(result.getData().getGoodsList(), null);
                        clazz = AdjustOrderFragment_.class;
                        openEvent = new EventOpenFM(clazz, fmInfoBean);
                        openEvent.setTransparent(true);
                        BusProvider.getInstance().post(openFM());

                    } else if (result != null && -3 == result.code) {
                        showToast(result.getMsg());
                        clazz = LoginFragment_.class;
                        openEvent = new EventOpenFM(clazz, null);
                        BusProvider.getInstance().post(openFM());
                    } else {
                        Toast.makeText(mContext, result != null ? result.msg : "很抱歉,服务器又任性了", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (RetrofitError e) {
            // Only NETWORK, HTTP and CONVERSION get a toast; other kinds fall through silently,
            // but the lock and dialog are still cleared.
            switch (e.getKind()) {
                case NETWORK:
                    showToast("网络不给力，请检查您的网络！");
                    break;
                case HTTP:
                    showToast("很遗憾,网络不给力");
                    break;
                case CONVERSION:
                    showToast("很抱歉,服务器又任性了");
                    break;
            }
            openBtn();
            hideDialog();
        }

    }

    /**
     * Today's date as yyyy-MM-dd in the device's default time zone, used when no slot is chosen.
     */
    private String formatDate() {
        String format = "yyyy-MM-dd";
        DateFormat formatter = new SimpleDateFormat(format);
        String date = formatter.format(new Date());
        return date;
    }

    @Override
    public void retry() {
    }

    @Override
    public void pwdError() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both buses are registered for the whole resumed period: Otto for the @Produce methods,
        // and EventBus for onEvent. onPause undoes both registrations.
        BusProvider.getInstance().register(this);

        EventBus.getDefault().register(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);

        EventBus.getDefault().unregister(this);

    }

    /**
     * Otto calls producers when a subscriber registers, delivering the last stored event; a null
     * event (none posted yet) is not dispatched.
     */
    @Produce
    public EventCloseFM closeFM() {
        return closeEvent;
    }

    @Produce
    public EventOpenFM<Class, FmInfoBean> openFM() {
        return openEvent;
    }

    /**
     * The user info is read before the switch, so every click reads it, even clicks that don't
     * need the uid.
     */
    @Override
    public void onClick(View v) {
        String uid = userController.getUserInfo().getuId();
        switch (v.getId()) {
            // Tapping either the shown address or the choose panel opens the address picker,
            // passing this fragment's class as the return target.
            case R.id.fm_confirmorder_myAddr:
                clazz = SelectAddrFragment_.class;
                String fmObj = ConfirmOrderFragment_.class.getName();
                fmInfoBean = new FmInfoBean(fmObj, ConfirmOrderFragment_.class);
                openEvent = new EventOpenFM(clazz, fmInfoBean);
                BusProvider.getInstance().post(openFM());
                break;
            case R.id.fm_confirmorder_chooseaddr:
                clazz = SelectAddrFragment_.class;
                String chooseAddrFmObj = ConfirmOrderFragment_.class.getName();
                fmInfoBean = new FmInfoBean(chooseAddrFmObj, ConfirmOrderFragment_.class);
                openEvent = new EventOpenFM(clazz, fmInfoBean);
                BusProvider.getInstance().post(openFM());
                break;
            case R.id.fm_confirmorder_putaddr:
                // Adding an address needs a non-empty user id; otherwise the user is sent to
                // login.
                if (userController.getUserInfo() != null
                        && !userController.getUserInfo().getuId().equals("")) {
                    clazz = PutAddrFragment_.class;
                    fmInfoBean = new FmInfoBean("ConfirmOrderFragment",ConfirmOrderFragment_.class);
                    openEvent = new EventOpenFM(clazz, fmInfoBean);
                    BusProvider.getInstance().post(openFM());
                } else {
                    showToast("请先登录！");
                    clazz = LoginFragment_.class;
                    openEvent = new EventOpenFM(clazz, null);
                    BusProvider.getInstance().post(openFM());
                }

                break;
            case R.id.fm_confirmorder_selecttime:
                // deliverTimes stays null until the fetch succeeds, so before then the picker
                // cannot open.
                if (deliverTimes != null) {
                    Log.i("deliverTimes", deliverTimes.toString() + "");
                    // 弹出选择时间界面
                    fm_confirmorder_selecttime_view.refreshData(deliverTimes);
                } else {
                    showToast("无法获取外送时间！");
                }
                break;
            case R.id.fm_confirmorder_remarks:
                clazz = RemarksFragment_.class;
                String remarks = remarkTx.getText().toString();
                // The current remarks text is passed along so the remarks screen can start from
                // it; its result returns as a String through obtainInfo.
                fmInfoBean = new FmInfoBean(remarks, ConfirmOrderFragment_.class);
                openEvent = new EventOpenFM(clazz, fmInfoBean);
                BusProvider.getInstance().post(openFM());
                break;
            case R.id.fm_confirmorder_coupons:
                // Coupons need a logged-in user; with one, the password check decides whether the
                // coupon screen opens.
                if (uid == null || "".equals(uid)) {
                    clazz = LoginFragment_.class;
                    fmInfoBean = new FmInfoBean(null, ConfirmOrderFragment_.class);
                    openEvent = new EventOpenFM(clazz, fmInfoBean);
                    BusProvider.getInstance().post(openFM());
                } else {
                    couponPwdCheck();
                }
                break;
            case R.id.coupons_arrow_close:
                // 移除优惠券
                showToast("移除优惠券");
                shoppingCarController.clearCouponList();
                // initData rebuilds the totals, coupon label and price rows so the removed coupons
                // disappear at once.
                initData();
                break;
            case R.id.fm_confirmorder_submit:
                if (userController.getUserInfo() != null
                        && !userController.getUserInfo().getuId().equals("")) {
                    SendOrder();
                } else {
                    showToast("请先登录！");
                    clazz = LoginFragment_.class;
                    openEvent = new EventOpenFM(clazz, null);
                    BusProvider.getInstance().post(openFM());
                }

                break;
            case R.id.head_title:
            case R.id.back:
                // Ignored while an order is being submitted, because isClose is then true.
                if(!isClose){
                    handleBack();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Prefixes the next-day label to each slot whose date differs from today's. Example: with
     * today 2-01, a slot dated 2-02 reading "10:00" becomes the label plus "10:00". today is set
     * on the first iteration only, and an empty list leaves it unchanged. Each call adds the
     * prefix again, so it should run once per fetched list.
     */
    public void resetData(List<DeliverTime> timeList) {
        for (int i = 0; i < timeList.size(); i++) {
            DeliverTime deliverTime = timeList.get(i);
            if (i == 0) {
                today = convertTime(System.currentTimeMillis(), "yyyy-MM-dd");
            }
            if (!today.equals(deliverTime.getDate())) {
                deliverTime.setContent("明天" + deliverTime.getContent());
            }
        }
    }

    /**
     * Formats epoch milliseconds with the given pattern; a time of 0 yields an empty string.
     */
    public static String convertTime(long time, String format) {
        String s = "";
        if (time == 0) {
            s = "";
        } else {
            Date date = new Date(time);
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            s = sdf.format(date);
        }
        return s;
    }

    /**
     * Clears the cart's coupons so they don't carry over, then posts a close event for this
     * fragment with the destroy flag set.
     */
    private void handleBack() {
        shoppingCarController.clearCouponList();
        clazz = ConfirmOrderFragment_.class;
        closeEvent = new EventCloseFM(clazz, null);
        closeEvent.setDestory(true);
        BusProvider.getInstance().post(closeFM());
    }

    @Override
    protected void obtainInfo() {
        // The returned data's runtime type decides what changed: an address, remarks text, a
        // coupon list, or the shop data for a new order. Any non-null data then triggers
        // refreshData.
        if (getInfoBean() != null) {
            Object bean = getInfoBean().getData();
            if (bean != null) {
              if (bean instanceof MyAddress) {
                    addr = (MyAddress) bean;
                } else if (bean instanceof String) {
                    remarkContent = (String) bean;
                } else if (bean instanceof List) {
                  // Any List is treated as coupons and stored in the cart controller, which
                  // setCouponsView and initShoppingData read from.
                  coupon = (List<Coupon>) bean;
                  shoppingCarController.setShoppingCarCounponList(coupon);
              } else if (bean instanceof SendOrderData) {
                  SendOrderData data = (SendOrderData) bean;
                  shopItem = data.getShopItem();
                  shopDetail = data.getShopDetail();
              }
                refreshData();
            }
        }
    }

    /**
     * Runs on a background thread. It checks the stored password with the server before opening
     * the coupon screen. Code -1 shows a re-login dialog, 1 opens the coupon screen with shopItem,
     * -2 shows an error, and other codes do nothing.
     */
    @Background
    void couponPwdCheck() {
        if (!NetWorkCenter.isNetworkConnected(getActivity())) {
            showToast("网络根本没连,赶紧检查");
        } else {
            userInfo = userController.getUserInfo();
            pwdCheckReq.setuId(userInfo.getuId());
            pwdCheckReq.setPwd(userInfo.getPwd());
            try {
                CodeResult result = userController.pwdCheck(pwdCheckReq);
                if (result != null && result.getCode() == -1){
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            dialog.LoginToast(mContext, "您的账号已在其他地方登录，请重新登录", UseCouPonFragment_.class);
                        }
                    });

                }else if (result != null && result.getCode() == 1) {
                    clazz = UseCouPonFragment_.class;
                    fmInfoBean = new FmInfoBean(shopItem, ConfirmOrderFragment_.class);
                    openEvent = new EventOpenFM(clazz, fmInfoBean);
                    BusProvider.getInstance().post(openFM());
                } else if (result != null && result.getCode() == -2) {
                    showToast("很抱歉,服务器又任性了");
                }
            } catch (RetrofitError e) {
                // Each RetrofitError kind maps to a toast; NETWORK and HTTP share one message, and
                // CONVERSION and UNEXPECTED share another.
                switch (e.getKind()) {
                    case NETWORK:
                        showToast("很遗憾,网络不给力");
                        break;
                    case CONVERSION:
                        showToast("很抱歉,服务器又任性了");
                        break;
                    case HTTP:
                        showToast("很遗憾,网络不给力");
                        break;
                    case UNEXPECTED:
                        showToast("很抱歉,服务器又任性了");
                        break;
                }
            }
        }
    }

    @Override
    public void netError() {

    }

    /**
     * Back-key handling also goes through handleBack, so coupons are cleared there too; returning
     * true marks the event as handled.
     */
    @Override
    public boolean backOperate() {
        handleBack();
        return true;
    }

    /**
     * Submit lock; closeBtn sets it before the order request, and openBtn clears it on every
     * result, on error, and on each show.
     */
    private boolean isClose = false;

    private void closeBtn(){
        isClose = true;
    }
    private void openBtn(){
        isClose = false;

    }

}
