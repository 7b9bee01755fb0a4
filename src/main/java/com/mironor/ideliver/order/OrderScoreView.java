/*
 * Runs a popup for rating a delivered order as poor, mid or good, with an optional text comment.
 * canComment loads the order's score record and comment eligibility on a pool thread, then shows
 * the panel on the UI thread. The rating buttons write into that loaded record, and submit sends
 * the comment over HTTP before updating the shop score and hiding. mOrder, mScoreOrder, mComment
 * and stStamp are set per showing and cleared by hide. setBlack must be called before show or
 * hide, and canComment before any rating click.
 */
package com.mironor.ideliver.order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mironor.ideliver.BaseActivity;
import com.mironor.ideliver.Constant;
import com.mironor.ideliver.ListResult;
import com.mironor.ideliver.R;
import com.mironor.ideliver.bean.Comment;
import com.mironor.ideliver.bean.Order;
import com.mironor.ideliver.bean.ScoreOrder;
import com.mironor.ideliver.util.FloatingFunc;
import com.mellenor.utils.HttpUtil;
import com.mironor.ideliver.util.ThreadPoolManager;
import com.mironor.ideliver.util.UIUtils;
import com.mironor.ideliver.util.UserUtils;
import com.mironor.ideliver.util.Utils;
import com.mironor.ideliver.util.WebService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OrderScoreView implements View.OnClickListener {

	/**
	 * The single score record fetched for the current order; rating clicks change its three fields
	 * and score() sends them. It is null again after hide.
	 */
	private ScoreOrder mScoreOrder;
	private WebService ws;
	private View mView;
	private View poor;
	private View mid;
	private View good;
	private EditText mEditText;
	private View black;
	private Order mOrder;
	private ProgressDialog progress;
	/**
	 * Created on the first submit attempt and reused on later attempts in the same showing, so
	 * repeated inserts carry the same stamp; destory resets it to empty.
	 */
	private String stStamp = "";
	/**
	 * Raw server reply: "-1" means no commenting, "0" means no existing comment, and any other
	 * value is used as an existing comment's id.
	 */
	private String canCommentID = "-1";
	/**
	 * Set only when an existing comment was found; when it is non-null, submit sends an update
	 * instead of an insert.
	 */
	private Comment mComment;
	private View submit;
	private BaseActivity mActivity;

	/**
	 * The view's context must be a BaseActivity or the cast throws. score_view has no case in
	 * onClick, so taps on the panel itself do nothing.
	 */
	public OrderScoreView(View view) {
		this.mView = view;
		mActivity = (BaseActivity) mView.getContext();
		mEditText = (EditText) mView.findViewById(R.id.ed_comment);
		poor = mView.findViewById(R.id.poor);
		poor.setOnClickListener(this);
		mid = mView.findViewById(R.id.mid);
		mid.setOnClickListener(this);
		good = mView.findViewById(R.id.good);
		good.setOnClickListener(this);
		progress = mActivity.getProgressDialog("数据加载中,请稍候.");
		ws = WebService.getInstance(mActivity);
		submit = mView.findViewById(R.id.submit);
		submit.setOnClickListener(this);

		mView.findViewById(R.id.score_view).setOnClickListener(this);
	}

	/**
	 * All three buttons are reset first so at most one is highlighted; any other id leaves all of
	 * them unselected.
	 */
	public void setSelect(int id) {
		poor.setBackgroundResource(R.raw.btn_score_view);
		mid.setBackgroundResource(R.raw.btn_score_view);
		good.setBackgroundResource(R.raw.btn_score_view);
		switch (id) {
		case R.id.poor:
			poor.setBackgroundResource(R.raw.btn_score_view_t);
			break;
		case R.id.mid:
			mid.setBackgroundResource(R.raw.btn_score_view_t);
			break;
		case R.id.good:
			good.setBackgroundResource(R.raw.btn_score_view_t);
			break;
		}
	}

	/**
	 * Re-registers the submit listener that submit removed, and clears text and progress even when
	 * already hidden; the overlay, keyboard and per-order state are handled only when visible.
	 */
	public void hide() {
		mEditText.setText("");
		submit.setOnClickListener(this);
		progress.cancel();

		if (mView.getVisibility() == View.VISIBLE) {
			black.setVisibility(View.INVISIBLE);
			mView.setVisibility(View.INVISIBLE);
			UIUtils.hideSoftInput(mView.getContext(), mEditText);
			destory();
		}
	}

	private void destory() {
		mOrder = null;
		mComment = null;
		mScoreOrder = null;
		stStamp = "";
	}

	/**
	 * Re-enables submit and cancels the progress dialog shown by canComment; only an INVISIBLE
	 * view is toggled, so a GONE view stays hidden.
	 */
	public void show() {
		submit.setOnClickListener(this);
		progress.cancel();
		if (mView.getVisibility() == View.INVISIBLE) {
			black.setVisibility(View.VISIBLE);
			mView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clicks on the overlay come to onClick, which hides the panel when the overlay's id is
	 * R.id.black_score.
	 */
	public void setBlack(View view) {
		black = view;
		black.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Poor, mid and good map to "2", "6" and "10", and each writes all three score fields.
		switch (v.getId()) {
		case R.id.black_score:
			hide();
			break;
		case R.id.poor:
			score("2");
			setSelect(R.id.poor);
			break;
		case R.id.mid:
			score("6");
			setSelect(R.id.mid);
			break;
		case R.id.good:
			score("10");
			setSelect(R.id.good);
			break;
		case R.id.submit:
			try {
				submit();
			} catch (UnsupportedEncodingException e) {
				hide();
				Toast.makeText(mActivity, mActivity.getString(R.string.failure_submit), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * canSubmit returns null to abort, empty for a score-only submit, or the encoded text. The
	 * submit listener is removed until hide or show restores it, so repeated taps cannot start a
	 * second request.
	 */
	private void submit() throws UnsupportedEncodingException {
		final String _comm = canSubmit();

		if (_comm != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progress.show();
				}
			});
			submit.setOnClickListener(null);
			if (TextUtils.isEmpty(stStamp)) {
				stStamp = Utils.getDateStamp();
			}
			ThreadPoolManager.getInstance().executeTask(new Runnable() {

				@Override
				public void run() {
					// An empty comment skips the comment request and goes straight to the score
					// update.
					if (TextUtils.equals("", _comm)) {
						score();
					} else {
						Runnable submitFailed = new Runnable() {

							@Override
							public void run() {
								hide();
								Toast.makeText(mActivity, mActivity.getString(R.string.failure_submit),
										Toast.LENGTH_LONG).show();
							}
						};
						try {
							String url = null;
							if (mComment != null) {
								url = String.format(Constant.UpdateComments, mComment.Id, "0", "35.5", _comm,
										UserUtils.user.Phone, UserUtils.user.PWD, UserUtils.user.UserId);
							} else {
								url = String.format(Constant.InsertComments, UserUtils.user.UserId, mOrder.ShopCode, "0",
										"35.5", _comm, 1, UserUtils.user.Phone, UserUtils.user.PWD, stStamp);
							}

							String res = HttpUtil.httpString(url);
							// A reply that fails to parse stays -1 and counts as failure; any
							// non-negative number, such as "12", goes on to score().
							int returnNum = -1;
							try {
								returnNum = Utils.ParseInt(res);
							} catch (Exception e) {
							}
							if (returnNum >= 0) {
								score();
							} else {
								mActivity.runOnUiThread(submitFailed);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mActivity.runOnUiThread(submitFailed);
						}
					}
				}
			});
		}
	}

	/**
	 * Returns null when no user is logged in or the trimmed text has 1 to 4 characters (for
	 * example "ok"). Otherwise single quotes are doubled and the text is URL-encoded as UTF-8, so
	 * empty input yields "".
	 */
	private String canSubmit() throws UnsupportedEncodingException {
		if (UserUtils.user != null) {
			String comm = mEditText.getText().toString().trim().replace("'", "''");
			if (comm.length() > 0 && comm.length() < 5) {
				Toast.makeText(mActivity, "评论至少5个字", Toast.LENGTH_LONG).show();
				return null;
			} else {
				String s = URLEncoder.encode(comm, "utf-8");

				UIUtils.hideSoftInput(mView.getContext(), mEditText);
				return s;
			}
		}

		return null;
	}

	private void score(String fraction) {
		mScoreOrder.Score1 = fraction;
		mScoreOrder.Score2 = fraction;
		mScoreOrder.Score3 = fraction;
	}

	/**
	 * On a pool thread, this looks up score records for the shop and order and continues only when
	 * exactly one comes back. It then asks whether the user may comment. The progress shown here
	 * is cancelled by show or canNotScore.
	 */
	public void canComment(Order order) {
		mOrder = order;
		progress.show();

		ThreadPoolManager.getInstance().executeTask(new Runnable() {

			@Override
			public void run() {
				ListResult<ScoreOrder> myScoreOrder = WebService.getInstance((Activity) mView.getContext())
						.SearchMyScoreOrder(mOrder.ShopCode, mOrder.OrderCode, "1");
				if (myScoreOrder == null) {
					canNotScore();
				} else if (myScoreOrder.result == null || myScoreOrder.result.size() != 1) {
					canNotScore();
				} else {
					mScoreOrder = myScoreOrder.result.get(0);

					try {
						String url = String.format(Constant.CanComment, UserUtils.user.UserId, mOrder.ShopCode, "1");

						String res = HttpUtil.httpString(url);
						canCommentID = res;
					} catch (Exception e) {
						canCommentID = "-1";
						e.printStackTrace();
					}

					if (TextUtils.equals(canCommentID, "-1")) {
						canNotScore();
					} else if (TextUtils.equals(canCommentID, "0")) {
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								setScore(mScoreOrder);
								show();
							}
						});
					} else {
						// Fetched on the pool thread before posting, so the UI runnable reads a
						// populated mComment.
						mComment = ws.getCommentInfo(canCommentID);
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mEditText.setText(mComment.Comment);
								setScore(mScoreOrder);
								show();
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Score1 "-1" defaults all three fields to "10" and selects good. Above 6 selects good, 3 to 6
	 * selects mid and 0 to 2 selects poor; for example "7" gives good and "6" gives mid. Values
	 * below -1 change nothing.
	 */
	private void setScore(ScoreOrder scoreOrder) {
		int score = Utils.ParseInt(scoreOrder.Score1);
		if (score == -1) {
			mScoreOrder.Score1 = "10";
			mScoreOrder.Score2 = "10";
			mScoreOrder.Score3 = "10";
			setSelect(R.id.good);
		} else if (score > 6) {
			setSelect(R.id.good);
		} else if (score > 2 && score <= 6) {
			setSelect(R.id.mid);
		} else if (score <= 2 && score > -1) {
			setSelect(R.id.poor);
		}
	}

	/**
	 * Shows a floating message whose button closes it through the application context, and stops
	 * the progress spinner.
	 */
	private void canNotScore() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				View msgView = UIUtils.getPopMsgView(mView.getContext(), "订单过期", mView.getContext().getString(R.string.hint_01_1),
						"确定", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								FloatingFunc.close(mView.getContext().getApplicationContext());
							}
						}, null, null);
				FloatingFunc.show(mActivity, msgView);

				progress.cancel();
			}
		});
	}

	/**
	 * "0" shows success, "-p" shows nothing, and "-1" to "-5" each show their own failure text;
	 * any other reply shows no toast.
	 */
	private void result(String result) {
		if (TextUtils.equals(result, "0")) {
			Toast.makeText(mActivity, mActivity.getString(R.string.success_submit), Toast.LENGTH_SHORT).show();
		} else if (TextUtils.equals(result, "-p")) {

		} else {
			if (TextUtils.equals(result, "-1")) {
				Toast.makeText(mActivity, "提交失败:数据库写入失败", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.equals(result, "-2")) {
				Toast.makeText(mActivity, "提交失败:已超出评分时间，从订单送出算起，已过三天", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.equals(result, "-3")) {
				Toast.makeText(mActivity, "提交失败:只能更改差评及中评", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.equals(result, "-4")) {
				Toast.makeText(mActivity, "无效分数", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.equals(result, "-5")) {
				Toast.makeText(mActivity, "提交失败:该订单不是已送出订单, 不能评分", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public int getVisibility() {
		return mView.getVisibility();
	}

	/**
	 * Runs on the pool thread, so the blocking web call stays off the UI thread. The reply is
	 * captured in a final local before hide clears mScoreOrder on the UI thread.
	 */
	private void score() {

		final String result = ws.UpdateShopScore(mOrder.ShopCode, mScoreOrder.OrderCode, mScoreOrder.Score1, mScoreOrder.Score2,
				mScoreOrder.Score3);

		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				hide();
				result(result);
			}
		});
	}
}
