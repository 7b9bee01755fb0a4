/*
 * Supplies MyInfoFragment with its service singletons, inflates its layout, binds its view fields
 * and click handlers, and reroutes some of its methods onto the main thread or a background
 * executor. onCreate makes this fragment's notifier current while init_ registers the fragment as
 * a listener and fetches the services. onCreateView inflates fm_myinfo unless the base class
 * already returned a view. onViewCreated then fires the notifier, which calls onViewChanged to
 * bind fields and listeners and finally runs _init and init. UI methods are posted to a
 * main-looper Handler, and the three user-info and upload calls run on BackgroundExecutor.
 */
package com.mellenor.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.squareup.otto.Produce;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.FmInfoBean;
import com.mellenor.bean.Result;
import com.mellenor.controller.UserController_;
import com.mellenor.model.UserInfo;
import com.mellenor.service.NetWorkCenter_;
import com.mellenor.service.ThreadPoolManager_;
import com.mellenor.service.location.BaiduLocationService_;
import com.mellenor.ui.component.ErrorHintView;
import com.mellenor.ui.component.RoundImageView;
import com.mellenor.utils.eventbus.EventCloseFM;
import com.mellenor.utils.eventbus.EventOpenFM;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyInfoFragment_
    extends MyInfoFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listener registered during onCreate and is fired from onViewCreated each time a
     * view is created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view of the current view lifecycle. It is null before onCreateView and after
     * onDestroyView, and findViewById depends on that.
     */
    private View contentView_;
    /**
     * Bound to the main looper. Every UI override below posts through it, so worker threads may
     * call those methods directly.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so that registerOnViewChangedListener in init_ records
        // on onViewChangedNotifier_, then restores the previous notifier so other components are
        // not affected. init_ runs before super.onCreate, so the service fields are already set
        // when the base onCreate executes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups are scoped to this fragment's own view rather than the activity. Outside the
        // view lifecycle every lookup returns null, and the null checks in onViewChanged then skip
        // those listeners.
        return (contentView_ == null)
            ?null
            :contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may build its own view. fm_myinfo is inflated only when it returns null,
        // with attachToRoot false because the fragment manager attaches the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fm_myinfo, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so that later lookups return null instead of reaching views from
        // the destroyed hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Runs while onViewChangedNotifier_ is the current notifier, because onCreate swaps it in
        // first.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each service comes from getActivity(). mBaiduLocationService and locationService are
        // both assigned from the same BaiduLocationService_.getInstance_ call.
        mNetWorkCenter = NetWorkCenter_.getInstance_(getActivity());
        mThreadPoolManager = ThreadPoolManager_.getInstance_(getActivity());
        mBaiduLocationService = BaiduLocationService_.getInstance_(getActivity());
        locationService = BaiduLocationService_.getInstance_(getActivity());
        userController = UserController_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this fragment as the HasViews source, so each lookup there
        // goes through findViewById above against contentView_, which onCreateView has just set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MyInfoFragment_.FragmentBuilder_ builder() {
        return new MyInfoFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is a cast lookup. An id missing from the layout yields null, and a widget of
        // a different type in the layout throws ClassCastException here.
        rl = ((RelativeLayout) hasViews.findViewById(R.id.rl));
        head_title = ((TextView) hasViews.findViewById(R.id.head_title));
        loading = ((RelativeLayout) hasViews.findViewById(R.id.load_loading));
        isscroll = ((ScrollView) hasViews.findViewById(R.id.isscroll));
        pic = ((ImageView) hasViews.findViewById(R.id.pic));
        loading_iv = ((ImageView) hasViews.findViewById(R.id.loading_iv));
        mErrorHintView = ((ErrorHintView) hasViews.findViewById(R.id.hintView));
        myback = ((RelativeLayout) hasViews.findViewById(R.id.myback));
        fm_myinfo_userpictext = ((RoundImageView) hasViews.findViewById(R.id.fm_myinfo_userpictext));
        picshow = ((LinearLayout) hasViews.findViewById(R.id.picshow));
        fm_myinfo_namebtn = ((LinearLayout) hasViews.findViewById(R.id.fm_myinfo_namebtn));
        fm_myinfo_nametext = ((TextView) hasViews.findViewById(R.id.fm_myinfo_nametext));
        fm_myinfo_sexbtn = ((LinearLayout) hasViews.findViewById(R.id.fm_myinfo_sexbtn));
        fm_myinfo_sextext = ((TextView) hasViews.findViewById(R.id.fm_myinfo_sextext));
        fm_myinfo_birthdaybtn = ((LinearLayout) hasViews.findViewById(R.id.fm_myinfo_birthdaybtn));
        fm_myinfo_weixintext = ((TextView) hasViews.findViewById(R.id.fm_myinfo_weixintext));
        fm_myinfo_phonebtn = ((LinearLayout) hasViews.findViewById(R.id.fm_myinfo_phonebtn));
        fm_myinfo_weibobtn = ((LinearLayout) hasViews.findViewById(R.id.fm_myinfo_weibobtn));
        fm_myinfo_weibotext = ((TextView) hasViews.findViewById(R.id.fm_myinfo_weibotext));
        fm_myinfo_mibtn = ((LinearLayout) hasViews.findViewById(R.id.fm_myinfo_mibtn));
        fm_myinfo_mitext = ((TextView) hasViews.findViewById(R.id.fm_myinfo_mitext));
        fm_myinfo_backaccountbtn = ((LinearLayout) hasViews.findViewById(R.id.fm_myinfo_backaccountbtn));
        fm_myinfo_phonetext = ((TextView) hasViews.findViewById(R.id.fm_myinfo_phonetext));
        fm_myinfo_birthdaytext = ((TextView) hasViews.findViewById(R.id.fm_myinfo_birthdaytext));
        fm_myinfo_weixinbtn = ((LinearLayout) hasViews.findViewById(R.id.fm_myinfo_weixinbtn));
        fm_myinfo_userpicbtn = ((LinearLayout) hasViews.findViewById(R.id.fm_myinfo_userpicbtn));
        {
            // Both retry views call failureRetry. They are looked up locally rather than kept in
            // fields, and are skipped when the layout lacks them.
            View view = hasViews.findViewById(R.id.load_retry);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MyInfoFragment_.this.failureRetry();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.wifi_retry);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MyInfoFragment_.this.failureRetry();
                    }
                });
            }
        }
        // This row and every clickable row after it share the single handler loginOnClick, which
        // receives the clicked View and must distinguish them itself, for example by its id.
        if (myback!= null) {
            myback.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyInfoFragment_.this.loginOnClick(view);
                }
            });
        }
        if (fm_myinfo_userpicbtn!= null) {
            fm_myinfo_userpicbtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyInfoFragment_.this.loginOnClick(view);
                }
            });
        }
        if (fm_myinfo_userpictext!= null) {
            fm_myinfo_userpictext.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyInfoFragment_.this.loginOnClick(view);
                }
            });
        }
        if (picshow!= null) {
            picshow.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyInfoFragment_.this.loginOnClick(view);
                }
            });
        }
        if (fm_myinfo_namebtn!= null) {
            fm_myinfo_namebtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyInfoFragment_.this.loginOnClick(view);
                }
            });
        }
        if (fm_myinfo_sexbtn!= null) {
            fm_myinfo_sexbtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyInfoFragment_.this.loginOnClick(view);
                }
            });
        }
        if (fm_myinfo_birthdaybtn!= null) {
            fm_myinfo_birthdaybtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyInfoFragment_.this.loginOnClick(view);
                }
            });
        }
        if (fm_myinfo_weixinbtn!= null) {
            fm_myinfo_weixinbtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyInfoFragment_.this.loginOnClick(view);
                }
            });
        }
        if (fm_myinfo_weibobtn!= null) {
            fm_myinfo_weibobtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyInfoFragment_.this.loginOnClick(view);
                }
            });
        }
        if (fm_myinfo_mibtn!= null) {
            fm_myinfo_mibtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyInfoFragment_.this.loginOnClick(view);
                }
            });
        }
        if (fm_myinfo_backaccountbtn!= null) {
            fm_myinfo_backaccountbtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyInfoFragment_.this.loginOnClick(view);
                }
            });
        }
        // Runs only after all fields and listeners are bound, so _init and init can use them;
        // _init runs first.
        _init();
        init();
    }

    @Override
    @Produce
    public EventOpenFM<Class, FmInfoBean> openFm() {
        return super.openFm();
    }

    @Override
    @Produce
    public EventCloseFM DestoryFM() {
        return super.DestoryFM();
    }

    @Override
    @Produce
    public EventCloseFM closeFM() {
        return super.closeFM();
    }

    /**
     * Returns at once and the toast appears later on the main thread, so callers cannot assume it
     * has already been shown. The handler queue runs posts in order, so successive UI calls keep
     * the order in which they were made.
     */
    @Override
    public void showToast(final String msg) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MyInfoFragment_.super.showToast(msg);
            }
        });
    }

    @Override
    public void dismissProgressDialog() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MyInfoFragment_.super.dismissProgressDialog();
            }
        });
    }

    @Override
    public void showLoading(final ImageView iv) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MyInfoFragment_.super.showLoading(iv);
            }
        });
    }

    @Override
    public void hideLoading() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MyInfoFragment_.super.hideLoading();
            }
        });
    }

    @Override
    public void dismissLocationDialog() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MyInfoFragment_.super.dismissLocationDialog();
            }
        });
    }

    @Override
    public void showProgressDialog() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MyInfoFragment_.super.showProgressDialog();
            }
        });
    }

    @Override
    public void showLocationDialog() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MyInfoFragment_.super.showLocationDialog();
            }
        });
    }

    @Override
    public void stopRotateAnim() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MyInfoFragment_.super.stopRotateAnim();
            }
        });
    }

    @Override
    public void refreshIMG(final String url, final String bigUrl) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MyInfoFragment_.super.refreshIMG(url, bigUrl);
            }
        });
    }

    @Override
    public void startRotateAnim() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MyInfoFragment_.super.startRotateAnim();
            }
        });
    }

    @Override
    public void showViewById(final int id) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MyInfoFragment_.super.showViewById(id);
            }
        });
    }

    @Override
    public void showView(final Result<UserInfo> userInfo) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MyInfoFragment_.super.showView(userInfo);
            }
        });
    }

    @Override
    public void showView(final CodeResult codeResult) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MyInfoFragment_.super.showView(codeResult);
            }
        });
    }

    @Override
    public void refreshUI(final Result<UserInfo> result) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MyInfoFragment_.super.refreshUI(result);
            }
        });
    }

    @Override
    public void loadUserInfo() {
        // Runs the base loadUserInfo off the main thread with zero delay. Any Throwable is handed
        // to the default uncaught-exception handler, so a failure is reported like an uncaught
        // exception instead of disappearing inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MyInfoFragment_.super.loadUserInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void updateUserInfo() {
        // Same background wrapping as loadUserInfo. Nothing here orders this task against other
        // background calls from this fragment.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MyInfoFragment_.super.updateUserInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void uploadImage(final String path) {
        // The path is captured as a final variable and handed unchanged to the base uploadImage on
        // a background thread; failures go to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MyInfoFragment_.super.uploadImage(path);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builder for creating the fragment. Arguments gathered by FragmentBuilder are attached in
     * build, and the instance returned is this subclass, so the service wiring, view binding and
     * thread rerouting above all apply.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<MyInfoFragment_.FragmentBuilder_, MyInfoFragment>
    {


        @Override
        public MyInfoFragment build() {
            // Instantiates the subclass rather than MyInfoFragment, because a plain MyInfoFragment
            // would get none of the field setup or listener binding done above.
            MyInfoFragment_ fragment_ = new MyInfoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
