/*
 * Binds a mixed list of Goods, ChosenGoods and FillFooterGoods rows into one ListView row layout,
 * showing one of three sub-layouts per row type. getView inflates item_menulist_lv once per
 * recycled view and caches its children in a ViewHolder. It stores that holder as the tag of each
 * clickable child, so onClick can recover the bound Goods or ChosenGoods from the clicked view.
 * Cart changes go through ShoppingCarModel and option lookups through GoodsModel, and after a
 * change the adapter posts EventBus events and calls the LayoutControl. Button visibility depends
 * on the item's chosen count and, once set, the ShopItem's state and spending.
 */
package com.mellenor.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.squareup.picasso.Picasso;
import com.mellenor.bean.ChosenGoods;
import com.mellenor.bean.FillFooterGoods;
import com.mellenor.bean.Goods;
import com.mellenor.bean.OptionGroup;
import com.mellenor.bean.ShopItem;
import com.mellenor.model.GoodsModel;
import com.mellenor.model.GoodsModel_;
import com.mellenor.model.ShoppingCarModel;
import com.mellenor.model.ShoppingCarModel_;
import com.mellenor.ui.component.fastscroll.IViewHolder;
import com.mellenor.ui.fragment.ShopInfoMenuLayout;
import com.mellenor.utils.CloneUtils;
import com.mellenor.utils.ParseUtils;
import com.mellenor.utils.eventbus.EventGoodsDetails;
import com.mellenor.utils.eventbus.EventRefPrice;
import com.mellenor.utils.eventbus.EventShoppingCarChange;
import com.mellenor.utils.eventbus.EventShowDetails;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

/**
 * The adapter is the click listener for every clickable child of every row; onClick works out
 * which action to take from the clicked view's id.
 */
@SuppressLint("NewApi")
public class ShopMenuListAdapter extends BaseAdapter implements View.OnClickListener {

    private final static String TAG = "ShopMenuListAdapter";

    private Context context;

    /**
     * Placeholder and error drawable shared by every image load, decoded once from R.raw.tu in the
     * constructor so binding a row never decodes it again.
     */
    private Drawable tu;

    /**
     * Row source; each element is expected to be a Goods, ChosenGoods or FillFooterGoods, and
     * getView picks the sub-layout by its runtime type. An element of any other type leaves the
     * recycled view's sub-layout visibility as it was.
     */
    private List<Object> data;
    /**
     * Stays null until setShopItem is called; while null, getView and refGoodsView skip every
     * shop-state rule and only the chosen-count rules apply.
     */
    private ShopItem shopItem;
    /**
     * Dereferenced without a null check in onClick for adjust, child add, child minus, add, choose
     * and minus clicks, so it must be set before rows can be clicked.
     */
    private ShopInfoMenuLayout.LayoutControl mLayoutControl;

    private ShoppingCarModel shoppingCarModel;
    private GoodsModel mGoodsController;

    public void setLayoutControl(ShopInfoMenuLayout.LayoutControl layoutControl) {
        this.mLayoutControl = layoutControl;
    }

    public void setShopItem(ShopItem shopItem) {
        this.shopItem = shopItem;
    }

    public ShopMenuListAdapter(Context context, List<Object> data) {

        this.context = context;
        this.data = data;
        // The cart model changes chosen counts, and the goods model answers whether a goods has
        // options and which chosen entries belong to a gId.
        shoppingCarModel = ShoppingCarModel_.getInstance_(context);
        mGoodsController = GoodsModel_.getInstance_(context);

        Resources res = context.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(res, R.raw.tu);
        this.tu = new BitmapDrawable(res, bitmap);
    }

    @Override
    public int getCount() {
        // One row per element of data, footer rows included.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the element; code that needs the row object must
        // read data directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shared reference overwritten on every getView call; onClick never reads it and takes the
     * holder from the clicked view's tag instead.
     */
    ViewHolder viewHolder = null;

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation, lookups and listener setup run only for a fresh view; a recycled view reuses
        // the holder in its tag, so listeners are attached once per view, not once per bind.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the root's XML layout params are not applied and the
            // ListView supplies its own.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_menulist_lv, null);
            viewHolder.goodsView = (RelativeLayout) convertView.findViewById(R.id.item_goods);
            viewHolder.iv = (ImageView) convertView
                    .findViewById(R.id.item_menulist_lv_iv);
            viewHolder.heart = (ImageView) convertView
                    .findViewById(R.id.item_menulist_heart);
            viewHolder.glass = (ImageView) convertView
                    .findViewById(R.id.item_menulist_glass);
            viewHolder.mask = (ImageView) convertView
                    .findViewById(R.id.item_menulist_lv_mask);
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.item_menulist_lv_name);
            viewHolder.price = (TextView) convertView
                    .findViewById(R.id.item_menulist_lv_price);

            viewHolder.detail = (ImageView) convertView.findViewById(R.id.item_menulist_lv_detail);

            viewHolder.add = (RelativeLayout) convertView
                    .findViewById(R.id.item_menulist_lv_add);
            viewHolder.numview = (RelativeLayout) convertView
                    .findViewById(R.id.item_menulist_lv_numview);
            viewHolder.num = (TextView) convertView
                    .findViewById(R.id.item_menulist_lv_num);
            viewHolder.minus = (RelativeLayout) convertView
                    .findViewById(R.id.item_menulist_lv_minus);
            viewHolder.choose = (ImageView) convertView
                    .findViewById(R.id.item_menulist_lv_choose);
            viewHolder.na = (TextView) convertView
                    .findViewById(R.id.item_menulist_lv_na);

            // Every listener points at this adapter; which row was clicked is resolved later from
            // the tag set during binding.
            viewHolder.iv.setOnClickListener(this);
            viewHolder.goodsView.setOnClickListener(this);
            viewHolder.numview.setOnClickListener(this);
            viewHolder.add.setOnClickListener(this);
            viewHolder.minus.setOnClickListener(this);
            viewHolder.choose.setOnClickListener(this);
            viewHolder.detail.setOnClickListener(this);

            viewHolder.chosenGoodsView = (RelativeLayout) convertView.findViewById(R.id.item_chosengoods);
            viewHolder.adjust = (LinearLayout) convertView.findViewById(R.id.shopmenu_child_adjust);
            viewHolder.cMaskBottom = (ImageView) convertView.findViewById(R.id.shopmenu_child_maskbottom);
            viewHolder.cName = (TextView) convertView.findViewById(R.id.shopmenu_child_name);
            viewHolder.cAdd = (ImageView) convertView.findViewById(R.id.shopmenu_child_add);
            viewHolder.cNum = (TextView) convertView.findViewById(R.id.shopmenu_child_num);
            viewHolder.cMinus = (ImageView) convertView.findViewById(R.id.shopmenu_child_minus);

            viewHolder.adjust.setOnClickListener(this);
            viewHolder.cAdd.setOnClickListener(this);
            viewHolder.cMinus.setOnClickListener(this);

            viewHolder.menulist_lv_footer = (LinearLayout) convertView.findViewById(R.id.menulist_lv_footer);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Log.i(TAG, "---------");
        Object t = data.get(position);
        // Records the bound position on the holder, which starts at -1 until its first bind.
        viewHolder.position = position;

        // Each known row type shows its own sub-layout and hides the other two, which resets
        // whatever a recycled view showed for its previous row.
        if (t instanceof Goods) {

            viewHolder.goodsView.setVisibility(View.VISIBLE);
            viewHolder.chosenGoodsView.setVisibility(View.GONE);
            viewHolder.menulist_lv_footer.setVisibility(View.GONE);

            Goods item = (Goods) t;
            // onItemGoods binds first; then a null or empty sales URL hides the heart and a null
            // or empty detail picture hides the glass.
            onItemGoods(position, viewHolder, item);

            // 促销图标
            if (item.getSalesUrl() != null && !item.getSalesUrl().equals("")) {
                viewHolder.heart.setVisibility(View.VISIBLE);
            } else {
                viewHolder.heart.setVisibility(View.GONE);
            }
            // 放大镜
            if (item.getDetailPic() != null && !item.getDetailPic().equals("")) {
                viewHolder.glass.setVisibility(View.VISIBLE);
            } else {
                viewHolder.glass.setVisibility(View.GONE);
            }

        } else if (t instanceof ChosenGoods) {

            viewHolder.goodsView.setVisibility(View.GONE);
            viewHolder.chosenGoodsView.setVisibility(View.VISIBLE);
            viewHolder.menulist_lv_footer.setVisibility(View.GONE);

            ChosenGoods optionGoods = (ChosenGoods) t;
            // The chosen entry is kept on the holder so onChosenGoods and the child click handlers
            // can reach it.
            viewHolder.optionGoods = optionGoods;
            onChosenGoods(viewHolder);

        } else if (t instanceof FillFooterGoods) {

            // Footer rows only switch visibility; their holder keeps whatever goods and option
            // references an earlier bind left.
            viewHolder.goodsView.setVisibility(View.GONE);
            viewHolder.chosenGoodsView.setVisibility(View.GONE);
            viewHolder.menulist_lv_footer.setVisibility(View.VISIBLE);

        }

        // Runs after the type-specific binding, so it overrides any add-button visibility set by
        // refGoodsView: a shop state of 4 hides add on every row.
        if (shopItem != null) {
            if (shopItem.state == 4) {
                viewHolder.add.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private void onChosenGoods(ViewHolder viewHolder) {

        ChosenGoods optionGoods = viewHolder.optionGoods;
        // Names are rendered as HTML; a null name leaves the recycled text unchanged.
        if (viewHolder.optionGoods.getNames() != null)
            viewHolder.cName
                    .setText(Html.fromHtml(viewHolder.optionGoods.getNames()));
        viewHolder.cNum.setText(viewHolder.optionGoods.getChosenNum() + "");

        // 绑上数据源(配菜要的)
        viewHolder.adjust.setTag(viewHolder);
        // The three child controls carry the holder so onClick can read optionGoods from whichever
        // of them was clicked.
        viewHolder.cAdd.setTag(viewHolder);
        viewHolder.cMinus.setTag(viewHolder);

        // 是不是同一组最后一个
        Goods goods = optionGoods.getParent();
        // Fetches every chosen entry sharing the parent's gId; the row counts as last when it
        // equals the list's final element. The list must hold at least one entry, because get(size
        // - 1) on an empty list throws IndexOutOfBoundsException.
        List<ChosenGoods> optionGoodsList = mGoodsController
                .getOptionGoodsListByGId(goods.getgId());
        int size = optionGoodsList.size();
        ChosenGoods last = optionGoodsList.get(size - 1);
        // E.g. with three chosen entries for one gId, the first two show the bottom mask and the
        // third hides it.
        if (optionGoods.equals(last)) {
            viewHolder.cMaskBottom.setVisibility(View.GONE);
        } else {
            viewHolder.cMaskBottom.setVisibility(View.VISIBLE);
        }

    }

    private void onItemGoods(int position, ViewHolder viewHolder, Goods item) {

        // Stores the row index on the goods object itself, so each Goods in data carries the
        // position it was last bound at.
        item.setPosition(position);
        viewHolder.goods = item;

        // changeStatus sets minus and num from the chosen count first; refGoodsView below may
        // override both.
        changeStatus(viewHolder);
        // Cancelling any pending Picasso request for this recycled view stops an earlier row's
        // image from landing here after the placeholder is set.
        Picasso.with(context).cancelRequest(viewHolder.iv);
        viewHolder.iv.setImageDrawable(tu);

        // 为了控制有配菜
        if (mGoodsController.hasOption(item)) {
            // The option mask shows only when the goods has options and at least one chosen entry
            // exists for its gId; goods without options also get the chosen-row bottom mask
            // hidden.
            List<ChosenGoods> optionGoodsList = mGoodsController.getOptionGoodsListByGId(item.getgId());
            if (optionGoodsList.size() > 0) {
                viewHolder.mask.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mask.setVisibility(View.GONE);
            }

        } else {
            viewHolder.mask.setVisibility(View.GONE);
            viewHolder.cMaskBottom.setVisibility(View.GONE);
        }

        refGoodsView(viewHolder);

        // 详情
        List<String> detailList = item.getDetailList();
        // The detail button shows only for goods that have detail entries and no options.
        if (detailList != null && detailList.size() > 0) {
            if (mGoodsController.hasOption(item)) {
                viewHolder.detail.setVisibility(View.GONE);
            } else {
                viewHolder.detail.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.detail.setVisibility(View.GONE);
        }

        // 下图片
        loadIMG(viewHolder.iv, item);

        // 促销图标
        if (item.getSalesUrl() != null && !item.getSalesUrl().equals("")) {
            // Without a sales URL the heart view keeps its previous image, but getView hides it in
            // that case.
            Picasso.with(context).load(item.getSalesUrl()).placeholder(tu)
                    .error(tu).into(viewHolder.heart);
        }

        // The price line is a small currency sign, the formatted price, then the unit in grey
        // after a slash, e.g. a unit of kg ends the text with a grey "/kg".
        viewHolder.name.setText(item.getgName());
        // $price/$unit
        viewHolder.price.setText(Html
                .fromHtml("<small>¥</small>"
                        + ParseUtils.formatPrice(item.getPrice())
                        + "<small><font color='#666666'>/"
                        + item.getUnit() + "</font></small>"));

        // 绑上数据源
        viewHolder.goodsView.setTag(viewHolder);
        // Tags are set again on every bind because a recycled holder now stands for a different
        // goods; onClick reads holder.goods through them.
        viewHolder.iv.setTag(viewHolder);
        viewHolder.detail.setTag(viewHolder);
        viewHolder.choose.setTag(viewHolder);
        viewHolder.numview.setTag(viewHolder);
        viewHolder.add.setTag(viewHolder);
        viewHolder.minus.setTag(viewHolder);
    }

    // 根据状态刷新按钮
    private void refGoodsView(ViewHolder viewHolder) {

        // 售罄
        if (viewHolder.goods.getState() == 2) {

            // Goods state 2 shows the na label and hides all cart controls whatever the shop's
            // state; the num text is not refreshed in this branch.
            viewHolder.na.setVisibility(View.VISIBLE);
            viewHolder.choose.setVisibility(View.GONE);
            viewHolder.add.setVisibility(View.GONE);
            viewHolder.num.setVisibility(View.GONE);
            viewHolder.minus.setVisibility(View.GONE);

        } else {

            viewHolder.na.setVisibility(View.GONE);

            // With no ShopItem set, na is hidden and the visibility from changeStatus stands.
            if (shopItem != null) {
                // A negative spending value or shop state 2 hides every cart control, e.g.
                // spending of -1 hides add even when the goods has a chosen count.
                if (shopItem.getSpending() < 0) {
                    viewHolder.choose.setVisibility(View.GONE);
                    viewHolder.add.setVisibility(View.GONE);
                    viewHolder.num.setVisibility(View.GONE);
                    viewHolder.minus.setVisibility(View.GONE);
                } else if (shopItem.getState() == 2) {
                    viewHolder.choose.setVisibility(View.GONE);
                    viewHolder.add.setVisibility(View.GONE);
                    viewHolder.num.setVisibility(View.GONE);
                    viewHolder.minus.setVisibility(View.GONE);

                } else {
                    // 根据购物车，重置商品
                    if (shopItem.getState() == 1
                            || shopItem.getState() == 3) {
                        // 配菜
                        if (mGoodsController.hasOption(viewHolder.goods)) {
                            // Goods with options show choose once at least one chosen entry exists
                            // for the gId, otherwise only add; their own num and minus stay hidden
                            // either way.
                            List<ChosenGoods> list = mGoodsController
                                    .getOptionGoodsListByGId(viewHolder.goods.getgId());
                            // 说明存在
                            if (list.size() >= 1) {
                                viewHolder.choose.setVisibility(View.VISIBLE);
                                viewHolder.add.setVisibility(View.GONE);
                                viewHolder.num.setVisibility(View.GONE);
                                viewHolder.minus.setVisibility(View.GONE);
                            } else {
                                viewHolder.choose.setVisibility(View.GONE);
                                viewHolder.num.setVisibility(View.GONE);
                                viewHolder.minus.setVisibility(View.GONE);
                                viewHolder.add.setVisibility(View.VISIBLE);
                            }

                            // 单品
                        } else {
                            // Plain goods show add, num and minus once the chosen count reaches 1,
                            // and only add at 0.
                            if (viewHolder.goods.getChosenNum() >= 1) {
                                viewHolder.choose.setVisibility(View.GONE);
                                viewHolder.add.setVisibility(View.VISIBLE);
                                viewHolder.num.setVisibility(View.VISIBLE);
                                viewHolder.minus.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.choose.setVisibility(View.GONE);
                                viewHolder.num.setVisibility(View.GONE);
                                viewHolder.minus.setVisibility(View.GONE);
                                viewHolder.add.setVisibility(View.VISIBLE);
                            }

                        }

                    }

                }
            }

            // Reached for every goods state except 2, including shop states other than 1, 2 and 3,
            // which change no visibility above.
            viewHolder.num
                    .setText(viewHolder.goods.getChosenNum() + "");

        }

    }

    // 下图片
    private void loadIMG(ImageView img, Goods item) {
        // A null or empty URL loads nothing, leaving the view's current image; onItemGoods sets
        // the placeholder first.
        if (item.getPicUrl() != null && !item.getPicUrl().equals("")) {
            Picasso.with(context).load(item.getPicUrl()).placeholder(tu)
                    .error(tu).into(img);
        }
    }

    /**
     * Caches one row's child views plus the Goods or ChosenGoods last bound to it; one holder
     * serves all three row types, so fields for a hidden sub-layout may still refer to an earlier
     * row.
     */
    class ViewHolder implements IViewHolder {
        ImageView iv;
        ImageView heart, glass;
        ImageView mask;
        Goods goods;
        TextView name;
        TextView price;
        TextView num;
        RelativeLayout add;
        RelativeLayout minus;
        RelativeLayout numview;
        ImageView choose;
        TextView na;
        RelativeLayout goodsView;
        int position = -1;

        ImageView detail;

        RelativeLayout chosenGoodsView;
        LinearLayout adjust;
        ImageView cMaskBottom;
        TextView cName;
        ImageView cAdd;
        TextView cNum;
        ImageView cMinus;
        ChosenGoods optionGoods;

        LinearLayout menulist_lv_footer;

        @Override
        public void load() {
            // Lets the fast-scroll component ask for the image again; a holder that has never
            // bound a goods, or whose goods has an empty picture URL, does nothing.
            if (goods != null && !TextUtils.isEmpty(goods.getPicUrl())) {
                loadIMG(iv, goods);
            }
        }
    }

    /**
     * Shows minus and num only for a positive chosen count; 0 or below hides both, and add is left
     * untouched.
     */
    public void changeStatus(ViewHolder viewHolder) {

        if (viewHolder.goods.getChosenNum() <= 0) {
            viewHolder.minus.setVisibility(View.GONE);
            viewHolder.num.setVisibility(View.GONE);
        } else {
            viewHolder.minus.setVisibility(View.VISIBLE);
            viewHolder.num.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        // Stays null unless a case assigns it.
        ChosenGoods optionGoods = null;
        ViewHolder viewHolder;
        switch (v.getId()) {
            //配菜调整
            case R.id.shopmenu_child_adjust:
                // Adjust opens the property view for the entry's parent goods, passing the entry
                // itself.
                optionGoods = ((ViewHolder) v.getTag()).optionGoods;
                mLayoutControl.showPropView(optionGoods.getParent(), optionGoods);
                break;

            // 配菜+
            case R.id.shopmenu_child_add:
                viewHolder = (ViewHolder) v.getTag();
                optionGoods = viewHolder.optionGoods;
                // The count text is read after addGoods, which updates the entry's chosen count; a
                // price refresh is then posted and the gift list rechecked.
                shoppingCarModel.addGoods(optionGoods);
                viewHolder.cNum.setText(optionGoods.getChosenNum() + "");

                Log.i("calculate", "ShopMenuListAdapter 算完了");
                EventBus.getDefault().post(new EventRefPrice());
                mLayoutControl.checkGiftList();
                break;

            // 配菜-
            case R.id.shopmenu_child_minus:
                viewHolder = (ViewHolder) v.getTag();
                optionGoods = viewHolder.optionGoods;
                shoppingCarModel.minusGoods(optionGoods);
                // At a count of 0 a cart-change event is posted and the count text is left as it
                // was; otherwise the new count is shown.
                if (optionGoods.getChosenNum() == 0) {
                    EventBus.getDefault().post(new EventShoppingCarChange());
                } else {
                    viewHolder.cNum.setText(optionGoods.getChosenNum() + "");
                }

                EventBus.getDefault().post(new EventRefPrice());
                mLayoutControl.checkGiftList();
                break;

            // 主图片
            case R.id.item_menulist_lv_iv:
                viewHolder = (ViewHolder) v.getTag();
                Goods goods = viewHolder.goods;
                // The detail picture event is posted only for a non-null, non-empty detail
                // picture.
                if (goods.getDetailPic() != null) {
                    if (!goods.getDetailPic().equals("")) {
                        EventBus.getDefault().post(new EventGoodsDetails(goods.getDetailPic()));
                    }
                }

                break;

            // 详情
            case R.id.item_menulist_lv_detail:
                viewHolder = (ViewHolder) v.getTag();
                goods = viewHolder.goods;
                // The detail event carries the whole goods object.
                EventBus.getDefault().post(new EventShowDetails(goods));
                break;
            // “添加”，“有配菜”
            case R.id.item_menulist_lv_add:
            case R.id.item_menulist_lv_choose: {
                viewHolder = (ViewHolder) v.getTag();
                goods = viewHolder.goods;

                // When isShowPanel says specs or required options must be picked first, the
                // property view takes over and the cart is not changed here.
                if (isShowPanel(goods)) {
                    mLayoutControl.showPropView(goods);
                } else {
                    boolean hasOption = mGoodsController.hasOption(goods);
                    if (hasOption) {
                        Goods goodsClone;
                        try {
                            // Goods with options are added as a new ChosenGoods wrapping a copy
                            // made by CloneUtils.copy, so the entry is a separate object from the
                            // goods in the list.
                            goodsClone = CloneUtils.copy(goods);
                            optionGoods = new ChosenGoods(goodsClone);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        noSeasoning(optionGoods);
                    } else {
                        shoppingCarModel.addGoods(goods);
                        EventBus.getDefault().post(new EventRefPrice());
                    }
                    // Runs after the cart change so the row updates in the same click, e.g. add
                    // turns into choose, or num and minus appear.
                    refGoodsView(viewHolder);
                    mLayoutControl.checkGiftList();

                }

            }
            break;
            case R.id.item_menulist_lv_minus: {
                viewHolder = (ViewHolder) v.getTag();
                goods = viewHolder.goods;
                // At a count of 0 the cart is left alone, but the row and the gift list are still
                // refreshed.
                if (goods.getChosenNum() > 0) {
                    shoppingCarModel.minusGoods(goods);
                    EventBus.getDefault().post(new EventRefPrice());
                }
                refGoodsView(viewHolder);
                mLayoutControl.checkGiftList();
            }
            break;

        }
    }

    /**
     * Labels the entry with its formatted price and a fixed no-extras suffix, adds it to the cart,
     * then posts a cart-change and a price-refresh event.
     */
    private void noSeasoning(ChosenGoods optionGoods) {
        optionGoods.setNames("￥" + ParseUtils.formatPrice(optionGoods.getPrice())
                + ":不加料");
        shoppingCarModel.addGoods(optionGoods);
        EventBus.getDefault().post(new EventShoppingCarChange());
        EventBus.getDefault().post(new EventRefPrice());
    }

    // 要不要弹出PROP
    public boolean isShowPanel(Goods goods) {

        // Defaults to true, so any goods with a spec group always shows the panel.
        boolean rs = true;

        OptionGroup sg = goods.getSpecGroup();
        List<OptionGroup> opGList = goods.getOptGList();
        boolean isSubGoodsRequired = goods.isSubGoodsRequired();

        // Without a spec group the panel is needed only if some option group or the sub-goods are
        // required; e.g. two optional groups with isSubGoodsRequired false give false, so add puts
        // the goods straight into the cart.
        if (sg == null) {
            rs = false;
            if (opGList != null) {
                for (OptionGroup opg : opGList) {
                    if (opg.isRequired()) {
                        rs = true;
                        break;
                    }
                }
            }
            if (isSubGoodsRequired) {
                rs = true;
            }
        }

        return rs;
    }

}
