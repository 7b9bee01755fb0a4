/*
 * Instrumentation tests that call ShopsController with fixed request values. Each test builds one
 * request, calls one controller method and takes the first element of the result. It then asserts
 * a value is non-null and logs the message and item. Most tests read element 0 before their
 * assertion, so an empty or null result fails with an exception instead of the assertion.
 */
package com.mellenor.test;

import android.test.AndroidTestCase;

import com.mellenor.bean.CodeListResult;
import com.mellenor.bean.Comments;
import com.mellenor.bean.CommentsCon;
import com.mellenor.bean.rpc.CommentsReq;
import com.mellenor.bean.rpc.GoodsListReq;
import com.mellenor.bean.Result;
import com.mellenor.bean.ShopDetail;
import com.mellenor.bean.rpc.ShopDetailReq;
import com.mellenor.bean.ShopItem;
import com.mellenor.bean.rpc.ShopListReq;
import com.mellenor.bean.ShopType;
import com.mellenor.bean.rpc.ShopTypeReq;
import com.mellenor.controller.ShopsController;
import com.mellenor.controller.ShopsController_;
import com.mellenor.bean.Goods;
import com.mellenor.utils.LogUtil;

import java.util.List;

public class ShopsControllerTest extends AndroidTestCase {
	public static final String TAG = "ShopsControllerTest";
	public ShopsController mShopsController;
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Runs before each test, so every test calls a controller obtained with the test's own
		// context.
		mShopsController = ShopsController_.getInstance_(getContext());
	}

	public void testQueryShopList() {
		ShopListReq shopListReq = new ShopListReq();
		shopListReq.setLat("31.2043");
		shopListReq.setLng("121.4784");
		shopListReq.setScope("餐饮");
		shopListReq.setSortType("1");
		shopListReq.setKey("吃");
		shopListReq.setPage(1);
		
		
		CodeListResult<ShopItem> codeListResult = mShopsController.queryShopList(shopListReq);
		int code = codeListResult.code;
		String msg = codeListResult.msg;
		List<ShopItem> shopList = codeListResult.getList();
		// get(0) runs before the assertion. An empty list throws IndexOutOfBoundsException, a null
		// list throws NullPointerException, and the assertion below only catches a null element.
		ShopItem shopItem = shopList.get(0);
		
		assertEquals(true,shopItem!=null);
		LogUtil.i(TAG, "msg:"+msg);
		LogUtil.i(TAG, "shopItem:"+shopItem.toString());
	}
	
	public void testQueryComments() {
		CommentsReq commentsReq = new CommentsReq();
		commentsReq.setsId("STDP192");
		commentsReq.setFilter(0);
		commentsReq.setPage(1);
		
		Result<Comments> commentsResult = mShopsController.v2_1queryComments(commentsReq);
		
		String msg = commentsResult.getMsg();
		Comments data = commentsResult.getData();
		// data is dereferenced here, before the assertion that it is non-null, so a missing
		// payload ends the test with NullPointerException.
		CommentsCon[] list = data.getList();
		// An empty comments array fails here with ArrayIndexOutOfBoundsException.
		CommentsCon con = list[0];
		
		assertEquals(true, data!=null);
		LogUtil.i(TAG, "msg"+msg);
		LogUtil.i(TAG, "comments:"+data.toString());
		LogUtil.i(TAG, "con:"+con.toString());
		
	}
	
	public void testQueryShopInfo() {
		ShopDetailReq shopDetailReq = new ShopDetailReq();
		shopDetailReq.setsId("SHDP012");
		shopDetailReq.setuId("112");
		shopDetailReq.setLat("38.235689");
		shopDetailReq.setLng("120.526352");
		Result<ShopDetail> shopDetailResult = mShopsController.v2_1queryShopInfo(shopDetailReq);
		String msg = shopDetailResult.getMsg();
		ShopDetail data = shopDetailResult.getData();
		
		// This is the only test whose assertion runs before anything is dereferenced, since
		// data.toString() comes after it.
		assertEquals(true, data!=null);
		LogUtil.i(TAG, "msg:"+msg);
		LogUtil.i(TAG, "shopDetail:"+data.toString());
	}
	
	public void testQueryGoodsList() {

		GoodsListReq goodsListReq = new GoodsListReq();
		goodsListReq.setsId("SHDP001");
		goodsListReq.setsType("type001");
		goodsListReq.setPage(1);
		
		Result<List<Goods>> goodsListResult = mShopsController.v2_2queryGoodsList(goodsListReq);
		String msg = goodsListResult.getMsg();
		List<Goods> goodsList = goodsListResult.getData();
		// As in the other list tests, this index runs before the null check on goodsList, so that
		// assertion can never fail by itself.
		Goods goods = goodsList.get(0);
		
		assertEquals(true, goodsList!=null);
		LogUtil.i(TAG, "msg:"+msg);
		LogUtil.i(TAG, "goods:"+goods.toString());
	}
	
	public void testQueryShopTypeList() {
		ShopTypeReq shopTypeReq = new ShopTypeReq();
		shopTypeReq.setCityCode("012");
		
		CodeListResult<ShopType> shopTypeListResult = mShopsController.queryShopType(shopTypeReq);
		String msg = shopTypeListResult.getMsg();
		List<ShopType> shopTypeList = shopTypeListResult.getList();
		// An empty shop type list throws here before the assertion is reached.
		ShopType shopType = shopTypeList.get(0);
		
		assertEquals(true, shopTypeList!=null);
		LogUtil.i(TAG, "msg:"+msg);
		LogUtil.i(TAG, "shopType:"+shopType.toString());
	}
	
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
}
