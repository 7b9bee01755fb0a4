/*
 * Drives a four-tab home screen in which each tab has a root fragment declared in the layout and
 * its own stack of pages added on top of a shared container. Open and close events arriving on the
 * event bus push, pop or clear the stack of the tab selected by MARK. Back presses and other key
 * events are first offered to the top page of that stack. Tab clicks hide the current root, show
 * the chosen one and swap the footer icons. onCreate must run first, because it fills the static
 * root and icon arrays and the per-tab stacks that every other method reads.
 */
package com.mellenor.ui.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.mironor.ideliver.R;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.mellenor.bean.FmInfoBean;
import com.mellenor.model.dao.MyRemindDao;
import com.mellenor.ui.api.BackBan;
import com.mellenor.ui.api.IBackEventStrategy;
import com.mellenor.ui.api.IKeyEventStrategy;
import com.mellenor.ui.fragment.IndexFragment_;
import com.mellenor.ui.fragment.MyFragment_;
import com.mellenor.ui.fragment.ShopsFragment_;
import com.mellenor.ui.fragment.SuperFragment;
import com.mellenor.utils.CloneUtils;
import com.mellenor.utils.Configure;
import com.mellenor.utils.eventbus.BusProvider;
import com.mellenor.utils.eventbus.EventCloseFM;
import com.mellenor.utils.eventbus.EventOpenFM;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * Singleton scope means one shared instance, so the stacks and MARK outlive a single call; each
 * onCreate replaces the stacks and the static arrays with fresh ones.
 */
@EBean(scope = EBean.Scope.Singleton)
public class HomeActivityPresenter extends SuperPresenter {

    /**
     * Indexed 0 to 3 in the order initFragment looks them up (index, shops, discover, mine), which
     * is the same tab order used by handlTabClick, imgIds and containerFms.
     */
    public static Fragment[] fragments; // 分别为四个根布局
    public static ImageView[] imageViews; // 四个底部控件

    /**
     * One list per tab, indexed like fragments; each list works as a stack whose last element is
     * the page on top, and an empty list means only the tab's root fragment is visible.
     */
    private List<List<Fragment>> containerFms; // 存放 四个 MAKR 值对应的 里面装着 几级界面
    private FragmentActivity fActivity;
    private MyRemindDao mRemindDao;

    /**
     * True between onActivityResume and onActivityPause.
     */
    private boolean isAlive = false;
    /**
     * Selected-state icons by tab index; index 3 is never read, because handlTabClick chooses the
     * mine icon from the remind state.
     */
    private int[] imgIds = { R.raw.home_index_p, R.raw.home_shops_p, R.raw.home_discover_p, R.raw.home_mine_p };
    /**
     * Index of the selected tab, 0 to 3; it starts at 0, matching the root that initFragment
     * shows.
     */
    public int MARK = 0;

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // fActivity must be set before initFragment, which looks up the root fragments through it.
        fActivity = (FragmentActivity) activity;
        Configure.init(activity);
        mRemindDao = MyRemindDao.getInstance(activity);

        initFragment();
        this.initFoot();
        // Registration comes last so that events delivered during registration already find the
        // stacks and arrays in place.
        BusProvider.getInstance().register(this);
    }

    /**
     * 界面栈的 Fragment 发来的打开事件；Otto 在注册时也会调用各 Fragment 的 @Produce，那时界面类可能还没有
     */
    @Subscribe
    public void onEventOpenFM(EventOpenFM<Class<Fragment>, FmInfoBean> event) {
        if (event.getData() != null) {
            showOtherFm(event);
        }
    }

    /** 关闭事件：关闭 data 指定的界面，或销毁当前栈 */
    @Subscribe
    public void onEventCloseFM(EventCloseFM<Class, FmInfoBean> event) {
        // Destroy-all wins over everything else in the event; otherwise the target is found by
        // class name, which is the tag showOtherFm added it under.
        if (event.isDestoryAll()) {
            destoryFmStack();
        } else if (event.getData() != null) {
            handleEventClose(event.getBean(), event.isDestory(), event.getData().getName());
        }
    }

    /**
     * Only the index, shops and mine class names map to tabs, so any other non-empty name,
     * including the discover fragment, resets the four icons without switching tab.
     */
    public void showFragment(String fragmentClassName) {
        if (TextUtils.isEmpty(fragmentClassName)){
            return;
        }
        this.resetTab();
        if (fragmentClassName.equals(IndexFragment_.class.getName())){
            this.handlTabClick(0);
        } else if (fragmentClassName.equals(ShopsFragment_.class.getName())){
            this.handlTabClick(1);
        } else if (fragmentClassName.equals(MyFragment_.class.getName())){
            this.handlTabClick(3);
        }
    }

    /**
     * Pushes a page onto the current tab's stack; the bean is deep-copied so the page gets its own
     * instance, and if copying fails the error is logged and the page receives null.
     */
    private void showOtherFm(EventOpenFM<Class<Fragment>, FmInfoBean> eventInfo) {
        FmInfoBean copy = null;
        try {
            copy = CloneUtils.copy(eventInfo.getBean());
        } catch (ClassNotFoundException e1) {
            Log.e("AbstractController", "uncaughtException crash", e1);
        } catch (IOException e1) {
            Log.e("AbstractController", "uncaughtException crash", e1);
        }

        Class<Fragment> ffClazz = eventInfo.getData();
        boolean isTransparent = eventInfo.isTransparent();

        // The class name doubles as the fragment tag, so the manager holds at most one instance
        // per class, and reopening a class reuses the existing one.
        String fMTag = ffClazz.getName();
        FragmentManager fragmentManager = fActivity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(fMTag);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // A new instance needs a public no-arg constructor, and it is added to the container on
        // top of the root layouts.
        if (fragment == null) {
            try {
                fragment = ffClazz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // 这里直接添加到 根布局之上，那么根布局就需要有占位符
            fragmentTransaction.add(R.id.home_fm_container, fragment, fMTag);
        }

        List<Fragment> tabFragments = containerFms.get(MARK);
        int size = tabFragments.size();

        // Unless the event is transparent, every page already on this tab's stack is hidden so
        // only the new page is visible. A transparent page leaves those below it showing, and the
        // root is not hidden in either case.
        if (size > 0 && !isTransparent) {
            for (Fragment fm : tabFragments) {
                this.hideFragment(fragmentTransaction, fm);
            }
        }

        ((SuperFragment) fragment).receiveInfo(copy);

        // A page that is already on the stack is not added again and keeps its original position,
        // so each class appears at most once per stack.
        if (!tabFragments.contains(fragment)) {
            Log.i("AbstractController", "打开" + fragment.getClass().getName());
            tabFragments.add(fragment);
        }

        this.showFragment(fragment, fragmentTransaction);
        // Commits even after the activity has saved its state; the change can then be lost on
        // restore instead of throwing.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showFragment(Fragment fragment, FragmentTransaction fragmentTransaction) {
        // Showing and hiding always go through these two helpers, so every visibility change is
        // paired with an analytics page start or end.
        fragmentTransaction.show(fragment);
        MobclickAgent.onPageStart(fragment.getClass().getName());
    }

    private void hideFragment(FragmentTransaction fragmentTransaction, Fragment fragment) {
        fragmentTransaction.hide(fragment);
        MobclickAgent.onPageEnd(fragment.getClass().getName());
    }

    // 收到关闭的事件
    private void handleEventClose(FmInfoBean copy, boolean isDestory, String closeFragmentClzName) {
        // Does nothing when no fragment carries that tag; otherwise it hides that page, drops it
        // from the current stack, and shows whatever is now on top or the root if the stack is
        // empty.
        FragmentManager fragmentManager = fActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        List<Fragment> tabFragments = containerFms.get(MARK);

        Fragment fragment = fragmentManager.findFragmentByTag(closeFragmentClzName);
        if (fragment != null) {
            // 以后这个要和 销毁区分
            if (isDestory) {
                this.hideFragment(fragmentTransaction, fragment);
            } else {
                this.hideFragment(fragmentTransaction, fragment);
            }

            // 从当前容器中移除这个fragment
            Iterator<Fragment> iterator = tabFragments.iterator();
            // Matching is by class name, so every entry of that class is removed, which fits the
            // one-instance-per-tag rule.
            while (iterator.hasNext()) {
                Fragment next = iterator.next();
                String name = next.getClass().getName();
                String name1 = fragment.getClass().getName();
                if (name.equals(name1)) {
                    iterator.remove();
                }
            }

            ////// 下面查找合适的可显示的值,连续
            int size = tabFragments.size();
            if (size > 0) {
                Fragment newF = tabFragments.get(size - 1);
                // If the newly exposed top page is a BackBan, the pending hide is committed first,
                // then destoryFmStack clears the whole stack and shows the root in its own
                // transaction.
                if (newF instanceof BackBan) {
                    fragmentTransaction.commitAllowingStateLoss();
                    destoryFmStack();
                    return;
                }

                String newTag = newF.getClass().getName();
                Fragment newFm = fragmentManager.findFragmentByTag(newTag);
                // A stacked fragment the manager no longer finds under its tag is added back to
                // the container before it is shown.
                if (newFm == null) {
                    newFm = newF;
                    fragmentTransaction.add(R.id.home_fm_container, newFm, newFm.getClass().getName());
                }

                ((SuperFragment) newFm).receiveInfo(copy);
                this.showFragment(newFm, fragmentTransaction);

            } else {
                ((SuperFragment) fragments[MARK]).receiveInfo(copy);
                // With the stack empty, the root receives the bean and is shown, and showFrag also
                // calls onHiddenChanged(false) on it directly.
                this.showFragment(fragments[MARK], fragmentTransaction);
                this.showFrag(MARK);
            }

            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * 销毁当前容器的栈，并显示根布局
     */
    private void destoryFmStack() {
        // Each stacked page is only hidden, never removed from the manager, so a later open of the
        // same class finds it again by tag. showFrag runs after the commit to tell the root it is
        // visible.
        FragmentManager fragmentManager = fActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        List<Fragment> tabFragments = containerFms.get(this.MARK);

        for (Fragment f : tabFragments){
            Fragment fragment = fragmentManager.findFragmentByTag(f.getClass().getName());
            if (fragment != null) {
                this.hideFragment(fragmentTransaction, fragment);
            }
        }

        tabFragments.clear();  // 清理到首页

        this.showFragment(fragments[MARK], fragmentTransaction);
        fragmentTransaction.commitAllowingStateLoss();
        this.showFrag(MARK);
    }


    /**
     * 销毁当前容器的栈，不显示根布局
     */
    private void _destoryFmStack() {
        // Works like destoryFmStack but leaves the root's visibility unchanged.
        FragmentManager fragmentManager = fActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        List<Fragment> tabFragments = containerFms.get(this.MARK);

        for (Fragment f : tabFragments){
            Fragment fragment = fragmentManager.findFragmentByTag(f.getClass().getName());
            if (fragment != null) {
                this.hideFragment(fragmentTransaction, fragment);
            }
        }

        tabFragments.clear();  // 清理到首页

        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Wraps a page that handles back itself; a true result from operate means the page consumed
     * the press.
     */
    class BackEventHandler {

        IBackEventStrategy strategy;

        public BackEventHandler(IBackEventStrategy strategy) {
            this.strategy = strategy;
        }

        public boolean operate() {
            return strategy.backOperate();
        }
    }

    /**
     * Wraps a page that handles key events; operate passes the event through and returns the
     * page's answer.
     */
    class KeyEventHandler {

        IKeyEventStrategy strategy;

        public KeyEventHandler(IKeyEventStrategy strategy) {
            this.strategy = strategy;
        }

        public boolean operate(KeyEvent event) {
            return strategy.eventOperate(event);
        }
    }

    /**
     * Only the top page of the current tab is asked. The result is false when the stack is empty,
     * when that page lacks IKeyEventStrategy, or when it declines the event.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        boolean handle = false;
        List<Fragment> tabFragments = containerFms.get(this.MARK);
        int size = tabFragments.size();
        if (size != 0) {
            Fragment topFm = tabFragments.get(size - 1);
            if (topFm instanceof IKeyEventStrategy) {
                boolean operate = new KeyEventHandler((IKeyEventStrategy) topFm).operate(event);
                if (operate) {
                    handle = true;
                }
            }
        }
        return handle;
    }

    /**
     * 返回键操作
     */
    public boolean backFm() {
        // Returns false only when the current stack is empty, so the caller handles back itself;
        // in every other path it returns true.
        List<Fragment> tabFragments = containerFms.get(this.MARK);
        int size = tabFragments.size();
        boolean isBack = true;
        if (size == 0) {
            isBack = false;
        } else {
            Fragment oldFm = tabFragments.get(size - 1);
            // A top page that consumes back leaves the stack and the visible pages unchanged.
            if (oldFm instanceof IBackEventStrategy) {
                boolean operate = new BackEventHandler((IBackEventStrategy) oldFm).operate();
                if (operate) {
                    return true;
                }
            }

            FragmentManager fragmentManager = fActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // The top page is popped by hiding it, not by removing it from the manager.
            this.hideFragment(fragmentTransaction, oldFm);
            tabFragments.remove(oldFm);

            size = tabFragments.size();
            if (size > 0) {
                Fragment newF = tabFragments.get(size - 1);

                // Same BackBan rule as handleEventClose: commit the hide, then clear the whole
                // stack back to the root.
                if (newF instanceof BackBan) {
                    fragmentTransaction.commitAllowingStateLoss();
                    destoryFmStack();
                    return true;
                }

                String newTag = newF.getClass().getName();
                Fragment newFm = fragmentManager.findFragmentByTag(newTag);
                if (newFm == null) {
                    newFm = newF;
                    fragmentTransaction.add(R.id.home_fm_container, newFm, newFm.getClass().getName());
                }
                this.showFragment(newFm, fragmentTransaction);
            } else {
                // The last page was popped, so the tab's root is shown and notified.
                this.showFragment(fragments[MARK], fragmentTransaction);
                this.showFrag(MARK);
            }

            fragmentTransaction.commitAllowingStateLoss();
        }
        return isBack;
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        isAlive = false;
        MobclickAgent.onPause(mActivity);
    }

    @Override
    public void onActivityResume(Activity activity) {
        super.onActivityResume(activity);
        isAlive = true;
        MobclickAgent.onResume(mActivity);
    }

    /**
     * Reports whether the activity is currently between resume and pause.
     */
    public boolean isAlive() {
        return isAlive;
    }

    @Override
    public void onActivityDestory() {
        super.onActivityDestory();
        // Stops bus events from reaching this singleton once the activity is gone; the next
        // onCreate registers it again.
        BusProvider.getInstance().unregister(this);
    }


    /**
     * Builds four empty stacks and takes the four roots from the layout by id, so the layout must
     * declare all four. All roots are then hidden and only the index root is shown, matching an
     * initial MARK of 0.
     */
    public void initFragment() {
        // 创建容器
        containerFms = new ArrayList<>();
        containerFms.add(new ArrayList<Fragment>());
        containerFms.add(new ArrayList<Fragment>());
        containerFms.add(new ArrayList<Fragment>());
        containerFms.add(new ArrayList<Fragment>());

        // 初始化 根布局Fragment对象
        fragments = new Fragment[4];
        fragments[0] = fActivity.getSupportFragmentManager().findFragmentById(R.id.indexFragment);
        fragments[1] = fActivity.getSupportFragmentManager().findFragmentById(R.id.shopsFragment);
        fragments[2] = fActivity.getSupportFragmentManager().findFragmentById(R.id.discoverFragment);
        fragments[3] = fActivity.getSupportFragmentManager().findFragmentById(R.id.mineFragment);

        FragmentManager fragmentManager = fActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // 隐藏根布局
        fragmentTransaction.hide(fragments[0]).hide(fragments[1]).hide(fragments[2]).hide(fragments[3]);
        this.showFragment(fragments[0], fragmentTransaction);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The index tab gets its selected icon and the mine tab its reminder icon; the other two keep
     * their layout images.
     */
    public void initFoot() {
        imageViews = new ImageView[4];
        imageViews[0] = (ImageView) mActivity.findViewById(R.id.home_index_iv);
        imageViews[1] = (ImageView) mActivity.findViewById(R.id.home_shops_iv);
        imageViews[2] = (ImageView) mActivity.findViewById(R.id.home_discover_iv);
        imageViews[3] = (ImageView) mActivity.findViewById(R.id.home_mine_iv);

        imageViews[0].setImageResource(R.raw.home_index_p);
        imageViews[3].setImageResource(R.raw.home_mine_remind);
    }

    /**
     * Icons are reset first, so only the tab chosen below ends up with a selected icon; unknown
     * view ids leave all four unselected.
     */
    public void tabOnclick(View view) {

        this.resetTab();

        switch (view.getId()) {
            case R.id.home_index_iv:
                this.handlTabClick(0);
                break;
            case R.id.home_shops_iv:
                this.handlTabClick(1);
                break;
            case R.id.home_discover_iv:
                this.handlTabClick(2);
                break;
            case R.id.home_mine_iv:
                this.handlTabClick(3);
                break;

            default:
                break;
        }
    }

    /**
     * Hides the previous tab's root and shows the new one, leaving either tab's page stack
     * untouched. MARK changes last, so fragments[MARK] still names the old tab here. For example,
     * moving from tab 0 to tab 1 hides fragments[0], shows fragments[1], sets imgIds[1] and sets
     * MARK to 1. For tab 3, the icon shows its remind variant when the DAO reports a coupon or an
     * order.
     */
    private void handlTabClick(int index){
        FragmentManager fragmentManager = fActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment newFm = fragments[index];
        this.hideFragment(fragmentTransaction, fragments[MARK]);

        this.showFragment(newFm, fragmentTransaction);
        fragmentTransaction.commitAllowingStateLoss();

        if (index == 3) {
            if (mRemindDao.getCoupon() || mRemindDao.getOrder()) {
                imageViews[3].setImageResource(R.raw.home_mine_p_remind);
            } else {
                imageViews[3].setImageResource(R.raw.home_mine_p);
            }
        } else {
            imageViews[index].setImageResource(imgIds[index]);
        }
        MARK = index;
    }

    private void noticeHidden() {
        // Calls onHiddenChanged(true) on each root directly, without a transaction.
        for (int i = 0; i < fragments.length; i++) {
            this.hidden(i);
        }
    }

    private void showFrag(int index) {
        // Invokes the callback directly, not through a transaction, to tell the root it is visible
        // again.
        fragments[index].onHiddenChanged(false);
    }

    private void hidden(int index) {
        fragments[index].onHiddenChanged(true);
    }

    /**
     * Puts all four footer icons into their unselected state.
     */
    public void resetTab() {
        imageViews[0].setImageResource(R.raw.home_index);
        imageViews[1].setImageResource(R.raw.home_shops);
        imageViews[2].setImageResource(R.raw.home_discover);
        imageViews[3].setImageResource(R.raw.home_mine);
    }

}
