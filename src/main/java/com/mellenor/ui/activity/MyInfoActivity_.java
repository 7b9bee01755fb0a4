/*
 * Wraps MyInfoActivity so that its layout views are bound to the inherited fields and its methods
 * run on the right thread. onCreate makes this activity's own notifier current while the parent's
 * onCreate runs, and registers the activity as its listener. setContentView then inflates
 * fm_myinfo and calls notifyViewChanged, which leads to onViewChanged: it looks up every view,
 * attaches the click handlers and finally calls init(). The UI-updating methods are posted to a
 * main-looper Handler, while the loading and upload methods run on BackgroundExecutor.
 * IntentBuilder_ builds the intents that launch this class.
 */
package com.mellenor.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.Result;
import com.mellenor.bean.UserInfo;
import com.mellenor.ui.component.ErrorHintView;
import com.mellenor.ui.component.RoundImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyInfoActivity_
  extends MyInfoActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Bound to the main looper, so posted runnables always run on the UI thread. Even a call made
   * from the UI thread is deferred to a later loop pass rather than run inline.
   */
  private Handler handler_ = new Handler(Looper.getMainLooper());

  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier returns the notifier that was current, so it can be put back afterwards.
    // While ours is current, the registration in init_ lands in onViewChangedNotifier_ and not in
    // some other notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    // Restores the earlier notifier, so listeners registered later by other components don't end
    // up in this activity's notifier.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Runs after super.onCreate, so the view fields are still null while the parent's onCreate
    // executes. This call is what triggers onViewChanged.
    setContentView(R.layout.fm_myinfo);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  /**
   * Each setContentView overload notifies after the content is set, so the fields are rebound and
   * the listeners reattached whenever the content is replaced.
   */
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  public void setContentView(View view) {
    super.setContentView(view);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
    return new IntentBuilder_(supportFragment);
  }

  /**
   * findViewById returns null for an id that isn't in the current layout. That is why each
   * listener below is attached only when its view was found.
   */
  public void onViewChanged(HasViews hasViews) {
    this.rl = ((RelativeLayout)hasViews.findViewById(R.id.rl));
    this.fm_myinfo_mitext = ((TextView)hasViews.findViewById(R.id.fm_myinfo_mitext));
    this.fm_myinfo_weibobtn = ((LinearLayout)hasViews.findViewById(R.id.fm_myinfo_weibobtn));
    this.pic = ((ImageView)hasViews.findViewById(R.id.pic));
    this.fm_myinfo_namebtn = ((LinearLayout)hasViews.findViewById(R.id.fm_myinfo_namebtn));
    this.loading = ((RelativeLayout)hasViews.findViewById(R.id.load_loading));
    this.fm_myinfo_weixinbtn = ((LinearLayout)hasViews.findViewById(R.id.fm_myinfo_weixinbtn));
    this.fm_myinfo_userpictext = ((RoundImageView)hasViews.findViewById(R.id.fm_myinfo_userpictext));
    this.fm_myinfo_userpicbtn = ((LinearLayout)hasViews.findViewById(R.id.fm_myinfo_userpicbtn));
    this.fm_myinfo_backaccountbtn = ((LinearLayout)hasViews.findViewById(R.id.fm_myinfo_backaccountbtn));
    this.fm_myinfo_mibtn = ((LinearLayout)hasViews.findViewById(R.id.fm_myinfo_mibtn));
    this.fm_myinfo_nametext = ((TextView)hasViews.findViewById(R.id.fm_myinfo_nametext));
    this.loading_iv = ((ImageView)hasViews.findViewById(R.id.loading_iv));
    this.isscroll = ((ScrollView)hasViews.findViewById(R.id.isscroll));
    this.fm_myinfo_phonetext = ((TextView)hasViews.findViewById(R.id.fm_myinfo_phonetext));
    this.fm_myinfo_weixintext = ((TextView)hasViews.findViewById(R.id.fm_myinfo_weixintext));
    this.picshow = ((LinearLayout)hasViews.findViewById(R.id.picshow));
    this.mErrorHintView = ((ErrorHintView)hasViews.findViewById(R.id.hintView));
    this.fm_myinfo_birthdaybtn = ((LinearLayout)hasViews.findViewById(R.id.fm_myinfo_birthdaybtn));
    this.head_title = ((TextView)hasViews.findViewById(R.id.head_title));
    this.fm_myinfo_sexbtn = ((LinearLayout)hasViews.findViewById(R.id.fm_myinfo_sexbtn));
    this.fm_myinfo_phonebtn = ((LinearLayout)hasViews.findViewById(R.id.fm_myinfo_phonebtn));
    this.fm_myinfo_birthdaytext = ((TextView)hasViews.findViewById(R.id.fm_myinfo_birthdaytext));
    this.myback = ((RelativeLayout)hasViews.findViewById(R.id.myback));
    this.fm_myinfo_weibotext = ((TextView)hasViews.findViewById(R.id.fm_myinfo_weibotext));
    this.fm_myinfo_sextext = ((TextView)hasViews.findViewById(R.id.fm_myinfo_sextext));
    // The two retry views are not stored in fields, and both of them trigger the same failureRetry
    // call.
    View view = hasViews.findViewById(R.id.load_retry);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          MyInfoActivity_.this.failureRetry();
        }
      });
    }
    view = hasViews.findViewById(R.id.wifi_retry);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          MyInfoActivity_.this.failureRetry();
        }
      });
    }
    // All of these rows share one handler and pass along the clicked view, so loginOnClick has to
    // tell them apart by the view it receives.
    if (this.myback != null) {
      this.myback.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          MyInfoActivity_.this.loginOnClick(view);
        }
      });
    }
    if (this.fm_myinfo_userpicbtn != null) {
      this.fm_myinfo_userpicbtn.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          MyInfoActivity_.this.loginOnClick(view);
        }
      });
    }
    if (this.fm_myinfo_userpictext != null) {
      this.fm_myinfo_userpictext.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          MyInfoActivity_.this.loginOnClick(view);
        }
      });
    }
    if (this.picshow != null) {
      this.picshow.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          MyInfoActivity_.this.loginOnClick(view);
        }
      });
    }
    if (this.fm_myinfo_namebtn != null) {
      this.fm_myinfo_namebtn.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          MyInfoActivity_.this.loginOnClick(view);
        }
      });
    }
    if (this.fm_myinfo_sexbtn != null) {
      this.fm_myinfo_sexbtn.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          MyInfoActivity_.this.loginOnClick(view);
        }
      });
    }
    if (this.fm_myinfo_birthdaybtn != null) {
      this.fm_myinfo_birthdaybtn.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          MyInfoActivity_.this.loginOnClick(view);
        }
      });
    }
    if (this.fm_myinfo_weixinbtn != null) {
      this.fm_myinfo_weixinbtn.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          MyInfoActivity_.this.loginOnClick(view);
        }
      });
    }
    if (this.fm_myinfo_weibobtn != null) {
      this.fm_myinfo_weibobtn.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          MyInfoActivity_.this.loginOnClick(view);
        }
      });
    }
    if (this.fm_myinfo_mibtn != null) {
      this.fm_myinfo_mibtn.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          MyInfoActivity_.this.loginOnClick(view);
        }
      });
    }
    if (this.fm_myinfo_backaccountbtn != null) {
      this.fm_myinfo_backaccountbtn.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          MyInfoActivity_.this.loginOnClick(view);
        }
      });
    }
    // Called last, after every field is assigned and every listener is attached, so init can rely
    // on the bound views.
    init();
  }

  /**
   * Returns at once. The parent's refreshIMG runs later on the UI thread with the captured
   * arguments, so callers on worker threads can use it. The other posting overrides below work the
   * same way.
   */
  public void refreshIMG(final String url, final String bigUrl)
  {
    this.handler_.post(new Runnable() {
      public void run() {
        MyInfoActivity_.super.refreshIMG(url, bigUrl);
      }
    });
  }

  public void refreshUI(final Result<UserInfo> result)
  {
    this.handler_.post(new Runnable() {
      public void run() {
        MyInfoActivity_.super.refreshUI(result);
      }
    });
  }

  public void startRotateAnim()
  {
    this.handler_.post(new Runnable() {
      public void run() {
        MyInfoActivity_.super.startRotateAnim();
      }
    });
  }

  public void showViewById(final int viewId)
  {
    this.handler_.post(new Runnable() {
      public void run() {
        MyInfoActivity_.super.showViewById(viewId);
      }
    });
  }

  public void stopRotateAnim()
  {
    this.handler_.post(new Runnable() {
      public void run() {
        MyInfoActivity_.super.stopRotateAnim();
      }
    });
  }

  public void showView(final CodeResult result)
  {
    this.handler_.post(new Runnable() {
      public void run() {
        MyInfoActivity_.super.showView(result);
      }
    });
  }

  public void showView(final Result<UserInfo> result)
  {
    this.handler_.post(new Runnable() {
      public void run() {
        MyInfoActivity_.super.showView(result);
      }
    });
  }

  /**
   * Runs the parent's updateUserInfo on a BackgroundExecutor thread. Any Throwable is handed to
   * the default uncaught exception handler, so it is reported there instead of vanishing inside
   * the executor.
   */
  public void updateUserInfo()
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {
      public void execute()
      {
        try
        {
          MyInfoActivity_.super.updateUserInfo();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  /**
   * Same background pattern as updateUserInfo, so the caller's thread is never blocked by the
   * load.
   */
  public void loadUserInfo()
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {
      public void execute()
      {
        try
        {
          MyInfoActivity_.super.loadUserInfo();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  /**
   * The path is captured in the task and the parent's upload runs off the calling thread, under
   * the same exception forwarding as the other background methods.
   */
  public void uploadImage(final String path)
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {
      public void execute()
      {
        try
        {
          MyInfoActivity_.super.uploadImage(path);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  /**
   * Builds the Intent that targets MyInfoActivity_. It remembers the support Fragment when one is
   * given, so that results can be routed back to it.
   */
  public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, MyInfoActivity_.class);
    }

    /**
     * Uses fragment.getActivity() as the context, so the fragment must be attached when the
     * builder is created.
     */
    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), MyInfoActivity_.class);
      this.fragmentSupport_ = fragment;
    }

    /**
     * With a fragment, the fragment starts the activity, so the result arrives in its
     * onActivityResult. Otherwise the base builder starts it from the context.
     */
    public void startForResult(int requestCode) {
      if (this.fragmentSupport_ != null)
        this.fragmentSupport_.startActivityForResult(this.intent, requestCode);
      else
        super.startForResult(requestCode);
    }
  }
}
