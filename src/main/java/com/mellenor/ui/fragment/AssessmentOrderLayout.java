/*
 * A full-screen overlay for rating an order with whole stars and an optional comment of at most
 * 100 characters. show() records the shop and order IDs and makes it visible. The confirm button
 * checks the text, submits it through sendAssessmentInfo(), then resets and hides the form.
 * Submission runs in a task started by executeTask, reports outcomes by toast, and on success
 * passes the order ID to the registered RefreshOrderDetailsListener.
 */
package com.mellenor.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.OrderCommentsReq;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.ui.activity.orderdetail.OrderDetailActivity;
import com.mellenor.ui.api.RefreshOrderDetailsListener;
import com.mellenor.ui.component.CustomRatingBar;
import com.mellenor.ui.view.SuperLayout;
import com.mellenor.utils.Dialog;
import com.mellenor.utils.LogUtil;
import com.mellenor.utils.ParseUtils;

import retrofit.RetrofitError;

/**
 * 自定义评价布局,可以单独使用
 */

public class AssessmentOrderLayout extends SuperLayout {
    private static final String TAG = "AssessmentOrderLayout";
    private CustomRatingBar customRatingBar;
    /**
     * Holds twice the star count reported by the bar. A value of zero keeps the confirm button
     * disabled.
     */
    private float score=1;
    private EditText edit;
    private TextView confrim;
    /**
     * Updated by the text watcher, re-read from the edit box on confirm, and sent as the comment.
     */
    private String content = "";
    private String sId, oId;//店铺ID,订单ID
    private Dialog dialog = new Dialog();
    private RefreshOrderDetailsListener mListener;
    
    public AssessmentOrderLayout(Context context) {
        super(context);
        initView();
    }

    public AssessmentOrderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AssessmentOrderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Must be called before confirm, because the request reads these IDs. Otherwise they are sent
     * as null.
     */
    public void show(String sId, String oId) {
        this.oId = oId;
        this.sId = sId;
        this.setVisibility(View.VISIBLE);
        LogUtil.d(TAG,"oId"+oId);
    }

    public void dismiss() {
        this.setVisibility(View.GONE);
    }

    public void setListener(RefreshOrderDetailsListener mListener){
        this.mListener = mListener;
    }
    private void initView() {
        View v = View.inflate(mContext, R.layout.layout_assessment_order, this);
        edit = (EditText) v.findViewById(R.id.assessment_edit);
        customRatingBar = (CustomRatingBar) v.findViewById(R.id.CustomRatingBar);
        customRatingBar.setHalfStars(false);//设置不能出现半星
        confrim = (TextView) v.findViewById(R.id.assessment_confirm);
        confrim.setOnClickListener(this);
        v.findViewById(R.id.assessment_cancel).setOnClickListener(this);
        v.findViewById(R.id.assessment_rl).setOnClickListener(this);
        initEvent();
    }

    /**
     * 初始化事件监听
     */
    private void initEvent() {
        edit.addTextChangedListener(new TextWatcher() {
            boolean flag = true;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Over 100 characters, the text is cut to its first 99 and written back. That
                // setText re-enters this watcher, which then takes the else branch with 99
                // characters.
                if (s.toString().length() > 100) {
                    if (flag) {
                        content = s.toString().substring(0, 99);
                        flag = false;
                    }
                    edit.setText(content);
                    showToast("您输入的内容超过100字了");
                } else {
                    content = s.toString();
                }
            }
        });
        //评分
        customRatingBar.setOnScoreChanged(new CustomRatingBar.IRatingBarCallbacks() {

            @Override
            public void scoreChanged(float result) {
                // Half stars are turned off, so three stars give a score of 6, and 6 is the value
                // sent to the server.
                score = result*2;
                if (score == 0) {
                    confrim.setEnabled(false);
                    confrim.setBackgroundColor(0XFFF0F0F0);
                } else {
                    confrim.setEnabled(true);
                    confrim.setBackgroundColor(0XFFFFFFFF);
                }

            }

        });
        // Starts the bar empty, matching the disabled confirm state that clear() also restores.
        customRatingBar.setScore(0);
    }

    /**
     * 发送评价
     */
    public void sendAssessmentInfo() {
        // Checked before any task starts; when offline, nothing is sent.
        if (!NetWorkCenter.isNetworkConnected(getContext())) {
            showToastOnUI("网络根本没连,赶紧检查");
        } else {
            // 确认后 clear() 随即把分数和内容清零，提交的值先在这里取下
            final float sendScore = score;
            final String sendContent = content;
            executeTask(new Runnable() {

                @Override
                public void run() {
                    // The finally block below dismisses this progress dialog on every outcome,
                    // including a RetrofitError.
                    showProgressDialog();
                    try {
                        final OrderCommentsReq orderCommentsReq=new OrderCommentsReq();
                        UserInfo userInfo = mUserModel.getUserInfo();
                        // Without a logged-in user, the request goes out with only the order,
                        // shop, score and comment.
                        if (userInfo != null) {
                            orderCommentsReq.setuId(userInfo.getuId());
                            orderCommentsReq.setPwd(userInfo.getPwd());
                        }
                        orderCommentsReq.setoId(oId);
                        orderCommentsReq.setsId(sId);
                        orderCommentsReq.setScore(sendScore);
                        orderCommentsReq.setComments(sendContent);
                        final CodeResult result = mOrderModel.orderComments(orderCommentsReq);
                        // Code 1 is success. Code -2, a null result or a RetrofitError give the
                        // generic server-error toast. Code -3 shows the login prompt on the UI
                        // thread with the server's message, and any other code shows that message.
                        if(result!=null&&result.getCode()==1){
                            showToastOnUI("订单评论成功!");
                             // The listener is called from inside the task, not through runOnUI.
                             if(mListener!=null){
                                 //回调通知 界面刷新
                                 mListener.callBack(oId);
                             }
                        }else if(result != null && result.getCode() ==-2){
                        	showToastOnUI("很抱歉,服务器又任性了");
                        }else if(result != null && result.getCode() ==-3){
                        	runOnUI(new Runnable() {
								@Override
								public void run() {
									dialog.LoginToast(getContext(), result.getMsg(), OrderDetailActivity.class);									
								}
							});
                        }else if(result == null){
                        	showToastOnUI("很抱歉,服务器又任性了");
                        }else {
                        	showToastOnUI(result.getMsg());
                        }                        
                    }catch (RetrofitError e) {
                        showToastOnUI("很抱歉,服务器又任性了");
                    }finally {
                        dismissProgressDialog();
                    }
                }
            });
        }
    }

    /**
     * Emptying the edit box fires the watcher, which resets content to an empty string.
     */
    public void clear() {
        customRatingBar.setScore(0.0f);
        confrim.setEnabled(false);
        edit.setText("");
        confrim.setBackgroundResource(R.color.F0F0F0);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consuming every touch keeps taps on the overlay from reaching views beneath it.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.assessment_confirm:
                content = edit.getText().toString();
                // The length check applies to the text after ParseUtils.replaceBlank, and that
                // processed text is what gets sent.
                content = ParseUtils.replaceBlank(content);
                if (content.length() > 100) {
                    showToast("您输入的内容超过100字了");
                } else {
                    sendAssessmentInfo();
                }
                // Runs whether or not the comment was sent, so an over-long comment is dropped
                // along with the rating.
                clear();
                setVisibility(View.GONE);
                break;
            case R.id.assessment_rl:
                // Closes the soft keyboard before hiding. The text and rating are not cleared, so
                // they remain for the next show().
                hideSoftInput(getContext(), edit);
                setVisibility(View.GONE);
                break;
            case R.id.assessment_cancel:
                setVisibility(View.GONE);
                break;
        }
    }
}
