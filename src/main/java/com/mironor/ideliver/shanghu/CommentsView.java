/*
 * Loads a shop's comments page by page into a ListView under a header view, with a progress dialog
 * shown while each page is fetched. init resets the list and attaches a scroll holder whose
 * callback runs refreshData on the UI thread. refreshData starts a worker thread that calls
 * getData. The results are then posted to the UI thread, and a Handler message dismisses the
 * dialog and refreshes the adapter. pageNext, firstPage, shopRefreshThread, commentsData and num
 * are shared between these threads and callbacks. onActivityResult fetches the user's newly posted
 * comment and puts it first in the list, replacing any earlier one.
 */
package com.mironor.ideliver.shanghu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mironor.ideliver.Constant;
import com.mironor.ideliver.ListResult;
import com.mironor.ideliver.R;
import com.mironor.ideliver.bean.Comment;
import com.mironor.ideliver.bean.CommentList;
import com.mironor.ideliver.bean.ShopInfo;
import com.mironor.ideliver.util.DefScrollHolder;
import com.mellenor.utils.HttpUtil;
import com.mironor.ideliver.util.MyThread;
import com.mironor.ideliver.util.ThreadPoolManager;
import com.mironor.ideliver.util.UserUtils;
import com.mironor.ideliver.util.Utils;
import com.mironor.ideliver.util.WebService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CommentsView implements View.OnClickListener {

	private ListView comments;
	private Activity mActivity;

	private final static int MSG_REFRESH_SHOPS = 0;
	private final static int MSG_HIDE_PROGRESS = 1;
	private final static String TAG = "CommentsActivity";

	private ProgressDialog progress;
	private MyAdapter adapter;
	private List<CommentList> commentsData = new ArrayList<CommentList>();
	/**
	 * Next page to request. Zero or below means nothing more to load; it is set from res.page
	 * after a load and to -1 when a fetch returns nothing.
	 */
	private int pageNext = -1;
	private String canCommentID = "-1";
	/**
	 * Comment count as a string, read from the server's "CommentsNum" parameter. It becomes "0"
	 * when empty on refresh and goes up by one when the user's own comment is added.
	 */
	private String num;
	View listHead;
	private ShopInfo info;
	private View noComm;

	/**
	 * v must contain the R.id.no_comm view, which is shown when a fetch returns no result.
	 */
	public CommentsView(ListView myComments, View head, Activity act, View v) {
		comments = myComments;
		mActivity = act;
		noComm = v.findViewById(R.id.no_comm);
		listHead = head;
	}

	public void init(ShopInfo _info) {
		this.info = _info;
		if (info != null) {
			// The adapter is detached first so the header can be re-added. Removing the header
			// before adding it stops a repeated init from stacking two copies.
			comments.setAdapter(null);
			comments.removeHeaderView(listHead);
			comments.addHeaderView(listHead);
			initComments();
			comments.setOnScrollListener(new DefScrollHolder<CommentList>(commentsData, mActivity, new DefScrollHolder.DefScrollCallBack() {

				@Override
				public void callBack() {
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							refreshData();
						}
					});
				}
			}));
		}
	}

	public void initComments() {
		progress = new ProgressDialog(mActivity);
		progress.setCancelable(true);
		progress.setMessage("加载中，请稍等！");
		progress.show();

		// Resets firstPage to a sentinel that no real page number equals, so the pageNext ==
		// firstPage guard in refreshData cannot block the first request.
		firstPage = -999;
		pageNext = 1;
		commentsData.clear();
		refreshData();

	}

	private MyThread shopRefreshThread;

	/**
	 * The guards run in order: no pages left, a fetch already running, then the page last
	 * requested. Example: after page 1 loads with res.page 2, firstPage is 1, so the next scroll
	 * fetches page 2. If res.page came back as 1, the scroll would only hide the dialog.
	 */
	private void refreshData() {
		if (pageNext <= 0) {
			Log.d(TAG, "has get all data now");
			handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
		} else if (shopRefreshThread != null) {
			Log.d(TAG, "data refresh thread is running");
		} else if (pageNext == firstPage) {
			handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
		} else {
			Log.d(TAG, "onScroll to bottom ,with page " + pageNext);
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progress.show();
				}
			});
			shopRefreshThread = new MyThread() {

				@Override
				public void run() {
					final ListResult<CommentList> res = getData(pageNext);
					// Cleared straight after the fetch, before any early return, so a later scroll
					// can start a new thread.
					shopRefreshThread = null;

					if (isNeedStop()) {
						handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
						return;
					}

					if (res == null) {
						// A failed page 3 leaves firstPage at 2. pageNext is then set to -1 on the
						// UI thread, so later scrolls treat the list as complete.
						firstPage = pageNext - 1;
						Log.d(TAG, "no data get, with params page:" + pageNext);
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pageNext = -1;
								noComm.setVisibility(View.VISIBLE);
							}
						});					
					} else {
						// The list and pageNext are changed on the UI thread because the adapter
						// reads commentsData there.
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pageNext = res.page;
								noComm.setVisibility(View.GONE);
								commentsData.addAll(res.result);
								if (res.params != null)// 可能没有评论
									num = res.params.get("CommentsNum");
							}
						});
					}

					// If this object was built on the UI thread, the Runnable posted above is
					// queued ahead of this message, so the adapter sees the new rows.
					handler.sendEmptyMessage(MSG_REFRESH_SHOPS);
				}

			};
			shopRefreshThread.start();
		}
	}

	private int firstPage = -999;

	/**
	 * The request is sent with user id "0" when no user is logged in or the id is empty. firstPage
	 * is set to the requested page before the call, and any exception gives null.
	 */
	private ListResult<CommentList> getData(int page) {
		try {
			String uid = null;
			if (UserUtils.user == null) {
				uid = "0";
			} else {
				uid = UserUtils.user.UserId;
			}
			if (TextUtils.isEmpty(uid))
				uid = "0";
			String url = String.format(Constant.SearchComments, uid, info.ShopId, "1", page);

			String[] params = new String[] { "CommentsNum" };
			firstPage = page;
			return HttpUtil.httpListResult(url, "CommentsList", CommentList.class, params);
		
		} catch (Exception e) {
			e.printStackTrace();

		}
		return null;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// The adapter is created lazily on the first result and is reused after that, with
			// notifyDataSetChanged showing later pages.
			case MSG_REFRESH_SHOPS:
				if (progress.isShowing()) {
					progress.dismiss();
				}
				//可能是获取数据出错了，也可能是用户就是没有评论。。。
				if (commentsData.size() == 0) {
					Toast.makeText(mActivity, "暂无评论", Toast.LENGTH_LONG).show();
				}
				if (adapter == null) {
					adapter = new MyAdapter(mActivity, commentsData);
					comments.setAdapter(adapter);
				}
				if (TextUtils.isEmpty(num)) {
					num = "0";
				}

				adapter.notifyDataSetChanged();
				break;
			case MSG_HIDE_PROGRESS:
				if (progress.isShowing()) {
					progress.dismiss();
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Passes -1 as the resource id because getView inflates its own layouts.
	 */
	class MyAdapter extends ArrayAdapter<CommentList> {

		public MyAdapter(Context context, List<CommentList> objects) {
			super(context, -1, objects);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.comment_item, null);
			}
			// Position 0 always gets a freshly inflated top layout and discards convertView, so
			// the first row never reuses a regular row's view.
			if(position == 0){
				convertView = View.inflate(getContext(), R.layout.comment_item_top, null);
			}
			CommentList comment = getItem(position);
			TextView tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			tv_comment.setText(comment.Comments);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			if (!TextUtils.isEmpty(comment.CommentTime)) {
				time.setText(Utils.formatDate(comment.CommentTime.trim()));
			}
			TextView name = (TextView) convertView.findViewById(R.id.username);
			name.setText(comment.UserName);
			ImageView user_logo = (ImageView) convertView.findViewById(R.id.user_logo);
			// The avatar is set in both branches because a recycled view would otherwise keep the
			// previous row's image.
			if (TextUtils.isEmpty(comment.UserPicUrl)) {
				user_logo.setImageResource(R.drawable.user_defalut);
			} else {
				ImageLoader.getInstance().displayImage(comment.UserPicUrl, user_logo);
			}
			TextView backcontent = (TextView) convertView.findViewById(R.id.feedback_content);
			LinearLayout ll_feedback = (LinearLayout) convertView.findViewById(R.id.ll_feedback);
			// Visibility is set both ways so a recycled row does not keep another comment's reply
			// block.
			if (TextUtils.isEmpty(comment.Retime)) {
				ll_feedback.setVisibility(View.GONE);
			} else {
				ll_feedback.setVisibility(View.VISIBLE);
				TextView backtime = (TextView) convertView.findViewById(R.id.feedback_time);
				backtime.setText(Utils.formatDate(comment.Retime.trim()));
				backcontent.setText(comment.Recomments);
			}

			return convertView;

		}

	}

	// 已经评论，增加我的评论
	private CommentList myComment;

	/**
	 * Only acts when a result Intent is present. The comment named by its "commentId" extra is
	 * fetched on a pool thread, and the list is then changed on the UI thread.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			final String commentId = data.getStringExtra("commentId");
			ThreadPoolManager.getInstance().executeTask(new Runnable() {

				@Override
				public void run() {
					final Comment tmp = WebService.getInstance(mActivity).getCommentInfo(commentId);
					if (tmp != null) {
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (myComment != null) {
									// Removing the previous copy first keeps exactly one entry for
									// the user's comment when several results arrive.
									if (commentsData.contains(myComment)) {
										commentsData.remove(myComment);
									}
								} else {
									myComment = new CommentList();
								}
								myComment.CommentsId = tmp.Id;
								myComment.Comments = tmp.Comment;
								myComment.CommentTime = tmp.CommentTime;
								myComment.IsMine = "1";
								myComment.UserName = tmp.UserName;
								myComment.UserPicUrl = tmp.UserPicUrl;
								myComment.Recomments = tmp.Recomments;
								myComment.Retime = tmp.Retime;

								commentsData.add(0, myComment);
								if (TextUtils.isEmpty(num)) {
									num = "1";
								} else {
									// Example: num "12" becomes "13".
									num = new StringBuilder(String.valueOf(Integer.parseInt(num) + 1)).toString();
								}
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						});
					}
				}
			});

		}
	}

	/**
	 * No view ids are handled, so every click reaches the default branch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}
}
