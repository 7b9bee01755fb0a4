/*
 * Shop sort-order dropdown kept per context like the category pop, but filled from the fixed
 * SORT_TYPES table. getInstance binds the anchor and shade, init fills the list and resets the
 * anchor label to the first entry, and showPop drops the window under the anchor with the shade
 * shown. Picking a row calls the listener, relabels the anchor and dismisses, which hides the
 * shade.
 */
package com.mellenor.ui.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.SortType;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家排序方式列表弹框
 *
 */
public class SortTypePop {

    /** 排序方式: code 为 ShopListReq.sortType 的取值, ""为服务器默认顺序 */
    private static final String[][] SORT_TYPES = {
            {"", "默认排序"},
            {"1", "距离最近"},
            {"2", "销量最高"},
            {"3", "起送价最低"},
            {"5", "评分最高"}};

    /**
     * Only release clears it; a new context replaces it in getInstance.
     */
    private static SortTypePop instance;

    private Context mContext;
    private View mAnchor;//锚point view
    private FrameLayout mBgShade;//背景遮挡图

    private View sortPopView;
    private PopupWindow mPopupWindow;
    private ListView mListView;

    private List<SortType> mList = new ArrayList<>();

    private SortTypeAdapter sortAdapter;
    private SortTypeListener mListener;

    private SortTypePop(Context context) {
        mContext = context;
        initView();
    }

    public static SortTypePop getInstance(Context context, View anchor, FrameLayout bgShade) {
        // A different context, compared by identity, gets a fresh pop with its own window.
        if (instance == null || instance.mContext != context) {
            instance = new SortTypePop(context);
        }
        instance.mAnchor = anchor;
        instance.mBgShade = bgShade;
        return instance;
    }

    /** Lets go of the pop and its activity once the shop list is destroyed. */
    public static void release() {
        instance = null;
    }

    private void initView() {
        sortPopView = View.inflate(mContext, R.layout.pop_sort_bar, null);
        mListView = (ListView) sortPopView.findViewById(R.id.sort_listview);

        sortAdapter = new SortTypeAdapter();
        mListView.setAdapter(sortAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SortType item = mList.get(position);
                if (mListener != null) {
                    mListener.itemClick(item);
                }
                // The listener gets the whole SortType, code included; the anchor only shows its
                // name.
                setAnchorText(item.getName());
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * 载入排序方式, 显示回默认排序
     */
    public void init() {
        // Rebuilt from the table each time, so repeated init calls add no duplicates.
        mList.clear();
        for (String[] type : SORT_TYPES) {
            SortType sortType = new SortType();
            sortType.setCode(type[0]);
            sortType.setName(type[1]);
            mList.add(sortType);
        }
        sortAdapter.notifyDataSetChanged();
        // This needs mAnchor, so init must come after getInstance has set the anchor.
        setAnchorText(mList.get(0).getName());
    }

    private void setAnchorText(String name) {
        // The label is looked up inside the current anchor each time, so a rebound anchor is used.
        TextView text = (TextView) mAnchor.findViewById(R.id.shops_filter_conditions_tv);
        text.setText(name);
    }

    public void showPop() {
        // The window is built once and reused; until init runs the list is empty and the window
        // opens with no rows.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(sortPopView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mBgShade.setVisibility(View.GONE);
                }
            });
        }
        mBgShade.setVisibility(View.VISIBLE);
        // A transparent background and focus are set on every show; the window sits below the
        // anchor at a dimension offset.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setFocusable(true);
        int h = (int) mContext.getResources().getDimension(R.dimen.dp0);
        mPopupWindow.showAsDropDown(mAnchor, 0, h);
    }

    public void dismissPop() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public void setItemClickListener(SortTypeListener l) {
        this.mListener = l;
    }

    public interface SortTypeListener {
        void itemClick(SortType item);
    }

    class SortTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView sortName;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_sort_pop, null);
                sortName = (TextView) convertView.findViewById(R.id.sort_name);
                // The row's tag is the TextView itself, so recycled rows skip findViewById.
                convertView.setTag(sortName);
            } else {
                sortName = (TextView) convertView.getTag();
            }
            sortName.setText(mList.get(position).getName());
            return convertView;
        }
    }
}
