/*
 * Fills a shop detail view from a ShopDetail: logo, name and branch, rating image, comment count,
 * hours, licence photos, support items, minimum order and delivery fee, monthly sales, address,
 * notice and delivery scope tags. fillData inflates the layout on its first call and then fills
 * each section, hiding a section when its data is empty. clear blanks the texts and the logo but
 * leaves section visibility as it is. Tapping the address opens a map screen with the shop id and
 * coordinates, and tapping a licence photo opens it full size. mActivity, used for image loading
 * and navigation, is inherited from SuperLayout.
 */
package com.mellenor.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.squareup.picasso.Picasso;
import com.mellenor.bean.Info;
import com.mellenor.bean.ShopDetail;
import com.mellenor.bean.Support;
import com.mellenor.ui.activity.BigPicActivity;
import com.mellenor.ui.activity.DeliveryMapActivity_;
import com.mellenor.ui.activity.ShopInfoActivity;
import com.mellenor.ui.component.WordWrapView;
import com.mellenor.ui.view.SuperLayout;
import com.mellenor.utils.ParseUtils;
import com.mellenor.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopInfoDetailLayout extends SuperLayout {
    private ImageView logo, start;
    private TextView sName, addrOrNotice, commentsNum, times, sendPrice, deliver, sellNum, addr, notice, share, info;
    private LinearLayout addrLin, infoLin, noticeLin, supportLin, supportLi, busyTime;
    /**
     * These are the text colors from the layout, saved at inflate time. A price turned red for out
     * of range gets its normal color back on a later fillData.
     */
    private ColorStateList sendPriceColors, deliverColors;

    /**
     * Set by fillData and read by the helper methods and by onClick, so those need fillData to
     * have run first.
     */
    private ShopDetail shopDetail = null;
    private WordWrapView wordWrapView;
    public static final String TAG = "ShopInfoDetailLayout";
    /**
     * Stays null until the first inflate and then acts as the inflate-once flag. clear does
     * nothing while it is null.
     */
    private View view;

    public ShopInfoDetailLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ShopInfoDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShopInfoDetailLayout(Context context) {
        super(context);
    }

    private void initView() {
        if (view == null) {
            // With a non-null root, View.inflate attaches the layout to this view and returns that
            // root. The lookups below therefore search this whole view tree.
            view = View.inflate(getContext(), R.layout.layout_shopdetail, this);
            logo = (ImageView) view.findViewById(R.id.shopdetail_logo);
            sName = (TextView) view.findViewById(R.id.shopdetail_name);
            addrOrNotice = (TextView) view.findViewById(R.id.shopdetail_addrornotice);
            start = (ImageView) view.findViewById(R.id.shopdetail_start);
            commentsNum = (TextView) view.findViewById(R.id.shopdetail_comments);
            sendPrice = (TextView) view.findViewById(R.id.shopdetail_sendprice);
            deliver = (TextView) view.findViewById(R.id.shopdetail_deliver);
            sendPriceColors = sendPrice.getTextColors();
            deliverColors = deliver.getTextColors();
            sellNum = (TextView) view.findViewById(R.id.shopdetail_sellNum);
            addrLin = (LinearLayout) view.findViewById(R.id.shopdetail_addr);
            addr = (TextView) view.findViewById(R.id.shopdetail_addr_tx);
            share = (TextView) view.findViewById(R.id.shopdetail_share);
            noticeLin = (LinearLayout) view.findViewById(R.id.shopdetail_notice_lin);
            notice = (TextView) view.findViewById(R.id.shopdetail_notice);
            infoLin = (LinearLayout) view.findViewById(R.id.shopdetail_detail_lin);
            wordWrapView = (WordWrapView) view.findViewById(R.id.shopdetail_container);
            info = (TextView) view.findViewById(R.id.shopdetail_info);
            times = (TextView) view.findViewById(R.id.shopdetail_times);
            supportLin = (LinearLayout) view.findViewById(R.id.shopdetail_support_lin);
            busyTime = (LinearLayout) view.findViewById(R.id.busy_time);
            supportLi = (LinearLayout) view.findViewById(R.id.shopdetail_support);
            // The address row and the share text both report to this class's onClick.
            addrLin.setOnClickListener(this);
            share.setOnClickListener(this);

            mProveView = view.findViewById(R.id.shopdetail_prove_lin);
            mProveRecycleView = (RecyclerView) view.findViewById(R.id.shopdetail_prove);
        }
    }

    private RecyclerView mProveRecycleView;

    private View mProveView;

    /**
     * 填充界面
     */
    public void fillData(ShopDetail shopDetail) {
        // This must come first, because every widget field is null until the layout has been
        // inflated.
        initView();
        this.shopDetail = shopDetail;
        // logo
        getShopLogo();
        // name
        String name = "";
        String branch = "";
        if (!TextUtils.isEmpty(shopDetail.getsName())) {
            // The name is split at the first "(". For "Noodle House(East)", name becomes "Noodle
            // House" and branch becomes "(East)", with the parenthesis kept. When there is no "(",
            // branch stays empty. When sName is empty, neither text view is touched and both keep
            // their earlier text.
            int lefNo = shopDetail.getsName().indexOf("(");
            if (lefNo != -1) {
                name = shopDetail.getsName().substring(0, lefNo);
                branch = shopDetail.getsName().substring(lefNo);
            } else {
                name = shopDetail.getsName();
            }
            sName.setText(name);
            addrOrNotice.setText(branch);
        }
        // 评分
        setStartLevel(shopDetail.getScore());
        // 评论人数
        String commentNum = shopDetail.getCommentsNum();
        if (!TextUtils.isEmpty(commentNum)) {
            commentsNum.setVisibility(VISIBLE);
            // For a count of "12" the text shows "(12人评分)".
            commentsNum.setText("(" + shopDetail.getCommentsNum() + "人评分)");
        } else {
            commentsNum.setVisibility(GONE);
        }
        // 营业时间
        String hours = shopDetail.getHours();
        // 营业时间
        if (!TextUtils.isEmpty(hours)) {
            busyTime.setVisibility(VISIBLE);
            times.setText(hours);
        } else {
            busyTime.setVisibility(GONE);
        }
        //证照图片
        List<String> list = shopDetail.getCrpicList();
        if (list != null && !list.isEmpty()) {
            mProveView.setVisibility(VISIBLE);

            // Each fill installs a new horizontal layout manager and a new adapter for the row of
            // licence images.
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mProveRecycleView.setLayoutManager(manager);
            PicIntroductionAdapter mAdapter = new PicIntroductionAdapter(getContext(), list);
            mProveRecycleView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } else {
            mProveView.setVisibility(GONE);
        }
        // 支持的类型
        supportLi.removeAllViews();
        List<Support> support = shopDetail.getSupportList();
        if (support != null && support.size() > 0) {
            supportLin.setVisibility(VISIBLE);
            List<Support> supports = shopDetail.getSupportList();
            for (Support support1 : supports) {
                // The item is inflated without a parent and then attached with addView, which uses
                // the container's default layout params.
                View view = View.inflate(getContext(), R.layout.item_shopdetail_support_lv, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.support_image);
                TextView textView = (TextView) view.findViewById(R.id.support_text);
                Picasso.with(mActivity).load(support1.getPicUrl()).into(imageView);
                textView.setText(support1.getSuppor());
                supportLi.addView(view);
            }
        } else {
            supportLin.setVisibility(GONE);
        }
        // 超出范围
        if (!ParseUtils.String2Money(shopDetail.getToSendPrice()).equals("-1")) {
            sendPrice.setTextColor(sendPriceColors);
            // The double big tag enlarges the amount twice relative to the ￥ sign in front of it.
            sendPrice.setText(Html.fromHtml("￥<big><big>" + ParseUtils.String2Money(shopDetail.getToSendPrice()) + "</big></big>"));
        } else {
            sendPrice.setTextColor(Color.RED);
            sendPrice.setText("超出范围");
        }
        // 超出范围
        if (!ParseUtils.String2Money(shopDetail.getSendFee()).equals("-1")) {
            deliver.setTextColor(deliverColors);
            deliver.setText(Html.fromHtml("￥<big><big>" + ParseUtils.String2Money(shopDetail.getSendFee()) + "</big></big>"));
        } else {
            deliver.setTextColor(Color.RED);
            deliver.setText("超出范围");
        }
        // 销售数量
        sellNum.setText(Html.fromHtml("<big><big>" + shopDetail.getMonthSales() + "</big></big>"));
        // 地址
        addr.setText(shopDetail.getAddr());
        // 公告
        if (!TextUtils.isEmpty(shopDetail.getNotice())) {
            noticeLin.setVisibility(VISIBLE);
            notice.setText(shopDetail.getNotice());
        } else {
            noticeLin.setVisibility(GONE);
        }

        fullShopKeys();

    }

    /**
     * 设置shopKeys
     */
    @SuppressLint("ResourceAsColor")
    private void fullShopKeys() {
        // The old scope tags are cleared first, so refilling does not duplicate them.
        wordWrapView.removeAllViews();
        // 商家配送范围
        if (!TextUtils.isEmpty(shopDetail.getInfo())) {
            infoLin.setVisibility(VISIBLE);
            String[] strs = shopDetail.getScopeList();
            for (int i = 0; i < strs.length; i++) {
                // Each scope entry becomes one white TextView, and WordWrapView places these tags.
                TextView textview = new TextView(mActivity);
                textview.setText(strs[i]);
                textview.setTextColor(Color.WHITE);
                wordWrapView.addView(textview);
            }
            info.setText(shopDetail.getInfo());
        } else {
            infoLin.setVisibility(GONE);
        }
    }

    /**
     * 获取shopLogo
     */
    private void getShopLogo() {
        if (!TextUtils.isEmpty(shopDetail.getShopPic())) {
            Picasso.with(mActivity).load(shopDetail.getShopPic()).into(logo);
        } else {
            // Any pending load is cancelled so that an earlier image cannot land in the logo after
            // it has been blanked.
            Picasso.with(getContext()).cancelRequest(logo);
            logo.setImageDrawable(null);
        }
    }

    /**
     * 设置评分
     *
     * @param score
     */
    private void setStartLevel(float score) {
        // Every whole point of score adds half a star, and each bound is inclusive. For example,
        // 6.5 fails 6 >= score but passes 7 >= score, giving start3_5. A score of 1 gives
        // start0_5, anything above 9 gives start5, and only exactly 0 gives start0. A negative
        // score also falls to start0_5.
        if (0 == score) {
            start.setBackgroundResource(R.raw.start0);
        } else if (1 >= score) {
            start.setBackgroundResource(R.raw.start0_5);
        } else if (2 >= score) {
            start.setBackgroundResource(R.raw.start1);
        } else if (3 >= score) {
            start.setBackgroundResource(R.raw.start1_5);
        } else if (4 >= score) {
            start.setBackgroundResource(R.raw.start2);
        } else if (5 >= score) {
            start.setBackgroundResource(R.raw.start2_5);
        } else if (6 >= score) {
            start.setBackgroundResource(R.raw.start3);
        } else if (7 >= score) {
            start.setBackgroundResource(R.raw.start3_5);
        } else if (8 >= score) {
            start.setBackgroundResource(R.raw.start4);
        } else if (9 >= score) {
            start.setBackgroundResource(R.raw.start4_5);
        } else {
            start.setBackgroundResource(R.raw.start5);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shopdetail_addr:
                // The shop id and coordinates are packed into an Info with ShopInfoActivity as its
                // origin and handed to Utils.openActivity. This needs shopDetail to have been set
                // by fillData.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("sId", shopDetail.getsId());
                map.put("lat", shopDetail.getLat());
                map.put("lng", shopDetail.getLng());
                Info<Map<String, Object>> info = new Info<Map<String, Object>>();
                info.setData(map);
                info.setOrigin(ShopInfoActivity.class);
                Utils.openActivity(mActivity, DeliveryMapActivity_.class, info);
                break;
            default:
                break;
        }
    }

    /**
     * 清空内容
     */
    public void clear() {
        // Only text and the logo are reset. The logo gets the tu background, the rating returns to
        // start0, and section visibility, support rows, scope tags and licence images stay as they
        // were.
        if (view != null) {
            Picasso.with(getContext()).cancelRequest(logo);
            logo.setImageDrawable(null);
            logo.setBackgroundResource(R.raw.tu);
            sName.setText("");
            addrOrNotice.setText("");
            start.setBackgroundResource(R.raw.start0);
            commentsNum.setText("");
            times.setText("");
            sendPrice.setText("");
            deliver.setText("");
            sellNum.setText("");
            addr.setText("");
            notice.setText("");
            info.setText("");
        }
    }


    /**
     * Shows the licence image URLs in a horizontal RecyclerView and keeps the list passed in by
     * fillData, which is never empty.
     */
    class PicIntroductionAdapter extends RecyclerView.Adapter<ImageHolder> {
        private List<String> sourceData;
        private Context context;

        public PicIntroductionAdapter(Context context, List<String> sourceData) {
            this.context = context;
            this.sourceData = sourceData;
        }

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated without a parent, and the ImageView is stored on the holder once at
            // creation.
            View view = View.inflate(context, R.layout.item_shopdetail_prove_rv, null);
            ImageHolder imageHolder = new ImageHolder(view);
            imageHolder.imageView = (ImageView) view.findViewById(R.id.ImageView);
            return imageHolder;
        }

        @Override
        public void onBindViewHolder(final ImageHolder imageHolder, final int i) {
            String url = sourceData.get(i);
            // An empty URL shows tu directly. Otherwise tu serves as both the placeholder while
            // loading and the image shown on error.
            if (!TextUtils.isEmpty(url)) {
                Picasso.with(context).load(url).error(R.raw.tu).placeholder(R.raw.tu).into(imageHolder.imageView);
            } else {
                imageHolder.imageView.setImageResource(R.raw.tu);
            }
            // A new listener is set on every bind and captures that bind's position i. It reads
            // the URL at i again when tapped and starts BigPicActivity with it under "big_pic".
            imageHolder.imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //查看大图
                    Intent mIntent = new Intent(getContext(), BigPicActivity.class);
                    mIntent.putExtra("big_pic", sourceData.get(i));
                    getContext().startActivity(mIntent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return sourceData.size();
        }
    }

    /**
     * Its imageView is filled in by onCreateViewHolder rather than by the constructor.
     */
    public class ImageHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageHolder(View itemView) {
            super(itemView);
        }
    }

}
