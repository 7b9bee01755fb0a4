/*
 * Tracks a submitted order's progress on screen by polling its status on pool threads and routing
 * every outcome through one main-thread Handler. onCreate reads the order number, shop info and
 * submit data from the Intent and posts MSG_STEP_1, which starts CountDownTimer1; each of its
 * ticks polls via refreshStatus while waiting for the shop to connect. A status of S moves to
 * MSG_STEP_2 and CountDownTimer2, which polls once per ten ticks and draws a per-step countdown.
 * Other statuses post end states that stop both timers and show retry or close buttons. Retry
 * resubmits the stored SubmitBean and restarts from MSG_STEP_1 with the new order number.
 */
package com.mironor.ideliver.shanghu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mironor.ideliver.BaseActivity;
import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.Constant;
import com.mironor.ideliver.R;
import com.mironor.ideliver.api.DialogLimit;
import com.mironor.ideliver.bean.Order;
import com.mironor.ideliver.bean.ShopInfo;
import com.mironor.ideliver.bean.SubmitBean;
import com.mironor.ideliver.util.AdvancedCountdownTimer;
import com.mironor.ideliver.util.FloatingFunc;
import com.mellenor.utils.HttpUtil;
import com.mironor.ideliver.util.SoundManager;
import com.mironor.ideliver.util.ThreadPoolManager;
import com.mironor.ideliver.util.UIUtils;
import com.mironor.ideliver.util.UserUtils;
import com.mironor.ideliver.util.Utils;
import com.mironor.ideliver.util.WebService;
import com.mironor.ideliver.view.StrokenTextView;
import com.mironor.ideliver.web.WebActivity;
import com.mironor.ideliver.wxapi.AppShareView;
import com.umeng.analytics.MobclickAgent;

/**
 * 订单提交状态显示页面
 */
public class OrderStatusActivity extends BaseActivity implements OnClickListener, DialogLimit {

    /**
     * Result code set when the user closes through btn_cancel (MSG_FINISH); its value 999 is the
     * same as MSG_ANIM.
     */
    public static final int TO_SHANGHU = 999;

    // 订单NO
    private String orderNo;

    private ShopInfo info;
    /**
     * 100 * 60 * 100 = 600000, passed as millisInFuture, a ten-minute limit for CountDownTimer2;
     * CONNECTION_TIMEOUT_1 has the same value and bounds CountDownTimer1.
     */
    private static final int CONNECTION_TIMEOUT = 100 * 60 * 100;
    private static final int CONNECTION_TIMEOUT_1 = 100 * 60 * 100;
    // 订单状态
    private TextView orderInfo, rv;

    /**
     * Status text shown only during the waiting phases; every end state hides it.
     */
    private TextView os_info;
    // 按钮
    private View btn_bg, btn_cancel, btn_retry;

    private StrokenTextView title;

    private ImageView iv_result;

    private AppShareView appShareView;
    // 消息
    private static final int MSG_S_5 = 16;
    private static final int MSG_0_5 = 15;
    /**
     * MSG_IRREG is 9, the same value as MSG_STEP_3_REFUSE, so refusals that refreshStatus posts as
     * MSG_IRREG are handled by the MSG_STEP_3_REFUSE case.
     */
    private static final int MSG_TIMEOUT = 3, MSG_IRREG = 9, MSG_CANCEL = 13,
            MSG_CANCEL_OK = 14;
    private static final int MSG_RETRY = 6, MSG_RETRY_OK = 7;
    /**
     * Advances the waiting animation by one frame; both timers post it from their ticks.
     */
    private static final int MSG_ANIM = 999;
    private static final int MSG_FINISH = 5;
    private static final int MSG_STEP_1 = 0, MSG_STEP_2 = 1, MSG_STEP_3 = 2,
            MSG_TIMEOUT_1 = 4;
    private static final int MSG_STEP_3_SEND = 10, MSG_STEP_3_LOST = 11,
            MSG_STEP_3_BACK = 8, MSG_STEP_3_REFUSE = 9, MSG_STEP_3_CANCEL = 12;
    // 拒单原因
    private static final String[] reason = new String[]{"", "无送货员",
            "店铺打烊", "商铺繁忙", "不在范围内"};
    // 动画图片
    private Integer[] imgOS = new Integer[9];

    /**
     * Shows frames from imgOS, which onCreate fills with drawable ids os_0 to os_8. Index 0 is the
     * start frame and 1 to 5 are the loop frames, with 5 also used as the success image. Index 6
     * is the failure image, 7 marks a step whose countdown segment has begun, and 8 resets the
     * step images.
     */
    private ImageView iv = null;

    // 倒数秒
    private int count1 = 60, count2 = 920;
    // 订单状态
    private String orderStatus = "0";
    /**
     * Status from the previous poll, written on the pool thread after each query. It is read only
     * when the current status is "5", to choose the failure text.
     */
    private String preStatus = "0";

    /**
     * Both timers are non-null only while their phase runs; every end state cancels and nulls
     * them, so no further polls start.
     */
    private CountDownTimer1 timer1 = null; // 接通倒计时
    private CountDownTimer2 timer2 = null; // 确认倒计时

    private ImageView step1, step2, step3;
    private View step_bg, count_down_bg;

    /**
     * Original submission data, used only by retry; if it is null, retry only shows a toast.
     */
    private SubmitBean submit;
    private WebService webService = null;

    /**
     * Set by the first MSG_STEP_2 and cleared by MSG_STEP_1, so repeated "S" polls during
     * confirmation do not restart timer2 or replay the sound.
     */
    private boolean isOnLine = false; // 是否接单
    private boolean isStartAnim = true;// 动画是否启动

    private Vibrator vibrator;

    /**
     * Next frame index for MSG_ANIM; MSG_STEP_1 resets it to 0, so the first tick redraws os_0,
     * and after that it cycles through 1 to 5.
     */
    private int curIndex = 1;

    private BiandangAPP app;

    private TextView csecond;

    /**
     * True after the shop sends the order back (MSG_STEP_3_BACK); MSG_FINISH then returns orderNo
     * in the result Intent, and a retry clears it.
     */
    private boolean isFandang = false;

    // 是否订单完成
    private boolean isOrderFinish = false;

    // 状态消息处理
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // The Handler is created along with the Activity on the main thread, so worker threads and
        // timers post here instead of touching views. Every message is dropped once the Activity
        // is finishing, so late replies cannot update a closing screen.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing()) return;
            switch (msg.what) {
                case MSG_ANIM:// 动画
                    if (isStartAnim) {
                        iv.setImageResource(imgOS[curIndex]);
                        curIndex++;
                        // Wraps after frame 5, so the loop runs 1, 2, 3, 4, 5, 1 and so on; frame
                        // 0 appears only right after MSG_STEP_1.
                        if (curIndex == 6)
                            curIndex = 1;
                    }
                    break;
                case MSG_RETRY:// 重试
                    isFandang = false;
                    reSendOrders();
                    break;
                case MSG_RETRY_OK:
                    // The order number returned by resubmission, or null if the call threw.
                    String res = (String) msg.obj;
                    if (!TextUtils.isEmpty(res)) {
                        // A retry counts as successful only when the reply starts with the same
                        // first 7 characters as the current orderNo. orderNo must be at least 7
                        // characters long, or substring throws. On success the new number replaces
                        // orderNo and the connection phase starts over.
                        String orderPrefix = orderNo.substring(0, 7);
                        if (res.startsWith(orderPrefix)) {// 订单重试成功
                            orderNo = res;
                            mHandler.sendEmptyMessage(MSG_STEP_1);
                        } else {
                            // Any other non-empty reply is shown as a failed submission with no
                            // retry button; an empty reply leaves the screen unchanged.
                            rv.setText("");
                            orderInfo.setText("订单提交失败");
                            orderInfo.setVisibility(View.VISIBLE);
                            os_info.setVisibility(View.GONE);
                            count_down_bg.setVisibility(View.GONE);
                            step_bg.setVisibility(View.GONE);
                            iv.setImageResource(imgOS[6]);
                            iv_result.setImageResource(R.drawable.os_error);
                            iv_result.setVisibility(View.VISIBLE);
                            if (timer1 != null) {
                                timer1.cancel();
                                timer1 = null;
                            }
                            doVibrator(OrderStatusActivity.SE);
                            if (timer2 != null) {
                                timer2.cancel();
                                timer2 = null;
                            }
                            btn_bg.setVisibility(View.VISIBLE);
                            btn_retry.setVisibility(View.GONE);
                        }
                    }
                    // Reattaches the retry listener that onClick removed, whatever the outcome, so
                    // the button responds again when it is shown.
                    btn_retry.setOnClickListener(OrderStatusActivity.this);
                    break;
                // Posted by timer1's onFinish when the shop never connects. Unlike the other end
                // states, this case cancels only timer1.
                case MSG_TIMEOUT:// 超时未接通
                    rv.setText("");
                    orderInfo.setText("未能接通\n重试吗?");
                    orderInfo.setVisibility(View.VISIBLE);
                    os_info.setVisibility(View.GONE);
                    count_down_bg.setVisibility(View.GONE);
                    step_bg.setVisibility(View.GONE);
                    iv.setImageResource(imgOS[6]);
                    iv_result.setImageResource(R.drawable.os_error);
                    iv_result.setVisibility(View.VISIBLE);
                    if (timer1 != null) {
                        timer1.cancel();
                        timer1 = null;
                    }
                    doVibrator(OrderStatusActivity.SE);
                    btn_bg.setVisibility(View.VISIBLE);
                    btn_retry.setVisibility(View.VISIBLE);

                    break;
                // Posted by timer2's onFinish when confirmation never arrives; retry is offered.
                case MSG_TIMEOUT_1: // 超时未确认
                    rv.setText("");
                    orderInfo.setText("订单未响应\n重试吗?");
                    orderInfo.setVisibility(View.VISIBLE);
                    step_bg.setVisibility(View.GONE);
                    os_info.setVisibility(View.GONE);
                    count_down_bg.setVisibility(View.GONE);
                    iv.setImageResource(imgOS[6]);
                    iv_result.setImageResource(R.drawable.os_error);
                    iv_result.setVisibility(View.VISIBLE);
                    if (timer2 != null) {
                        timer2.cancel();
                        timer2 = null;
                    }
                    doVibrator(OrderStatusActivity.SE);
                    btn_bg.setVisibility(View.VISIBLE);
                    btn_retry.setVisibility(View.VISIBLE);
                    break;
                case MSG_FINISH:// 完成
                    if (timer1 != null) {
                        timer1.cancel();
                        timer1 = null;
                    }
                    if (timer2 != null) {
                        timer2.cancel();
                        timer2 = null;
                    }

                    Intent i = new Intent();
                    // Only a returned order (isFandang) passes its number back; otherwise the
                    // result Intent carries no extras.
                    if (isFandang) {
                        i.putExtra("orderNo", orderNo);
                    }
                    setResult(TO_SHANGHU, i);
                    finish();
                    break;
                case MSG_CANCEL:// 取消
                    cancelOrder();
                    break;
                case MSG_CANCEL_OK:// 取消结果,失败则再次取消
                    String cres = (String) msg.obj;
                    // An empty or null reply, including one from an exception inside cancelOrder,
                    // posts MSG_CANCEL again. Cancellation therefore repeats until the server
                    // returns any non-empty text.
                    if (TextUtils.isEmpty(cres)) {
                        mHandler.sendEmptyMessage(MSG_CANCEL);
                    }
                    break;
                case MSG_STEP_1: // 正在接通中
                    rv.setText("30");
                    count1 = 30;
                    curIndex = 0;
                    // Each entry into this phase, whether the first submit or a successful retry,
                    // replaces any running timer1 with a fresh one and resets the screen to the
                    // waiting state.
                    if (timer1 == null) {
                        timer1 = new CountDownTimer1(CONNECTION_TIMEOUT_1, 1000);
                    } else {
                        timer1.cancel();
                        timer1 = null;
                        timer1 = new CountDownTimer1(CONNECTION_TIMEOUT_1, 1000);
                    }
                    iv.setImageResource(imgOS[0]);
                    isOnLine = false;
                    isStartAnim = true;
                    os_info.setText("正在接通中...");
                    os_info.setVisibility(View.VISIBLE);
                    count_down_bg.setVisibility(View.GONE);
                    orderInfo.setVisibility(View.GONE);
                    iv_result.setVisibility(View.GONE);
                    step_bg.setVisibility(View.GONE);
                    btn_bg.setVisibility(View.INVISIBLE);
                    timer1.start();
                    break;
                case MSG_STEP_2: // 接到订单等待商户确认
                    if (timer1 != null) {
                        timer1.cancel();
                        timer1 = null;
                    }

                    step_bg.setVisibility(View.VISIBLE);
                    // Only the first "S" sets up the confirmation phase; later "S" polls only keep
                    // step_bg visible.
                    if (!isOnLine) {

                        step1.setImageResource(imgOS[8]);
                        step2.setImageResource(imgOS[8]);
                        step3.setImageResource(imgOS[8]);
                        doVibrator(OrderStatusActivity.DD);
                        isOnLine = true;
                        // This 920 is immediately replaced by 6200 in CountDownTimer2's
                        // constructor.
                        count2 = 920;
                        if (timer2 == null) {
                            timer2 = new CountDownTimer2(CONNECTION_TIMEOUT, 100);
                        } else {
                            timer2.cancel();
                            timer2 = null;
                            timer2 = new CountDownTimer2(CONNECTION_TIMEOUT, 100);
                        }

                        os_info.setText("等待确认中");
                        os_info.setVisibility(View.VISIBLE);
                        count_down_bg.setVisibility(View.VISIBLE);
                        iv_result.setVisibility(View.GONE);
                        orderInfo.setVisibility(View.GONE);
                        timer2.start();
                    }
                    break;
                case MSG_STEP_3: // 商户确认订单,请求送货
                    rv.setText("");
                    step_bg.setVisibility(View.GONE);
                    orderInfo.setText("商家已确认\n请等待送货");
                    orderInfo.setVisibility(View.VISIBLE);
                    os_info.setVisibility(View.GONE);
                    count_down_bg.setVisibility(View.GONE);
                    iv.setImageResource(imgOS[5]);
                    iv_result.setImageResource(R.drawable.os_ok);
                    iv_result.setVisibility(View.VISIBLE);
                    if (timer1 != null) {
                        timer1.cancel();
                        timer1 = null;
                    }
                    doVibrator(OrderStatusActivity.DD);
                    if (timer2 != null) {
                        timer2.cancel();
                        timer2 = null;
                    }
                    btn_bg.setVisibility(View.VISIBLE);
                    btn_retry.setVisibility(View.GONE);
                    // On shop confirmation the share view gets an Order carrying only the order
                    // code; orderCheck then asks the server whether to open a web page.
                    Order order = new Order();
                    order.OrderCode = orderNo;
                    appShareView._show(order);
                    orderCheck();
                    break;
                case MSG_STEP_3_SEND: // 订单已送出
                    rv.setText("");
                    orderInfo.setText("订单已送出");
                    orderInfo.setVisibility(View.VISIBLE);
                    os_info.setVisibility(View.GONE);
                    count_down_bg.setVisibility(View.GONE);
                    step_bg.setVisibility(View.GONE);
                    iv.setImageResource(imgOS[5]);
                    iv_result.setImageResource(R.drawable.os_ok);
                    iv_result.setVisibility(View.VISIBLE);
                    if (timer1 != null) {
                        timer1.cancel();
                        timer1 = null;
                    }
                    doVibrator(OrderStatusActivity.DD);
                    if (timer2 != null) {
                        timer2.cancel();
                        timer2 = null;
                    }
                    btn_bg.setVisibility(View.VISIBLE);
                    btn_retry.setVisibility(View.GONE);

                    break;
                case MSG_STEP_3_LOST: // 订单遗失
                    orderFailure("订单未响应\n重试吗?");
                    break;
                case MSG_STEP_3_CANCEL: // 订单被取消
                    rv.setText("");
                    orderInfo.setText("订单已\n被取消");
                    orderInfo.setVisibility(View.VISIBLE);
                    step_bg.setVisibility(View.GONE);
                    os_info.setVisibility(View.GONE);
                    count_down_bg.setVisibility(View.GONE);
                    iv.setImageResource(imgOS[6]);
                    iv_result.setImageResource(R.drawable.os_error);
                    iv_result.setVisibility(View.VISIBLE);
                    if (timer1 != null) {
                        timer1.cancel();
                        timer1 = null;
                    }
                    doVibrator(OrderStatusActivity.SE);
                    if (timer2 != null) {
                        timer2.cancel();
                        timer2 = null;
                    }
                    btn_bg.setVisibility(View.VISIBLE);
                    btn_retry.setVisibility(View.GONE);
                    break;
                case MSG_STEP_3_BACK: // 商品缺货,商铺打回订单
                    rv.setText("");
                    orderInfo.setText("因有部分商品\n暂缺,商家返单");
                    orderInfo.setVisibility(View.VISIBLE);
                    step_bg.setVisibility(View.GONE);
                    os_info.setVisibility(View.GONE);
                    count_down_bg.setVisibility(View.GONE);
                    iv.setImageResource(imgOS[6]);
                    iv_result.setImageResource(R.drawable.os_error);
                    iv_result.setVisibility(View.VISIBLE);
                    if (timer1 != null) {
                        timer1.cancel();
                        timer1 = null;
                    }
                    doVibrator(OrderStatusActivity.SE);
                    if (timer2 != null) {
                        timer2.cancel();
                        timer2 = null;
                    }

                    // Marks the order as returned, so closing hands its number back to the caller.
                    isFandang = true;
                    btn_bg.setVisibility(View.VISIBLE);
                    btn_retry.setVisibility(View.GONE);
                    break;
                case MSG_STEP_3_REFUSE:// 异常消息、订单被拒绝
                    // obj is an entry of reason; the empty entry at index 0 selects the generic
                    // refusal text below.
                    String resRefuse = (String) msg.obj;
                    rv.setText("");
                    step_bg.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(resRefuse)) {
                        orderInfo.setText("订单已被\n商家拒绝");
                    } else {
                        orderInfo.setText("商家拒绝订单\n" + resRefuse);
                    }
                    orderInfo.setVisibility(View.VISIBLE);
                    os_info.setVisibility(View.GONE);
                    count_down_bg.setVisibility(View.GONE);
                    iv.setImageResource(imgOS[6]);
                    iv_result.setImageResource(R.drawable.os_error);
                    iv_result.setVisibility(View.VISIBLE);
                    if (timer1 != null) {
                        timer1.cancel();
                        timer1 = null;
                    }
                    doVibrator(OrderStatusActivity.SE);
                    if (timer2 != null) {
                        timer2.cancel();
                        timer2 = null;
                    }
                    btn_bg.setVisibility(View.VISIBLE);
                    btn_retry.setVisibility(View.GONE);
                    break;
                case MSG_0_5:
                    orderFailure("订单未接通\n重试吗?");
                    break;
                case MSG_S_5:
                    orderFailure("订单未应答\n重试吗?");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Guards refreshStatus so a new status query starts only after the previous one has returned.
     * volatile makes the pool thread's reset visible to the timer callbacks.
     */
    private volatile boolean threadIsRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (BiandangAPP) getApplication();
        app.addBackActivity(this);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.order_status);
        // Sounds are loaded here, before any doVibrator call can play one.
        SoundManager.getInstance();
        SoundManager.initSounds(this);
        SoundManager.loadSounds();

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        webService = WebService.getInstance(this);
        submit = (SubmitBean) getIntent().getSerializableExtra("submitBean");
        orderNo = getIntent().getStringExtra("orderNo");
        // All three extras come from the launching Activity; info must be present, because its
        // ShopName is read right away.
        info = (ShopInfo) getIntent().getSerializableExtra("info");

        title = (StrokenTextView) this.findViewById(R.id.title);

        title.setText(info.ShopName);

        this.findViewById(R.id.right).setVisibility(View.INVISIBLE);
        this.findViewById(R.id.left).setOnClickListener(this);
        orderInfo = (TextView) findViewById(R.id.orderstatus);
        orderInfo.setVisibility(View.GONE);

        rv = (TextView) findViewById(R.id.count_down);
        os_info = (TextView) findViewById(R.id.os_info);
        iv = (ImageView) findViewById(R.id.os_anim);
        iv_result = (ImageView) findViewById(R.id.os_result);
        iv_result.setVisibility(View.GONE);
        csecond = (TextView) findViewById(R.id.csecond);
        count_down_bg = findViewById(R.id.count_down_bg);
        count_down_bg.setVisibility(View.GONE);
        btn_bg = findViewById(R.id.btn_bg);
        btn_bg.setVisibility(View.INVISIBLE);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_retry = findViewById(R.id.btn_retry);
        btn_cancel.setOnClickListener(this);
        btn_retry.setOnClickListener(this);

        step1 = (ImageView) findViewById(R.id.step_1);
        step2 = (ImageView) findViewById(R.id.step_2);
        step3 = (ImageView) findViewById(R.id.step_3);
        step_bg = findViewById(R.id.step_bg);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "Typeface/cordiau.ttf");
        rv.setTypeface(typeface);
        csecond.setTypeface(typeface);

        // The message is queued and handled only after onCreate returns on this thread. By then
        // the loop below has filled imgOS, which MSG_STEP_1 reads at index 0.
        mHandler.sendEmptyMessage(MSG_STEP_1);
        // Resolves drawable ids by name, os_0 to os_8; getIdentifier returns 0 for a name that
        // does not exist.
        for (int i = 0; i < 9; i++) {
            int id = getResources().getIdentifier("os_" + i, "drawable",
                    getPackageName());
            imgOS[i] = id;
        }

        appShareView = (AppShareView) this.findViewById(R.id.share_view);
        appShareView.setJumpActivity(OrderStatusActivity.this.getClass());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer1 != null) {
            timer1.cancel();
            timer1 = null;
        }
        if (timer2 != null) {
            timer2.cancel();
            timer2 = null;
        }
        app.removeBackActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                View msgView = UIUtils.getPopMsgView(OrderStatusActivity.this, "提示", "订单已经提交，退出后仍然有效，确定退出吗？",
                        "确定", new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                setResult(201);
                                OrderStatusActivity.this.finish();
                                FloatingFunc.close(OrderStatusActivity.this);
                            }
                        }, "取消", new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                FloatingFunc.close(OrderStatusActivity.this);
                            }
                        });
                // Before a final status the user must confirm in a floating dialog, since the
                // order stays active after leaving. Once isOrderFinish is set, the screen closes
                // at once with result 201.
                if (!isOrderFinish) {
                    msgView.setTag(true);
                    FloatingFunc.show(OrderStatusActivity.this, msgView);
                } else {
                    setResult(201);
                    OrderStatusActivity.this.finish();
                }
                break;
            case R.id.btn_cancel:
                mHandler.sendEmptyMessage(MSG_FINISH);
                break;
            case R.id.btn_retry:
                // Detaches the listener so repeated taps cannot submit twice; MSG_RETRY_OK
                // reattaches it.
                btn_retry.setOnClickListener(null);
                mHandler.sendEmptyMessage(MSG_RETRY);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the cancel request on a pool thread. The order number and the logged-in user's id,
     * phone and password are formatted into Constant.CancelOrder. The reply, or null on any
     * exception, comes back as MSG_CANCEL_OK.
     */
    private void cancelOrder() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                String res = null;
                try {
                    String url = String.format(Constant.CancelOrder, orderNo,
                            UserUtils.user.UserId, UserUtils.user.Phone, UserUtils.user.PWD);
                    res = HttpUtil.httpString(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.obtainMessage(MSG_CANCEL_OK, res).sendToTarget();
            }
        });

    }

    /**
     * Resubmits the stored SubmitBean fields with a fresh Utils.getDateStamp() on a pool thread;
     * the reply, or null if the call threw, is posted as MSG_RETRY_OK.
     */
    private void reSendOrders() {
        if (submit == null)
            Toast.makeText(this, "重试失败,请返回!", Toast.LENGTH_LONG).show();
        else {
            ThreadPoolManager.getInstance().executeTask(new Runnable() {
                @Override
                public void run() {
                    String res = null;
                    try {
                        res = WebService
                                .getInstance(OrderStatusActivity.this)
                                .OrderSubmit(submit.orderCode, submit.tmId,
                                        submit.orderDate, submit.stName,
                                        submit.address, submit.uuid,
                                        submit.remark, submit.goodslist,
                                        submit.couponId, submit.ladderId, Utils.getDateStamp());
                    } catch (Exception e) {
                        btn_retry.setOnClickListener(OrderStatusActivity.this);
                        e.printStackTrace();
                    }
                    mHandler.obtainMessage(MSG_RETRY_OK, res).sendToTarget();
                }
            });
        }

    }


    /**
     * Polls the order status once on a pool thread and turns the result into a Handler message.
     * "-1" and "0" post nothing, so waiting continues, and the letters S and E match in either
     * case. isOrderFinish is set for every final status, so the back button no longer asks for
     * confirmation.
     */
    private void refreshStatus() {
        if (!threadIsRunning) {
            threadIsRunning = true;
            ThreadPoolManager.getInstance().executeTask(new Runnable() {
                @Override
                public void run() {
                    orderStatus = webService.SearchOrderStatus(orderNo);
                    threadIsRunning = false;
                    if (!orderStatus.equals("-1") && !orderStatus.equals("0")) {
                        if (orderStatus.equalsIgnoreCase("S")) {
                            mHandler.sendEmptyMessage(MSG_STEP_2);
                        } else if (orderStatus.equals("1")) { // 商户确认,请求送货
                            isOrderFinish = true;
                            mHandler.sendEmptyMessage(MSG_STEP_3);
                        } else if (orderStatus.equals("2")) { // 订单遗失
                            isOrderFinish = true;
                            mHandler.sendEmptyMessage(MSG_STEP_3_LOST);
                        } else if (orderStatus.equals("3")) { // 商品缺货,商铺打回订单
                            isOrderFinish = true;
                            mHandler.sendEmptyMessage(MSG_STEP_3_BACK);
                        } else if (orderStatus.startsWith("4")) { // 订单被拒绝,异常消息,商铺拒绝订单
                            isOrderFinish = true;
                            int i = orderStatus.indexOf(",");
                            int j = 0;
                            if (i > 0)
                                try {
                                    j = Utils.ParseInt(orderStatus.substring(i + 1));
                                } catch (Exception e) {
                                }
                            mHandler.obtainMessage(MSG_IRREG, reason[j])
                                    .sendToTarget();
                        } else if (orderStatus.equals("5")) { // 响应失败
                            isOrderFinish = true;
                            if (TextUtils.equals("0", preStatus)) {
                                mHandler.sendEmptyMessage(MSG_0_5);
                            } else if (TextUtils.equals("S", preStatus)) {
                                mHandler.sendEmptyMessage(MSG_S_5);
                            }
                        } else if (orderStatus.equalsIgnoreCase("E")) { // 订单送出
                            isOrderFinish = true;
                            mHandler.sendEmptyMessage(MSG_STEP_3_SEND);
                        }
                    }
                    // Recorded after every poll, including "-1" and "0", so only the immediately
                    // preceding result decides how status "5" is shown.
                    preStatus = orderStatus;
                }
            });
        }

    }

    /**
     * Connection-phase timer with a 1000 ms interval and a ten-minute limit; each tick polls and
     * advances the animation, and expiry posts MSG_TIMEOUT.
     */
    class CountDownTimer1 extends AdvancedCountdownTimer {

        public CountDownTimer1(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            count1 = 30;
        }

        @Override
        public void onTick(long millisUntilFinished, int percent) {
            // count1 % 1 is always 0, so every tick calls refreshStatus, which still skips the
            // tick while a query is in flight.
            if (count1 % 1 == 0)
                refreshStatus();
            count1--;
            mHandler.sendEmptyMessage(MSG_ANIM);
        }

        @Override
        public void onFinish() {
            mHandler.sendEmptyMessage(MSG_TIMEOUT);
        }
    }

    /**
     * DD (0) or SE (1) is passed to SoundManager as the sound id. In silent mode, or for a
     * negative type, the phone vibrates once instead; -1 means no repeat.
     */
    private void doVibrator(int type) {
        long[] pattern = {100, 400}; // 停止 开启
        if (type < 0) {
            vibrator.vibrate(pattern, -1);
        } else {
            if (SoundManager.isInSilentMode()) {
                vibrator.vibrate(pattern, -1);
            } else {
                SoundManager.playSound(type, 1f);
            }
        }
    }

    final static int DD = 0, SE = 1;

    /**
     * Confirmation-phase timer ticking every 100 ms. count2 counts tenths of a second down from
     * 6200; the timer polls and animates once every 10 ticks, and expiry posts MSG_TIMEOUT_1.
     */
    class CountDownTimer2 extends AdvancedCountdownTimer {

        public CountDownTimer2(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            count2 = 6200;
        }

        @Override
        public void onTick(long millisUntilFinished, int percent) {

            // Polling on every 10th tick gives about one query per second at the 100 ms interval.
            if (count2 % 10 == 0)
                refreshStatus();
            count2--;
            if (count2 % 10 == 0)
                mHandler.sendEmptyMessage(MSG_ANIM);

            // runOnUiThread keeps these view updates on the main thread, whichever thread calls
            // onTick.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // count2 splits into segments of 310 tenths (31 s). The seconds shown are
                    // (count2 % 310) / 10 and the tenths count2 % 10, so count2 = 6199 shows 30
                    // and ".9".
                    int s = (count2 % 310) / 10;
                    rv.setText(s + "");
                    csecond.setText("." + (count2 % 10));
                    // k = count2 / 310 picks the step image: above 619 it is step1, 310 to 619
                    // step2, below 310 step3. So 6199 gives k = 19 (step1) and 305 gives k = 0
                    // (step3).
                    int k = (count2) / 310;
                    switch (k) {
                        case 0:
                            step3.setImageResource(imgOS[7]);
                            break;
                        case 1:
                            step2.setImageResource(imgOS[7]);
                            break;
                        default:
                            step1.setImageResource(imgOS[7]);
                            break;
                    }
                }
            });

        }

        @Override
        public void onFinish() {
            mHandler.sendEmptyMessage(MSG_TIMEOUT_1);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the hardware back key, so the screen can be left only through the title's left
        // button or the result buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // WebActivity, started by orderCheck with request code MSG_ANIM, returns here, but no
        // request code is handled.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            default:
                break;
        }
    }

    /**
     * Shared failure view for lost, unanswered and unconnected orders: shows msg, stops both
     * timers, plays the error sound and offers retry.
     */
    private void orderFailure(String msg) {
        rv.setText("");
        orderInfo.setText(msg);
        orderInfo.setVisibility(View.VISIBLE);
        step_bg.setVisibility(View.GONE);
        os_info.setVisibility(View.GONE);
        count_down_bg.setVisibility(View.GONE);
        iv.setImageResource(imgOS[6]);
        iv_result.setImageResource(R.drawable.os_error);
        iv_result.setVisibility(View.VISIBLE);
        if (timer1 != null) {
            timer1.cancel();
            timer1 = null;
        }
        doVibrator(OrderStatusActivity.SE);
        if (timer2 != null) {
            timer2.cancel();
            timer2 = null;
        }
        btn_bg.setVisibility(View.VISIBLE);
        btn_retry.setVisibility(View.VISIBLE);
    }

    /**
     * Required by DialogLimit; it does nothing here.
     */
    @Override
    public void retry() {
    }

    /**
     * Asks the server about the confirmed order on a pool thread. Only a reply that
     * URLUtil.isNetworkUrl accepts as an http or https URL opens WebActivity with it.
     */
    private void orderCheck() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                String res = WebService.getInstance(OrderStatusActivity.this).OrderCheck(orderNo);
                if (URLUtil.isNetworkUrl(res)) {
                    Intent web = new Intent(OrderStatusActivity.this, WebActivity.class);
                    web.putExtra("url", res);
                    startActivityForResult(web, MSG_ANIM);
                }
            }
        });
    }

}
