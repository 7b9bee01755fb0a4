/*
 * Serializable comment entry for a shop: commenter identity, picture and level, comment text and
 * time, the shop's reply and its time, and an IsMine marker, all strings.
 */
package com.mironor.ideliver.bean;

import java.io.Serializable;

public class CommentList implements Serializable{
    
	private static final long serialVersionUID = 1L;
	public String CommentsId;
    public String Shopcode;
    public String Shopname;
    public String UserId;
    public String UserPicUrl;
    public String UserName;
    public String UserLevel;
    public String Comments;
    public String CommentTime;
    public String CommentAll;
    public String Cpc;
    public String Recomments;
    public String Retime;
    public String IsMine;
}
