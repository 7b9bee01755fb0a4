/*
 * Shows a paged list of feedback for the shop code in BiandangAPP.feedbackShopCode and lets the
 * logged-in user submit or edit their own entry. onCreate calls initComments, which resets paging
 * and calls refreshData. refreshData runs one MyThread per page through getData and appends the
 * rows to commentsData on the UI thread. The handler's MSG_REFRESH_SHOPS case then calls
 * checkAblity to find the user's row and put its text in the input box. Reaching the end of the
 * list calls refreshData again through DefScrollHolder. tijiao posts an update of myComment or a
 * new insert, and MSG_FEEDBACK reloads from page one on success.
 */
package com.mironor.ideliver.geren;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mironor.ideliver.BaseActivity;
import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.Constant;
import com.mironor.ideliver.ListResult;
import com.mironor.ideliver.R;
import com.mironor.ideliver.bean.CommentList;
import com.mironor.ideliver.util.DefScrollHolder;
import com.mironor.ideliver.util.DefScrollHolder.DefScrollCallBack;
import com.mellenor.utils.HttpUtil;
import com.mironor.ideliver.util.MyThread;
import com.mironor.ideliver.util.ThreadPoolManager;
import com.mironor.ideliver.util.UserUtils;
import com.mironor.ideliver.util.Utils;
import com.mironor.ideliver.view.StrokenTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseActivity implements OnClickListener{

	private InputMethodManager imm;
	private EditText text;
	private ProgressDialog progress;
	private View right;
	private static final String TAG = "FeedbackActivity";
	private ListView comments;
	private MyAdapter adapter;
	private List<CommentList> commentsData = new ArrayList<CommentList>();
	private StrokenTextView title;
	/**
	 * what codes for handler; background threads send them so dialog and list changes happen on
	 * the main thread.
	 */
	private static final int MSG_REFRESH_SHOPS 	= 0;
	private static final int MSG_HIDE_PROGRESS 	= 1;
	private static final int MSG_FEEDBACK 		= 2;
	/**
	 * Non-null while a page request runs; refreshData starts nothing new while it is set, and the
	 * thread clears it itself once getData returns.
	 */
	private MyThread shopRefreshThread;
	private View loadMoreView;
	private TextView loadText;
	/**
	 * Next page to request: 1 after initComments, then the page value the server returns; any
	 * value of 0 or below means paging is finished.
	 */
	private int pageNext = -1;
	/**
	 * CommentsNum from the last response's params, forced to "0" when empty.
	 */
	private String num;
	/**
	 * Sent only with new inserts; cleared by initComments and filled on the first submit after
	 * that, so every submit until the next reload reuses one stamp.
	 */
	private String stStamp;
	/**
	 * The current user's own comment; while non-null, tijiao sends an update of it instead of an
	 * insert.
	 */
	private CommentList myComment;
	/**
	 * Raw CanFeedback reply, held at "-1" before each check and when the check fails.
	 */
	private String canCommentID = "-1";
	/**
	 * Page last requested, set in getData; refreshData will not request a page equal to it, and
	 * -999 never matches a real page, so page 1 is always fetched after a reset.
	 */
	private int firstPage = -999;
	
	//处理反馈刷新等界面信息
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				// The adapter is created lazily here on the first finished load, wrapping
				// commentsData itself, so later addAll calls show up through notifyDataSetChanged.
				case MSG_REFRESH_SHOPS:
					if(progress.isShowing()){
						progress.dismiss();
					}
					// 刷新评论列表对应的ListView
					if(commentsData == null){
						commentsData = new ArrayList<CommentList>();
					}
					if(adapter == null){
						adapter = new MyAdapter(FeedbackActivity.this, commentsData);
						comments.setAdapter(adapter);
					}
					if(TextUtils.isEmpty(num)){
						num = "0";
					}
					adapter.notifyDataSetChanged();
					// Runs after every page load, so myComment and the input text are rechecked
					// against all rows loaded so far.
					checkAblity();
					break;
				case MSG_HIDE_PROGRESS:
					// 中途停止加载
					if(progress.isShowing()){
						progress.dismiss();
					}
					break;
				case MSG_FEEDBACK:
					if(progress.isShowing()){
						progress.dismiss();
					}
					// Restores the submit listener that tijiao removed before sending.
					right.setOnClickListener(FeedbackActivity.this);
					String res = (String) msg.obj;
					// A reply of "-p" gives no toast. A null res (request threw) makes parseInt
					// throw, which maps to MIN_VALUE and the generic failure. E.g. "3" gives
					// success and a reload, "-2" the 7-day message, "abc" the failure toast.
					if(!"-p".equalsIgnoreCase(res)){
						int returnNum = -1;
						try{
							returnNum = Integer.parseInt(res);
						}catch(Exception e){
							returnNum = Integer.MIN_VALUE;
						}
						if(returnNum >= 0){
							Toast.makeText(FeedbackActivity.this, "反馈成功", Toast.LENGTH_LONG).show();
							initComments();
						}else if(returnNum == -2){
							Toast.makeText(FeedbackActivity.this, "无法修改超过7天的反馈", Toast.LENGTH_LONG).show();
						}else if(returnNum == -1){
							Toast.makeText(FeedbackActivity.this, "数据库操作失败", Toast.LENGTH_LONG).show();
						}else if(!"-p".equalsIgnoreCase(res)){
							Toast.makeText(FeedbackActivity.this, "反馈失败", Toast.LENGTH_LONG).show();
						}
					}
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Sends the input as feedback; does nothing when no user is logged in.
	 */
	@SuppressLint("SimpleDateFormat")
	private void tijiao() throws UnsupportedEncodingException {
		if(UserUtils.user != null){
			// Single quotes are doubled before the length checks, so "ab'c" becomes "ab''c" and
			// passes the 5-character minimum.
			String comm = text.getText().toString().trim().replace("'", "''");
			if(comm.length() < 5){
				Toast.makeText(this, "反馈至少5个字", Toast.LENGTH_LONG).show();
			}else if(TextUtils.isEmpty(comm)){
				Toast.makeText(this, "您还没有添加反馈内容！", Toast.LENGTH_LONG).show();
			}else{
				imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
				try{
					String v = URLEncoder.encode(comm, "utf-8");
					// The limit is on the URL-encoded length: each Chinese character encodes to 9
					// characters in UTF-8, so 100 pass (900) and 101 fail (909).
					if(v.length()>900){
						Toast.makeText(this, "反馈内容太长，建议100字内！", Toast.LENGTH_LONG).show();
						return ;
					}
					progress.show();
					// Removing the listener blocks repeat taps while a request is pending;
					// MSG_FEEDBACK and the catch below put it back.
					right.setOnClickListener(null);
					if(TextUtils.isEmpty(stStamp)){
						stStamp = Utils.getDateStamp();
					}
					ThreadPoolManager.getInstance().executeTask(new Runnable() {
						@Override
						public void run() {
							String res = null;
							try{
								String url;
								// Updates the known comment by its id, otherwise inserts a new one
								// carrying stStamp.
								if(myComment != null){
									url = String.format(Constant.UpdateComments,myComment.CommentsId,"5","88",v,UserUtils.user.Phone,UserUtils.user.PWD, UserUtils.user.UserId);
								}else{
									url = String.format(Constant.InsertComments,UserUtils.user.UserId,BiandangAPP.feedbackShopCode,"5","88",v,1,UserUtils.user.Phone,UserUtils.user.PWD,stStamp);
								}
								res = HttpUtil.httpString(url);
							}catch(Exception e){
								e.printStackTrace();
							}
							// Sent even when res is null so the handler always dismisses the
							// dialog and restores the button.
							handler.obtainMessage(MSG_FEEDBACK, res).sendToTarget();
						}
					});
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(this, "反馈失败", Toast.LENGTH_LONG).show();
					right.setOnClickListener(FeedbackActivity.this);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		right = findViewById(R.id.right);
		right.setBackgroundResource(R.raw.btn_finish);
		right.setOnClickListener(this);
		text = (EditText) findViewById(R.id.inputbox);
		findViewById(R.id.left).setOnClickListener(this);
		title = (StrokenTextView) findViewById(R.id.title);
		title.setText("意见反馈");
		comments = (ListView) findViewById(R.id.comments);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		progress = getProgressDialog("加载中，请稍等!");
		progress.show();
		initComments();
		comments.setOnScrollListener(new DefScrollHolder<CommentList>(commentsData, this, new DefScrollCallBack() {
			@Override
			public void callBack() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshData();
					}
				});
			}
		}));
		loadMoreView = LayoutInflater.from(this).inflate(R.layout.load_more, null);
		loadText = (TextView) loadMoreView.findViewById(R.id.more);
		comments.addFooterView(loadMoreView);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		BiandangAPP.now = this;
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		BiandangAPP.now = null;
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Resets canCommentID and copies commentsData so the pool thread loops over a fixed list while
	 * the UI thread may keep adding rows.
	 */
	private void checkAblity(){
		canCommentID = "-1";
		final List<CommentList> snapshot = new ArrayList<CommentList>(commentsData);
		ThreadPoolManager.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				/*
				 * 从所有反馈中判断当前用户的反馈内容
				 */
				try{
					String url = String.format(Constant.CanFeedback,UserUtils.user.UserId,BiandangAPP.feedbackShopCode);
					String res = HttpUtil.httpString(url);
					// myComment is cleared and reassigned only when the request succeeds; a reply
					// matching no loaded row leaves it null, so the next submit inserts. On an
					// exception the previous myComment stays.
					canCommentID = res;
					myComment = null;
					for(CommentList cl:snapshot){
						if(cl.CommentsId.equals(canCommentID)){
							myComment = cl;
							break;
						}
					}
				}catch(Exception e){
					canCommentID = "-1";
					e.printStackTrace();
				}
				
				// The input is filled on the UI thread, and only when a matching row was found.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(myComment != null){
							text.setText(myComment.Comments);
						}
					}
				});
			}
		});
	}

	/**
	 * Starts over from page 1: clears the list and notifies the adapter first so old rows vanish,
	 * and resets firstPage so page 1 is not skipped.
	 */
	private void initComments(){
		stStamp = "";
		pageNext = 1;
		firstPage = -999;
		commentsData.clear();
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		refreshData();
	}
	
	/**
	 * Called on the UI thread from onCreate, the scroll callback, initComments and the handler; it
	 * closes the dialog and returns when paging is done or the page was already requested, and
	 * does nothing while a fetch runs.
	 */
	private void refreshData() {
		if(pageNext <= 0){
			Log.d(TAG, "has get all data now");
			// 加载完所有数据，但可能无结果
			handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
			
		}else{
			// 判断线程是否已经在执行中
			if(shopRefreshThread != null){
				Log.d(TAG, "data refresh thread is running");
				
			}else{
				// 正常情况下执行的方法
				if(firstPage == pageNext){
					handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
				}else{
					Log.d(TAG, "onScroll to bottom ,with page " + pageNext);
					// 显示加载对话框
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progress.show();
						}
					});
					shopRefreshThread = new MyThread(){
						@Override
						public void run() {
							ListResult<CommentList> res = getData(pageNext);
							// Cleared before the results are handled so a scroll during the UI
							// update can start the next page.
							shopRefreshThread = null;
							if(this.isNeedStop()){
								// 中途被停止的，不需要更新数据
								handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
							}else if(res != null){
								// Picks the first row with a non-empty IsMine whose UserId equals
								// the logged-in user; rows with empty IsMine are skipped.
								for(CommentList c:res.result){
									if(TextUtils.isEmpty(c.IsMine)){
										continue;
									}else if(TextUtils.equals(UserUtils.user.UserId, c.UserId)){
										myComment = c;
										break;
									}
								}
								// pageNext still holds the page just fetched here: rows from page
								// one keep myComment, while on later pages that object is taken
								// out of the new rows.
								if(pageNext!=1){
									res.result.remove(myComment);
								}
								// The server's page value becomes the next request; a value below
								// 1 stops paging and blanks the footer text.
								pageNext = res.page;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(pageNext < 1){
											loadText.setText("");
										}else{
											loadText.setText("更多...");
										}
										commentsData.addAll(res.result);
										if(adapter != null){
											adapter.notifyDataSetChanged();
										}
									}
								});
								if(res.params != null){
									num = res.params.get("CommentsNum");
								}
								handler.sendEmptyMessage(MSG_REFRESH_SHOPS);
							}else{
								Log.d(TAG, "no data get, with params page:" + pageNext);
								// Steps firstPage back so the same page can be tried again; e.g.
								// page 3 failing leaves firstPage 2 and pageNext 3.
								firstPage = pageNext - 1;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(FeedbackActivity.this, "评论为空！", Toast.LENGTH_LONG).show();
										loadText.setText("");
									}
								});
								// Still sent so the dialog closes and the adapter gets created
								// even when the first page is empty.
								handler.sendEmptyMessage(MSG_REFRESH_SHOPS);
							}
						}
					};
					shopRefreshThread.start();
				}
			}
		}
	}

	/**
	 * Builds the SearchFeedback URL, parses the "CommentsList" array into CommentList rows with
	 * the CommentsNum param, and returns null on any exception.
	 */
	private ListResult<CommentList> getData(int page) {
		ListResult<CommentList> result = null;
		try{
			//根据门店Id获取评论列表
			String url = String.format(Constant.SearchFeedback,UserUtils.user.UserId,BiandangAPP.feedbackShopCode,UserUtils.user.Phone,UserUtils.user.PWD,page);
			String[] p = {"CommentsNum"};
			// Marks the page as requested before the network call; the caller passes pageNext, so
			// this equals page.
			firstPage = pageNext;
			result = HttpUtil.httpListResult(url,"CommentsList",CommentList.class,p);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left:
			this.finish();
			overridePendingTransition(R.anim.no_change, R.anim.left2right);
			break;
		case R.id.right:
			try {
				tijiao();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "编码转换出错，反馈失败！", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	@Override
	public void retry() {

	}
	
	/**
	 * Resource id -1 is never used because getView inflates comment_item itself. Recycled views
	 * are reused, so every field is set in each branch to clear values from the previous row.
	 */
	class MyAdapter extends ArrayAdapter<CommentList>{
		public MyAdapter(Context context,List<CommentList> objects){
			super(context, -1 ,objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView == null){
				convertView = View.inflate(getContext(), R.layout.comment_item, null);
			}
			CommentList comment = getItem(position);
			// 评论内容
			TextView content = (TextView) convertView.findViewById(R.id.tv_comment);
			content.setText(comment.Comments);
			// 评论时间
			TextView time = (TextView) convertView.findViewById(R.id.time);
			if(!TextUtils.isEmpty(comment.CommentTime)){
				time.setText(Utils.formatDate(comment.CommentTime.trim()));
			}else{
				time.setText("");
			}
			// 评论人
			TextView name = (TextView) convertView.findViewById(R.id.username);
			name.setText(comment.UserName);
			// 评论人标志
			ImageView reply_man = (ImageView) convertView.findViewById(R.id.reply_man);
			reply_man.setImageResource(R.raw.icon_feedback_man);
			// 评论人头像
			ImageView user_logo = (ImageView) convertView.findViewById(R.id.user_logo);
			if(TextUtils.isEmpty(comment.UserPicUrl)){
				user_logo.setImageResource(R.drawable.user_defalut);
			}else{
				ImageLoader.getInstance().displayImage(comment.UserPicUrl, user_logo);
			}
			
			// 维护评论内容
			if(TextUtils.isEmpty(comment.Retime)){
				convertView.findViewById(R.id.ll_feedback).setVisibility(View.GONE);
			}else{
				convertView.findViewById(R.id.ll_feedback).setVisibility(View.VISIBLE);
				//回复时间
				TextView backtime = (TextView) convertView.findViewById(R.id.feedback_time);
				//回复名字
				TextView answer = (TextView) convertView.findViewById(R.id.answer);
				answer.setText(FeedbackActivity.this.getString(R.string.feedback_ideliver));
				backtime.setText(Utils.formatDate(comment.Retime.trim()));
				TextView backcontent = (TextView) convertView.findViewById(R.id.feedback_content);
				backcontent.setText(comment.Recomments);
			}
			return convertView;
		}
	}
}
