/*
 * Runs the order confirmation screen. It builds a price breakdown from the shopping cart model:
 * chosen goods, gifts with a positive quantity, a delivery fee, a meal box fee and coupons. It
 * also shows the chosen delivery address, loads delivery time slots in the background, and routes
 * clicks to address, remark, coupon, payment and submit handling. Results from other screens
 * arrive as an Info whose data is read by type in obtainInfo, which updates shared fields such as
 * addr, remarkContent, coupon and shopDetail. onResume then rebuilds every view from those fields
 * and the cart model, so it relies on init having created mActController first.
 */
package com.mellenor.ui.activity;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mironor.ideliver.util.Utils;
import com.mellenor.Constant;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.Coupon;
import com.mellenor.bean.DeliverTime;
import com.mellenor.bean.Gift;
import com.mellenor.bean.IChoose;
import com.mellenor.bean.Info;
import com.mellenor.bean.MyAddress;
import com.mellenor.bean.ShopDetail;
import com.mellenor.bean.ShopItem;
import com.mellenor.bean.ShoppingCarService;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.PwdCheckReq;
import com.mellenor.bean.rpc.ShoppingTimeReq;
import com.mellenor.controller.ConfirmOrderActController;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.ui.fragment.SelectTimeLayout;
import com.mellenor.utils.Dialog;
import com.mellenor.utils.LogUtil;
import com.mellenor.utils.ParseUtils;
import com.mellenor.utils.eventbus.EventRestConfirm;
import com.mellenor.utils.eventbus.SendOrderData;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

//确认订单
@EActivity(R.layout.fm_confirmorder)
public class ConfirmOrderActivity extends BaseActivity {

    /**
     * Container for the price rows; createNewView empties it and refills it with one inflated row
     * per entry of confirmOrderData.
     */
    @ViewById(R.id.fm_confirmorder_layout)
    LinearLayout fm_confirmorder_layout;
    @ViewById(R.id.fm_confirmorder_name)
    TextView fm_confirmorder_name;
    @ViewById(R.id.fm_confirmorder_sex)
    TextView fm_confirmorder_sex;
    @ViewById(R.id.fm_confirmorder_phone)
    TextView fm_confirmorder_phone;
    @ViewById(R.id.fm_confirmorder_addr)
    TextView fm_confirmorder_addr;
    @ViewById(R.id.fm_confirmorder_count)
    TextView fm_confirmorder_count;
    @ViewById(R.id.fm_confirmorder_sum)
    TextView fm_confirmorder_sum;
    /**
     * These three address panels are switched so that only one is visible: chooseaddr when saved
     * addresses exist but none is chosen, myAddr when addr is shown, putaddr when there are no
     * saved addresses.
     */
    @ViewById(R.id.fm_confirmorder_chooseaddr)
    RelativeLayout fm_confirmorder_chooseaddr;
    @ViewById(R.id.fm_confirmorder_myAddr)
    RelativeLayout fm_confirmorder_myAddr;
    @ViewById(R.id.fm_confirmorder_putaddr)
    RelativeLayout fm_confirmorder_putaddr;
    @ViewById(R.id.fm_confirmorder_selecttime)
    RelativeLayout fm_confirmorder_selecttime;
    @ViewById(R.id.fm_confirmorder_remarks)
    RelativeLayout fm_confirmorder_remarks;
    @ViewById(R.id.fm_confirmorder_bill_cb)
    CheckBox fm_confirmorder_bill_cb;
    @ViewById(R.id.fm_confirmorder_bill_layout)
    RelativeLayout fm_confirmorder_bill_layout;
    @ViewById(R.id.fm_confirmorder_submit)
    RelativeLayout fm_confirmorder_submit;
    /**
     * Picker that is filled with deliverTimes when the time row is tapped; its selection callback,
     * set in initView, writes deliverTime.
     */
    @ViewById(R.id.fm_confirmorder_selecttime_view)
    SelectTimeLayout fm_confirmorder_selecttime_view;
    @ViewById(R.id.fm_confirmorder_coupons)
    RelativeLayout fm_confirmorder_coupons;
    @ViewById
    ImageView coupons_arrow_close;
    @ViewById(R.id.back)
    RelativeLayout back;

    @ViewById(R.id.head_title)
    TextView headTitle;

    /**
     * Coupon summary row; refreshData and initData show it only when the cart holds coupons,
     * otherwise fm_confirmorder_coupons_tx is shown instead.
     */
    @ViewById
    RelativeLayout fm_confirmorder_coupons_view;
    @ViewById
    TextView fm_confirmorder_coupons_tx;
    @ViewById
    TextView fm_confirmorder_coupons_value;

    @ViewById(R.id.deliver_time)
    TextView deliverTimeTv;

    @ViewById
    ScrollView fm_confirmorder_scroll;
    private ShoppingTimeReq shoppingTimeReq;
    /**
     * Null means the slots are not loaded yet or were reset by onEvent; onResume starts a fetch
     * only while this is null.
     */
    List<DeliverTime> deliverTimes;

    /**
     * Delivery slot chosen for the order; null until the first slot is auto-selected or the user
     * picks one.
     */
    public DeliverTime deliverTime;
    private UserInfo userInfo;
    /**
     * Mixed list of IChoose, Gift, ShoppingCarService and Coupon entries; createNewView picks each
     * row's layout by instanceof.
     */
    private List<Object> confirmOrderData = new ArrayList<Object>();

    /**
     * Set only when the incoming Info carries a SendOrderData; initLayout and initShoppingData
     * read shopDetail for payment options and fees.
     */
    public ShopItem shopItem;
    public ShopDetail shopDetail;
    
    @ViewById(R.id.fm_confirmorder_remarks_tx)
    public TextView remarkTx;
    private ConfirmOrderActController mActController;

    /**
     * Both are filled from results of the remarks and address screens through obtainInfo; null
     * means nothing chosen yet.
     */
    public String remarkContent = null;
    public MyAddress addr = null;
    /**
     * Refreshed on every onResume.
     */
    public long currentTime = System.currentTimeMillis();

    /**
     * Recomputed by refreshData; true when addr is null or its id no longer appears in the saved
     * address list.
     */
    boolean isDelete = false;

    List<Coupon> coupon;
    private PwdCheckReq pwdCheckReq = new PwdCheckReq();
    private Dialog dialog = new Dialog();
    /**
     * Keeps couponPwdCheck from opening the coupon screen more than once; onResume clears it.
     */
    private boolean launchCoupon = false;
    public ImageView onlinePayImage, deliverPayImage;
    public RelativeLayout onlineLayout, deliverLayout;
    /**
     * Today's date as "yyyy-MM-dd", set by resetData when it reads the first slot.
     */
    String today;

    /**
     * Reset event: clears the shown contact and address, drops addr and the chosen slot, and nulls
     * deliverTimes so the next onResume fetches slots again. An empty remark is treated like null
     * by refreshData.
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
     * obtainInfo must run before initLayout, because it is what sets shopDetail from a
     * SendOrderData, and initLayout reads shopDetail to decide whether online payment is offered.
     */
    @AfterViews
    public void init() {
        obtainInfo();
        initLayout();
    }

    private void initLayout() {
        // Created here because onResume calls mActController.openBtn and the payment and submit
        // clicks all go through it.
        mActController = new ConfirmOrderActController(mContext, this);
        onlinePayImage = (ImageView) findViewById(R.id.pay_online_image);
        deliverPayImage = (ImageView) findViewById(R.id.pay_deliver_image);
        onlineLayout = (RelativeLayout) findViewById(R.id.pay_online);
        onlineLayout.setOnClickListener(this);
        deliverLayout = (RelativeLayout) findViewById(R.id.pay_deliver);
        deliverLayout.setOnClickListener(this);
        // ------------------------------------------------------------------------------
        // 在线支付是否开放
        onlineLayout.setVisibility(View.GONE);
        // Online payment is shown only when shopDetail and its support list are non-null and
        // getIsOnlinePay() is 1; in every other case it stays hidden and the pay-on-delivery image
        // is set to the rediobox1 resource.
        if (shopDetail != null && shopDetail.getSupportList() != null) {
            if (shopDetail.getIsOnlinePay() == 1) {
                onlineLayout.setVisibility(View.VISIBLE);
            }
            // 不开放时适配
            else {
                deliverPayImage.setImageResource(R.raw.rediobox1);
            }
        } 

        else {
            deliverPayImage.setImageResource(R.raw.rediobox1);
        }
    }

    /**
     * 在任何情况下都刷新的
     */
    public void refreshData() {
        // calculate must run first so that getTotalCost and getTotal reflect the current cart; a
        // total of 3 items renders as "共 3 份".
        mShoppingCarModel.calculate();
        float sumMoney = mShoppingCarModel.getTotalCost();
        fm_confirmorder_count.setText(Html.fromHtml("<small>共</small> " + mShoppingCarModel.getTotal()
                + " <small>份</small>"));
        fm_confirmorder_sum.setText(Html.fromHtml("<small>¥</small>" + ParseUtils.formatPrice(sumMoney)));
        if (!TextUtils.isEmpty(remarkContent)) {
            remarkTx.setText(remarkContent);
        } else {
            remarkTx.setText("");
        }

        // Checks whether addr is still among the saved addresses. With saved ids "3" and "7" and
        // addr id "7", the first pass sets isDelete true, the second matches, sets it false and
        // breaks. With no match it stays true, and an empty list or null addr sets it true
        // directly.
        if (addr != null && mUserModel.queryAddrList().size() > 0) {
            for (int i = 0; i < mUserModel.queryAddrList().size(); i++) {
                if (addr.getAddrId().equals(mUserModel.queryAddrList().get(i).getAddrId())) {
                    isDelete = false;
                    break;
                } else {
                    isDelete = true;
                }
            }
        } else {
            isDelete = true;
        }

        // Panel choice: a still-valid addr is shown in myAddr; otherwise saved addresses lead to
        // chooseaddr, and none at all to putaddr.
        if (addr != null && !isDelete) {
            fm_confirmorder_name.setText(addr.getContact());
            String sex = "";
            // Sex code 2 maps to 先生, 1 to 女士, and any other value leaves the label empty.
            if (addr.getSex() == 2) {
                sex = "先生";
            } else if (addr.getSex() == 1) {
                sex = "女士";
            }
            fm_confirmorder_sex.setText(sex + "");
            fm_confirmorder_phone.setText(addr.getPhone());
            fm_confirmorder_addr.setText(addr.getAddrName() + "");
            fm_confirmorder_chooseaddr.setVisibility(View.GONE);
            fm_confirmorder_myAddr.setVisibility(View.VISIBLE);
            fm_confirmorder_putaddr.setVisibility(View.GONE);
        } else if (mUserModel.queryAddrList() != null && mUserModel.queryAddrList().size() > 0) {
            fm_confirmorder_chooseaddr.setVisibility(View.VISIBLE);
            fm_confirmorder_myAddr.setVisibility(View.GONE);
            fm_confirmorder_putaddr.setVisibility(View.GONE);
        } else {
            fm_confirmorder_myAddr.setVisibility(View.GONE);
            fm_confirmorder_putaddr.setVisibility(View.VISIBLE);
            fm_confirmorder_chooseaddr.setVisibility(View.GONE);
        }
        setCouponsView();

    }

    public void setCouponsView() {
        // Adds up the face values of all cart coupons. A value that fails to parse is logged and
        // adds nothing, so "5", "x" and "3.5" give 8.5, shown as "-￥" plus String2Money(8.5).
        coupon = mShoppingCarModel.getCouponList();

        if (coupon != null && coupon.size() > 0) { // 优惠券
            float couponValue = 0f;
            for (int i = 0; i < coupon.size(); i++) {
                String value = coupon.get(i).getcValue(); // 优惠券面值
                try {
                    float cv = Float.parseFloat(value);
                    couponValue += cv;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }  

            String couponStr = "-￥" + ParseUtils.String2Money(couponValue);
            fm_confirmorder_coupons_value.setText(couponStr);
            fm_confirmorder_coupons_view.setVisibility(View.VISIBLE);
            fm_confirmorder_coupons_tx.setVisibility(View.GONE);
        } else {
            fm_confirmorder_coupons_view.setVisibility(View.GONE);
            fm_confirmorder_coupons_tx.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same totals header as refreshData, but the address panel here is chosen only from the saved
     * list and ignores addr. onResume calls refreshData right after this, so refreshData's choice
     * is the one that stays.
     */
    public void initData() {
        mShoppingCarModel.calculate();

        float sumMoney = mShoppingCarModel.getTotalCost();
        fm_confirmorder_count.setText(Html.fromHtml("<small>共</small> " + mShoppingCarModel.getTotal()
                + " <small>份</small>"));
        fm_confirmorder_sum.setText(Html.fromHtml("<small>¥</small>" + ParseUtils.formatPrice(sumMoney)));
        if (mUserModel.queryAddrList() != null && mUserModel.queryAddrList().size() > 0) {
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
     * Takes the first saved address as addr and shows it in myAddr; with no saved addresses
     * nothing changes.
     */
    public void showUI() {
        if (mUserModel.queryAddrList().size() > 0) {
            addr = mUserModel.queryAddrList().get(0);
            fm_confirmorder_name.setText(addr.getContact());
            String sex = "";
            if (addr.getSex() == 2) {
                sex = "先生";
            } else if (addr.getSex() == 1) {
                sex = "女士";
            }
            fm_confirmorder_sex.setText(sex + "");
            fm_confirmorder_phone.setText(addr.getPhone());
            fm_confirmorder_addr.setText(addr.getAddrName() + "");

            fm_confirmorder_chooseaddr.setVisibility(View.GONE);
            fm_confirmorder_myAddr.setVisibility(View.VISIBLE);
            fm_confirmorder_putaddr.setVisibility(View.GONE);
        }

    }

    /**
     * Requests the slot list for the shop's id on a background task. resetData runs on that thread
     * before the UI post, so slot labels already carry the "明天" prefix when the first slot is
     * checked.
     */
    public void initDeliverTime() {
        shoppingTimeReq = new ShoppingTimeReq();
        shoppingTimeReq.setsId(shopDetail.getsId());
        executeTask(new Runnable() {// 后台线程
                    @Override
                    public void run() {
                        try {
                            deliverTimes = mOrderModel.getShoppingTimeList(shoppingTimeReq).getList();
                            // An empty or null list leaves the view untouched. Only a
                            // RetrofitError is caught; it is logged and deliverTimes keeps
                            // whatever value it was given.
                            if (deliverTimes != null && !deliverTimes.isEmpty()) // 正常
                            {
                                resetData(deliverTimes);
                                runOnUI(new Runnable() {

                                    @Override
                                    public void run() {
                                        DeliverTime t = deliverTimes.get(0); 
                                        // The first slot is auto-selected only when its content is
                                        // exactly "尽快送达". A first slot dated on another day was
                                        // already prefixed with "明天", so it fails this check and
                                        // the field shows the hint instead.
                                        if (t != null && t.getContent().equals("尽快送达")) {
                                            deliverTime = deliverTimes.get(0);
                                            deliverTimeTv.setText(deliverTime.getContent());
                                        } else {
                                            deliverTimeTv.setText("");
                                            deliverTimeTv.setHint("希望何时送达");
                                        }
                                    }
                                });

                            }
                        } catch (RetrofitError e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Rebuilds the breakdown in a fixed order: chosen goods, gifts with quantity above zero,
     * delivery fee, meal box fee, then coupons. Clearing first keeps repeated calls from
     * duplicating entries.
     */
    public void initShoppingData() {
        confirmOrderData.clear();
        List<IChoose> list = mShoppingCarModel.getChosenGoodsList();
        confirmOrderData.addAll(list);

        List<Gift> giftList = mActivitiesModel.getGiftList();
        for (int i = 0; i < giftList.size(); i++) {
            Gift gift = giftList.get(i);
            if (gift.getQty() > 0) {
                confirmOrderData.add(gift);
            }
        }

        // Fee rows are added only when shopDetail is set. The delivery fee amount comes from
        // shopDetail, while the meal box amount comes from the cart model, and only the gate uses
        // shopDetail's meal box fee.
        if (shopDetail != null) {
            if (shopDetail.getSendFee() > 0) {
                ShoppingCarService service = new ShoppingCarService();
                service.setName("外送费");
                service.setPrice(ParseUtils.String2Money(shopDetail.getSendFee()) + "");
                confirmOrderData.add(service);
            }

            if (shopDetail.getMealsBoxFee() > 0) {
                ShoppingCarService service = new ShoppingCarService();
                service.setName("餐盒费");
                service.setPrice(ParseUtils.String2Money(mShoppingCarModel.getMealsBoxFee()) + "");
                confirmOrderData.add(service);
            }
        }

        coupon = mShoppingCarModel.getCouponList();
        if (coupon != null && coupon.size() > 0) { // 优惠券

            for (int i = 0; i < coupon.size(); i++) {
                confirmOrderData.add(coupon.get(i));
            }
        }

        createNewView(confirmOrderData);

    }

    /**
     * Removing all views first lets this be called again, from initData and from onResume, without
     * stacking old rows.
     */
    public void createNewView(List<Object> confirmOrderData) {

        fm_confirmorder_layout.removeAllViews();

        for (int i = 0; i < confirmOrderData.size(); i++) {
            View convertView = View.inflate(mActivity, R.layout.item_pricelist_lv, null);
            TextView name = (TextView) convertView.findViewById(R.id.item_pricelist_lv_name);
            TextView num = (TextView) convertView.findViewById(R.id.item_pricelist_lv_num);
            TextView price = (TextView) convertView.findViewById(R.id.item_pricelist_lv_price);

            LinearLayout adjust = (LinearLayout) convertView.findViewById(R.id.item_goods_adjust);

            TextView prop = (TextView) convertView.findViewById(R.id.item_goods_prop);
            adjust.setVisibility(View.GONE);
            Object obj = confirmOrderData.get(i);

            if (obj instanceof IChoose) {
                IChoose cg = (IChoose) obj;
                // The options row is shown only for goods with chosen options or sub-goods;
                // restName is called before getNames is read for its text.
                if (cg.getChosenOptList().size() > 0 || cg.getChosenSGList().size() > 0) {
                    mShoppingCarModel.restName(cg);
                    adjust.setVisibility(View.VISIBLE);
                    prop.setText(Html.fromHtml(cg.getNames()));
                } else {
                    adjust.setVisibility(View.GONE);
                }

                name.setText(Html.fromHtml(cg.getgName()));
                num.setText("×" + cg.getChosenNum());
                // Line total is unit price times count, so 12.5 × 2 shows as ￥ plus
                // String2Money(25).
                price.setText(Html.fromHtml("<small>￥</small>"
                        + ParseUtils.String2Money(cg.getPrice() * cg.getChosenNum())));
            } else if (obj instanceof ShoppingCarService) {
                ShoppingCarService sc = (ShoppingCarService) obj;
                name.setText(sc.getName());
                num.setText("");
                price.setText(Html.fromHtml("<small>￥</small>" + sc.getPrice()));
            } else if (obj instanceof Gift) {
                Gift gift = (Gift) obj;
                name.setText(gift.getaName());
                // Gift pricing: a price of 0 shows "赠送", a positive price shows price times
                // quantity, and a negative price is shown as a deduction of its absolute value
                // with the quantity blank, so -3 × 2 shows "-￥" plus String2Money(6).
                if (gift.getPrice() == 0) {
                    num.setText("×" + gift.getQty());
                    price.setText("赠送");
                } else if (gift.getPrice() > 0) {
                    num.setText("×" + gift.getQty());
                    price.setText(Html.fromHtml("<small>￥</small>"
                            + ParseUtils.String2Money(gift.getPrice() * gift.getQty())));
                } else {
                    // 负数
                    num.setText("");
                    price.setText(Html.fromHtml("-<small>￥</small>"
                            + ParseUtils.String2Money(Math.abs(gift.getPrice() * gift.getQty()))));
                }
            } else if (obj instanceof Coupon) { // 优惠券
                Coupon coupon = (Coupon) obj;

                // Each coupon gets its own row with quantity ×1 and its value as a deduction.
                name.setText("优惠券");
                num.setText("×1");
                price.setText(Html.fromHtml("-<small>￥</small>"
                        + ParseUtils.String2Money(Utils.ParseFloat(coupon.getcValue())) + ""));

            }
            fm_confirmorder_layout.addView(convertView);
        }

    }

    /**
     * Runs on every onResume; each set call replaces the previous listener, so repeated calls do
     * not stack handlers. Almost every click is routed to onClick.
     */
    public void initView() {
        if (shopItem != null) {
            headTitle.setText("确认订单" + " - " + shopItem.getsName());
        }
        headTitle.setOnClickListener(this);

        fm_confirmorder_putaddr.setOnClickListener(this);
        fm_confirmorder_chooseaddr.setOnClickListener(this);
        fm_confirmorder_myAddr.setOnClickListener(this);
        fm_confirmorder_selecttime.setOnClickListener(this);
        fm_confirmorder_remarks.setOnClickListener(this);
        fm_confirmorder_coupons.setOnClickListener(this);
        coupons_arrow_close.setOnClickListener(this);
        fm_confirmorder_bill_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The checkbox swaps its own background and shows the bill_layout section
                        // only while checked.
                        if (isChecked) {
                            fm_confirmorder_bill_cb.setBackgroundResource(R.raw.checkbox2);
                            fm_confirmorder_bill_layout.setVisibility(View.VISIBLE);

                        } else {
                            fm_confirmorder_bill_cb.setBackgroundResource(R.raw.checkbox1);
                            fm_confirmorder_bill_layout.setVisibility(View.GONE);
                        }
                    }
                });
        fm_confirmorder_submit.setOnClickListener(this);

        back.setOnClickListener(this);
        fm_confirmorder_selecttime_view.setSelectTimeListener(new SelectTimeLayout.SelectTimeListener() {
            @Override
            public void selectTime(DeliverTime time) {
                // A null selection is ignored, so the current deliverTime is kept.
                if (time != null) {
                    deliverTime = time;
                    deliverTimeTv.setText(deliverTime.getContent());
                }
            }
        });

    }

    /**
     * EventBus registration is paired with the unregister in onPause, so reset events are received
     * only while the screen is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Cleared here so the coupon screen can be opened again after returning from it.
        launchCoupon = false;
        EventBus.getDefault().register(this);

        userInfo = mUserModel.getUserInfo();

        mActController.openBtn(); 
        // 防止页面重复提交
        initView();
        // initData and then refreshData rebuild the totals, address panel and rows from the cart
        // model and from fields set by obtainInfo. refreshData runs last so the chosen addr wins
        // over the saved-list default.
        initData();
        refreshData();
        if (deliverTimes == null) {
            initDeliverTime();
        }

        initShoppingData();
        currentTime = System.currentTimeMillis();
        fm_confirmorder_scroll.fullScroll(ScrollView.FOCUS_UP);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * uid is read before the switch, and only the coupon branch uses it.
     */
    @Override
    public void onClick(View v) {
        String uid = mUserModel.getUserInfo().getuId();
        switch (v.getId()) {
            case R.id.fm_confirmorder_myAddr:// 编辑地址
            /* 跳转选择地址 */
                Class<SelectAddrActivity_> c = SelectAddrActivity_.class;
                // 1.原来的fragment
                String fmObj = ConfirmOrderActivity_.class.getName();
                // 2.原来的onActivityResult的requestCode
                Info<Object> fmInfoBean = new Info<Object>(fmObj, ConfirmOrderActivity_.class);
                // Every screen opened for a result uses request code 1. onActivityResult ignores
                // the code and instead sorts the returned data by its type in obtainInfo.
                openActivity4Result(c, fmInfoBean, 1);

                break;
            case R.id.fm_confirmorder_chooseaddr:
            /* 选择地址 */
                Info<Object> inf = new Info<Object>(ConfirmOrderActivity_.class.getName());
                inf.setOrigin(ConfirmOrderActivity_.class);
                openActivity4Result(SelectAddrActivity_.class, inf, 1);
                break;
            case R.id.fm_confirmorder_putaddr:
            /* 添加地址 */
                if (mUserModel.getUserInfo() != null && !mUserModel.getUserInfo().getuId().equals("")) {
                    Info<String> fmInfo = new Info<String>("ConfirmOrderFragment");
                    fmInfo.setOrigin(ConfirmOrderActivity_.class);
                    openActivity(PutAddrActivity_.class, fmInfo);
                } else {
                    showToast("请先登录!");
                    openActivity(LoginActivity_.class, null);
                }
                break;
            case R.id.fm_confirmorder_selecttime: // 选择送达时间
                // The picker can open only after initDeliverTime has filled deliverTimes.
                if (deliverTimes != null) {
                    LogUtil.d("deliverTimes", deliverTimes.toString() + "");
                    fm_confirmorder_selecttime_view.refreshData(deliverTimes);
                } else {
                    showToast("无法获取外送时间!");
                }
                break;
            case R.id.fm_confirmorder_remarks:
            /* 填写订单备注 */
                String remarks = remarkTx.getText().toString();
                Info<String> inf2 = new Info<String>(remarks);
                inf2.setOrigin(ConfirmOrderActivity_.class);
                openActivity4Result(RemarksActivity_.class, inf2, 1);
                break;
            case R.id.fm_confirmorder_coupons: // 使用优惠券
                // couponPwdCheck is an @Background method, so the password check runs off the UI
                // thread; without a uId the user goes to login with this screen as origin.
                if (uid != null && !"".equals(uid)) {
                    couponPwdCheck();
                }
                else {
                    Info<String> info = new Info<String>();
                    info.setOrigin(ConfirmOrderActivity_.class);
                    openActivity(LoginActivity_.class, info);
                }

                break;
            case R.id.coupons_arrow_close: // 移除优惠券
                showToast("移除优惠券");
                // After the cart's coupons are cleared, initData rebuilds the summary row and the
                // price rows without them.
                mShoppingCarModel.clearCouponList();
                initData();
                break;

            case R.id.pay_online:

                mActController.clickView(onlineLayout);
                break;
            case R.id.pay_deliver:
                mActController.clickView(deliverLayout);
                break;

            case R.id.fm_confirmorder_submit:
                if (mUserModel.getUserInfo() != null && !mUserModel.getUserInfo().getuId().equals("")) {
                    // Submission requires a chosen address; a delivery slot is not checked here
                    // before mActController.sendOrder is called.
                    if (addr == null) {
                        dismissProgressDialog();
                        showToastOnUI("请选择外送地址");
                        return;
                    }
                    mActController.sendOrder();
                }
                else {
                    showToast("请先登录!"); 
                    openActivity(LoginActivity_.class, null);
                }
                break;
            case R.id.head_title:
            case R.id.back:
                // handleBack runs only when the controller's isClose reports false.
                if (!mActController.isClose())
                    handleBack();
                break;

            default:
                break;
        }
    }

    /**
     * Labels slots in place. Any slot whose date differs from today's "yyyy-MM-dd" gets "明天" put
     * before its content, including dates more than one day ahead. Calling it twice on the same
     * list would add the prefix twice; onResume avoids this by fetching only while deliverTimes is
     * null.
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
     * A time of 0 gives an empty string; any other value is formatted with a new SimpleDateFormat
     * in the default time zone.
     */
    public static String convertTime(long time, String format) {
        String s;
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
     * Clears the cart's coupons before finishing, so they do not carry over to the next visit to
     * this screen.
     */
    private void handleBack() {
        mShoppingCarModel.clearCouponList();
        finish();
    }

    /**
     * Reads mInfo's data by runtime type: MyAddress sets addr, String sets the remark, any List is
     * cast to coupons and stored in the cart model, and SendOrderData sets the shop. refreshData
     * then redraws. With no info or null data, nothing changes.
     */
    protected void obtainInfo() {
        if (hasInfo()) {
            Object bean = mInfo.getData();
            if (bean != null) {
                if (bean instanceof MyAddress) {
                    this.addr = (MyAddress) bean;
                }
                else if (bean instanceof String) {
    // 订单备注
                    this.remarkContent = (String) bean;
                }
                else if (bean instanceof List) { // 优惠券
                     coupon = (List<Coupon>) bean;
                     mShoppingCarModel.setShoppingCarCounponList(coupon);
                }
    else if (bean instanceof SendOrderData) {
                    SendOrderData data = (SendOrderData) bean;  
                    shopItem = data.getShopItem();
                    shopDetail = data.getShopDetail();
                }
                refreshData();
            }
        }
    }

    /**
     * Verifies the stored account password before opening the coupon screen. Code -1 shows a
     * login-again dialog, 1 opens the coupon screen, -2 shows a server toast, and a null result or
     * any other code does nothing.
     */
    @Background
    void couponPwdCheck() {
        if (!NetWorkCenter.isNetworkConnected(mActivity)) {
            showToastOnUI("网络根本没连,赶紧检查");
        }
        else {
            // 获取账号和密码
            userInfo = mUserModel.getUserInfo();
            pwdCheckReq.setuId(userInfo.getuId());
            pwdCheckReq.setPwd(userInfo.getPwd());
            try {
                CodeResult result = mUserModel.pwdCheck(pwdCheckReq); 
                if (result != null && result.getCode() == -1) {
                    runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            dialog.LoginToast(mContext, "您的账号已在其他地方登录，请重新登录", UseCouPonActivity_.class);
                        }
                    });
                }
                else if (result != null && result.getCode() == 1) { // 验证通过
                    Info<ShopItem> info = new Info<ShopItem>(shopItem);
                    info.setOrigin(ConfirmOrderActivity_.class);
                    // The flag is set after the launch, so a second tap that arrives before
                    // onResume does not open the coupon screen twice.
                    if (!launchCoupon) // 跳转一次
                    {
                        openActivity4Result(UseCouPonActivity_.class, info, 1);
                        launchCoupon = true;
                    }

                }
                else if (result != null && result.getCode() == -2) {
                    showToastOnUI("很抱歉,服务器又任性了");
                }
            } catch (RetrofitError e) {
                // Retrofit failure kinds fall into two messages: NETWORK and HTTP show the network
                // toast, while CONVERSION and UNEXPECTED show the server toast.
                switch (e.getKind()) {
                    case NETWORK:
                        showToastOnUI("很遗憾,网络不给力");
                        break;
                    case CONVERSION:
                        showToastOnUI("很抱歉,服务器又任性了");
                        break;
                    case HTTP:
                        showToastOnUI("很遗憾,网络不给力");
                        break;
                    case UNEXPECTED:
                        showToastOnUI("很抱歉,服务器又任性了");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // The returned Info replaces mInfo and is handled like the starting data; a null
            // result intent leaves all state unchanged.
            mInfo = (Info) data.getSerializableExtra(Constant.INFO_NAME);
            obtainInfo();
        }
    }

    @Override
    public boolean backOperate() {
        handleBack();
        return true;
    }
}
