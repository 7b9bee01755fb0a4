/*
 * Shows shop comments. Each row has an avatar, author name, comment time, text, a star image
 * derived from the score, delivery minutes and the shop's reply. Every displayed field is set or
 * cleared on each bind, because rows are recycled and would otherwise keep values from earlier
 * comments. Avatars load through Picasso over a default drawable decoded once. When a comment has
 * no name, the row shows the current user's id from UserModel.
 */
package com.mellenor.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.squareup.picasso.Picasso;
import com.mellenor.bean.CommentsCon;
import com.mellenor.model.UserModel;
import com.mellenor.model.UserModel_;
import com.mellenor.ui.component.CircleImageView;
import com.mellenor.utils.LogUtil;

import java.util.List;

public class ShopCommentAdapter extends BaseAdapter{
	public static final String TAG = "ShopCommentAdapter";
	private List<CommentsCon> mList;
	private Context mContext;
	/**
	 * Default avatar, decoded once in the constructor and reused for every row while its image
	 * loads or when a comment has no picture.
	 */
	private Drawable defDrawable;
	private UserModel mUserController;
	
	public ShopCommentAdapter(Context context, List<CommentsCon>  list){
		this.mContext = context;
		this.mList = list;
		Resources res = context.getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(res, R.raw.touxiang);
		defDrawable= new BitmapDrawable(res, bitmap);
		// Used only when a comment has no author name, to show the current user's id instead.
		mUserController = UserModel_.getInstance_(context);
	}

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
		ViewHolder holder = null;
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.item_comment_lv, null);
			holder = new ViewHolder();
			holder.uPic = (CircleImageView) convertView.findViewById(R.id.comment_image);
			/** 用户名字 */
			holder.uName = (TextView) convertView.findViewById(R.id.comment_name);
			/** 等级 */
			holder.uLevel = (TextView) convertView.findViewById(R.id.comment_times);
			/** 评论发布时间 */
			holder.cTime = (TextView) convertView.findViewById(R.id.comment_date);
			/** 评论内容 */
			holder.comments = (TextView) convertView.findViewById(R.id.comment_info);
			/** 星级 */
			holder.grade = (ImageView) convertView.findViewById(R.id.comment_grade);
			/** 送达时间 */
			holder.sendTimes = (TextView) convertView.findViewById(R.id.comment_sendtimes);
			// Container for the shop's reply; it is shown or hidden as a whole, depending on
			// whether a reply exists.
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.comment_rela);
			/** 回复时间 */
			holder.retime = (TextView) convertView.findViewById(R.id.comment_retimes);
			/** 回复内容 */
			holder.reComments = (TextView) convertView.findViewById(R.id.comment_recomment);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentsCon commentsCon = mList.get(position);
		LogUtil.i(TAG, "commentsCon:"+commentsCon);
		// Cancelling any pending load on a recycled view keeps an earlier row's avatar from
		// arriving after this row's image.
		Picasso.with(mContext).cancelRequest(holder.uPic);
		holder.uPic.setImageDrawable(defDrawable);
		if (!TextUtils.isEmpty(commentsCon.getuPic())) {
			Picasso.with(mContext).load(commentsCon.getuPic()).into(holder.uPic);
		}
		if (!TextUtils.isEmpty(commentsCon.getuName())) {
			holder.uName.setText(commentsCon.getuName());
		}else if (mUserController.getUserInfo()!=null){
			holder.uName.setText(mUserController.getUserInfo().getuId());
		}else {
			holder.uName.setText("");
		}
		if (!TextUtils.isEmpty(commentsCon.getcTime())) {
			holder.cTime.setText(commentsCon.getcTime());
		}else {
			holder.cTime.setText("");
		}
		if (!TextUtils.isEmpty(commentsCon.getComments())) {
			holder.comments.setVisibility(View.VISIBLE);
			holder.comments.setText(commentsCon.getComments());
		}else {
			holder.comments.setText("");
			holder.comments.setVisibility(View.GONE);
		}
		// The score picks one of five star images; see setScoreLevel.
		setScoreLevel(commentsCon.getScore(), holder.grade);
		String time = commentsCon.getDeliveryTime();
		if (!TextUtils.isEmpty(time)) {
			// If the text does not parse, ct stays 0 and the minutes are still shown. For example,
			// "45" shows "45分钟送达", "200" hides the field, and "abc" shows "abc分钟送达".
			int ct=0;
			try {
				ct = Integer.parseInt(time);
			} catch (Exception e) {
				LogUtil.d(TAG, "NumberFormatException");
			}
			// Delivery times over 180 minutes are hidden rather than shown.
			if (ct>180) {
				holder.sendTimes.setText("");
				holder.sendTimes.setVisibility(View.GONE);
			}else {
				holder.sendTimes.setVisibility(View.VISIBLE);
				holder.sendTimes.setText(commentsCon.getDeliveryTime()+"分钟送达");
			}
		}else {
			holder.sendTimes.setText("");
			holder.sendTimes.setVisibility(View.GONE);
		}
		// Without reply text, the whole reply layout is hidden, including the reply time.
		if (!TextUtils.isEmpty(commentsCon.getReComments())) {
			holder.layout.setVisibility(View.VISIBLE);
			holder.reComments.setText(commentsCon.getReComments());
		}else {
			holder.reComments.setText("");
			holder.layout.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(commentsCon.getRetime())) {
			holder.retime.setText(commentsCon.getRetime());
		}else {
			holder.retime.setText("");
		}
		return convertView;
	}
	
    /**
     * Maps a score on a 1 to 10 scale to five images, two points per star. For example, 7 is at or
     * below 8 and gets start4, and 2 or less gets start1. A value above 10 matches no branch and
     * leaves the background as it was.
     */
    private void setScoreLevel(float value,ImageView start){
        //1-10刻度
        if (2 >= value) {
            start.setBackgroundResource(R.raw.start1);
        } else if (4 >= value) {
            start.setBackgroundResource(R.raw.start2);
        } else if (6 >= value) {
            start.setBackgroundResource(R.raw.start3);
        } else if (8 >= value) {
            start.setBackgroundResource(R.raw.start4);
        } else if (10 >= value) {
            start.setBackgroundResource(R.raw.start5);
        }
    }
	
	/**
	 * One holder per inflated comment row, filled once and then reused through the view's tag.
	 */
	static class ViewHolder{
		/** 头像 */
		public CircleImageView uPic;
		/** 用户名字 */
		public TextView uName;
		/** 会员等级 */
		public TextView uLevel;
		/** 评论发布时间 */
		public TextView cTime;
		/** 评论内容 */
		public TextView comments;
		/** 星级 */
		public ImageView grade;
		/** 送达时间 */
		public TextView sendTimes;
		/** 评论回复布局 */
		public RelativeLayout layout;
		/** 回复评论时间 */
		public TextView retime;
		/** 商家回复内容 */
		public TextView reComments;
	}

}
