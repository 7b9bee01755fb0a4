/*
 * Builds a one-page introduction in a ViewPager. The page's finish button reads a stored guided
 * flag. If the flag is set, the screen just closes. Otherwise it saves the flag, opens
 * HomeActivity_ and closes. setItemFocus swaps indicator icons by position, and backOperate
 * answers the base activity's hook with false.
 */
package com.mellenor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.ui.adapter.SuperViewPagerAdapter;
import com.mellenor.utils.SharedpreferncesUtil;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity {

    /**
     * These are the pages handed to the adapter. Only one page is added, so the pager shows
     * exactly one screen.
     */
    private List<View> views = new ArrayList<View>();

    private ViewPager introductVp;

    private ImageView layout_introduct_iv1, layout_introduct_iv2, layout_introduct_iv3;
    private SuperViewPagerAdapter viewPagerAdapter;
    private TextView start;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_welcome);

        // 初始化控件
        initView();
    }

    private void initView() {
        introductVp = (ViewPager) findViewById(R.id.viewpager);

        // The page is inflated with a null parent, so its finish button is looked up on this
        // detached view rather than through the activity.
        View view3 = View.inflate(mContext, R.layout.item_introduct_v3, null);

        start = (TextView) view3.findViewById(R.id.item_introduct_finish);
        start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the guided flag is already stored, the screen only closes. On a first run the
                // flag is saved before HomeActivity_ starts, so a later visit takes the first
                // branch.
                if (SharedpreferncesUtil.getGuided(mContext)) {
                    finish();
                } else {
                    SharedpreferncesUtil.setGuided(mContext);
                    Intent intent = new Intent(WelcomeActivity.this, HomeActivity_.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        views.add(view3);

        viewPagerAdapter = new SuperViewPagerAdapter(views);
        introductVp.setAdapter(viewPagerAdapter);

        introductVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * All three indicators are first reset to the focus icon and made visible, and then the
     * current position is marked. Position 0 gives the first indicator the unfocus icon, 1 does
     * the same for the second, and 2 hides all three. Any other position leaves the reset state.
     */
    public void setItemFocus(int position) {
        layout_introduct_iv1.setImageResource(R.raw.icon_introduct_focus);
        layout_introduct_iv2.setImageResource(R.raw.icon_introduct_focus);
        layout_introduct_iv3.setImageResource(R.raw.icon_introduct_focus);

        layout_introduct_iv1.setVisibility(View.VISIBLE);
        layout_introduct_iv2.setVisibility(View.VISIBLE);
        layout_introduct_iv3.setVisibility(View.VISIBLE);

        switch (position) {

            case 0:
                layout_introduct_iv1.setImageResource(R.raw.icon_introduct_unfocus);
                break;
            case 1:
                layout_introduct_iv2.setImageResource(R.raw.icon_introduct_unfocus);
                break;
            case 2:
                layout_introduct_iv1.setVisibility(View.GONE);
                layout_introduct_iv2.setVisibility(View.GONE);
                layout_introduct_iv3.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean backOperate() {
        return false;
    }
}
