package com.mironor.ideliver.bean;

/**
 * 查询某店铺评论的数据实体
 *
 */
public class Comment {
    /**
     * Every field is text, including times and the user level. Nothing here is parsed.
     */
    public String Id;//评论id
    public String UserPicUrl;
    public String UserName;//用户名字
    public String Phone;
    public String Flag;//用户级别
    public String Retime;//评论时间
    public String Comment;//评论内容
    public String CommentTime;//该订单受评时间
    public String Recomments;//卖家回复评论的内容
}
