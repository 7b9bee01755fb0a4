/*
 * Wraps the shop network calls and the local search-keyword storage behind one singleton model.
 * Each query method wraps its request object in an MD5Req, hands that wrapper's jsonParams,
 * isEncrypted, timeStamp, randomNum and sign fields to the matching ShopService method, and
 * returns the response as it comes. A RetrofitError from the call reaches the caller. The
 * ShopService is fetched in onInit from the network wrapper inherited from SuperModel, so every
 * query depends on onInit having run first. The search-key methods pass the inherited context to
 * the inherited search-key DAO. The private mock builders assemble canned results in memory, and
 * two of them share the tempPage counter.
 */
package com.mellenor.model;

import com.mellenor.bean.ActivityType;
import com.mellenor.bean.CodeListResult;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.Comments;
import com.mellenor.bean.CommentsCon;
import com.mellenor.bean.Goods;
import com.mellenor.bean.GoodsType;
import com.mellenor.bean.Ladder;
import com.mellenor.bean.Option;
import com.mellenor.bean.OptionGroup;
import com.mellenor.bean.PointList;
import com.mellenor.bean.Result;
import com.mellenor.bean.ShopDetail;
import com.mellenor.bean.ShopItem;
import com.mellenor.bean.ShopType;
import com.mellenor.bean.SubGoods;
import com.mellenor.bean.Support;
import com.mellenor.bean.rpc.CommentsReq;
import com.mellenor.bean.rpc.GoodsListReq;
import com.mellenor.bean.rpc.LatLngReq;
import com.mellenor.bean.rpc.MD5Req;
import com.mellenor.bean.rpc.QueryRadiusReq;
import com.mellenor.bean.rpc.QueryRadiusRes;
import com.mellenor.bean.rpc.ShopCollectReq;
import com.mellenor.bean.rpc.ShopDetailReq;
import com.mellenor.bean.rpc.ShopListReq;
import com.mellenor.bean.rpc.ShopTypeReq;
import com.mellenor.model.rpc.ShopService;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;

import retrofit.RetrofitError;

/**
 * 处理与网络相关的业务和必要的本地事务处理
 * 
 */
@EBean(scope = EBean.Scope.Singleton)
public class ShopsModel extends SuperModel {
	/**
	 * Service used by every query method; it stays null until onInit assigns it, so a query made
	 * before then throws a NullPointerException.
	 */
	private ShopService mShopService;

	/**
	 * Runs after injection, so mNeWrapper is already set when the service is fetched;
	 * ShopsModel_.init_ calls it last, after assigning all inherited fields.
	 */
	@Override
	@AfterInject
	public void onInit() {
		mShopService = mNeWrapper.getNetService(ShopService.class);
	}

	public CodeListResult<ShopItem> v2_3queryShopList(ShopListReq shopList)
			throws RetrofitError {
		// Every query passes the wrapper's fields in this same order: JSON parameters, encryption
		// flag, timestamp, random number, then signature.
		MD5Req<ShopListReq> md5Req = new MD5Req<ShopListReq>(shopList);
		CodeListResult<ShopItem> result = mShopService.v2_3queryShopList(
				md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp,
				md5Req.randomNum, md5Req.sign);
		// Returned unchecked; reading the result code and message is left to the caller.
		return result;
	}

	public CodeListResult<ActivityType> queryActTypeList(LatLngReq latLngReq)
			throws RetrofitError {
		// Signed the same way as the shop list, but built from a location request; the result is a
		// list of activity types.
		MD5Req<LatLngReq> md5Req = new MD5Req<LatLngReq>(latLngReq);
		CodeListResult<ActivityType> result = mShopService.queryActTypeList(
				md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp,
				md5Req.randomNum, md5Req.sign);
		return result;
	}

	/**
	 * 获取商家评论
	 * 
	 * @param commentsReq
	 * @return
	 * @throws RetrofitError
	 */
	public Result<Comments> v2_1queryComments(CommentsReq commentsReq)
			throws RetrofitError {
		// The result holds a single Comments object with its counts and entries rather than a
		// paged code list.
		MD5Req<CommentsReq> md5Req = new MD5Req<CommentsReq>(commentsReq);
		Result<Comments> result = mShopService.v2_1queryComments(
				md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp,
				md5Req.randomNum, md5Req.sign);

		return result;

	}

	/**
	 * 获取商家信息
	 * 
	 * @param shopDetailReq
	 * @return
	 * @throws RetrofitError
	 */
	public Result<ShopDetail> v2_5queryShopInfo(ShopDetailReq shopDetailReq)
			throws RetrofitError {
		// The ShopDetail comes back inside a Result; the caller must check it before using the
		// data.
		MD5Req<ShopDetailReq> md5Req = new MD5Req<ShopDetailReq>(shopDetailReq);
		Result<ShopDetail> result = mShopService.v2_5queryShopInfo(
				md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp,
				md5Req.randomNum, md5Req.sign);
		return result;
	}

	/**
	 * 获取商家商品列表
	 * 
	 * @param goodsListReq
	 * @return
	 * @throws RetrofitError
	 */
	public Result<List<Goods>> v2_2queryGoodsList(GoodsListReq goodsListReq)
			throws RetrofitError {

		// Goods arrive as a plain list inside Result, not as the paged CodeListResult that the
		// shop list uses.
		MD5Req<GoodsListReq> md5Req = new MD5Req<GoodsListReq>(goodsListReq);
		Result<List<Goods>> result = mShopService.v2_2queryGoodsList(
				md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp,
				md5Req.randomNum, md5Req.sign);
		return result;
	}

	/**
	 * 获取商家分类
	 * 
	 * @param shopTypeReq
	 * @return
	 * @throws RetrofitError
	 */
	public CodeListResult<ShopType> queryShopType(ShopTypeReq shopTypeReq)
			throws RetrofitError {

		// Shop categories come back as a CodeListResult, like the shop list.
		MD5Req<ShopTypeReq> md5Req = new MD5Req<ShopTypeReq>(shopTypeReq);
		CodeListResult<ShopType> result = mShopService.queryShopType(
				md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp,
				md5Req.randomNum, md5Req.sign);
		return result;

	}

	/**
	 * 商家收藏
	 * 
	 * @param shopCollectReq
	 * @return
	 * @throws RetrofitError
	 */
	public CodeResult shopCollect(ShopCollectReq shopCollectReq)
			throws RetrofitError {
		// Uses the raw CodeResult type, so the collect response declares no typed payload.
		MD5Req<ShopCollectReq> md5Req = new MD5Req<ShopCollectReq>(
				shopCollectReq);
		CodeResult result = mShopService.shopCollect(md5Req.jsonParams,
				md5Req.isEncrypted, md5Req.timeStamp, md5Req.randomNum,
				md5Req.sign);
		return result;
	}

	/**
	 * 查阶梯范围
	 * 
	 * @param queryRadiusReq
	 * @return
	 * @throws RetrofitError
	 */
	public Result<List<Ladder>> v2_1queryRadius(QueryRadiusReq queryRadiusReq)
			throws RetrofitError {
		// Each ladder carries a radius, a send fee and a spending value, as the mock builder below
		// fills them.
		MD5Req<QueryRadiusReq> md5Req = new MD5Req<QueryRadiusReq>(
				queryRadiusReq);
		Result<List<Ladder>> result = mShopService.v2_1queryRadius(
				md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp,
				md5Req.randomNum, md5Req.sign);
		return result;
	}

	/* 本地方法 */
	/**
	 * 获取缓存的搜索记录关键词
	 * 
	 * @return
	 */
	public List<String> getSearchKeys() {
		// Reads the saved keywords through the DAO, using the application context that ShopsModel_
		// stores in mContext.
		return mSearchKeyDao.getKeys(mContext);
	}

	/**
	 * 本地搜索key
	 * 
	 * @param keys
	 *            SearchKey集合
	 */
	public void updateKeys(List<String> keys) {
		// Hands the whole list to the DAO in one call.
		mSearchKeyDao.putKeys(mContext, keys);
	}

	/**
	 * 清除本地保存的Keys
	 */
	public void clearKeys() {
		// Clears through the same DAO and context as the read and write methods above.
		mSearchKeyDao.clearKeys(mContext);
	}

	/* 模拟 */

	private Result<QueryRadiusRes> mockv2_1queryRadius() {
		// Success result (code 1) with three ladders: for i = 1 to 3 the radius is i*500, the fee
		// i*20 and the spending i*10, giving 500/20/10, 1000/40/20 and 1500/60/30.
		Result<QueryRadiusRes> res = new Result<QueryRadiusRes>();
		res.code = 1;
		res.msg = "成功";
		QueryRadiusRes queryRadiusRes = new QueryRadiusRes();
		List<Ladder> ladders = new ArrayList<Ladder>();
		for (int i = 1; i < 4; i++) {
			Ladder ladder = new Ladder();
			ladder.setlId("iId");
			ladder.setRadius(i * 500);
			ladder.setSendFee(i * 20);
			ladder.setShapeType(1);
			ladder.setSpending(i * 10);
			PointList pointList = new PointList();
			pointList.setLat(39.90403f);
			pointList.setLng(116.407524f);
			ladders.add(ladder);
		}
		queryRadiusRes.setLadder(ladders);
		res.data = queryRadiusRes;
		return res;
	}

	/**
	 * Seventeen items in three fixed groups of 5, 7 and 5, with states 1, 2 and 3; within a group
	 * all entries are identical.
	 */
	private CodeListResult<ShopItem> mockQueryShopList() {
		CodeListResult<ShopItem> res = new CodeListResult<ShopItem>();
		res.code = 1;
		res.msg = "成功";
		// Pre-increment: with tempPage at its starting value of 1 the first call reports page 2,
		// and mockQueryComments also advances this counter.
		res.page = ++tempPage;
		List<ShopItem> list = new ArrayList<ShopItem>();

		for (int i = 0; i < 5; i++) {
			ShopItem item = new ShopItem();
			item.setsId("SHD01909");
			item.setsName("天下第一家");
			item.setPicUrl("http://a.hiphotos.baidu.com/image/pic/item/d833c895d143ad4bc15daafa81025aafa40f069c.jpg");
			item.setAddress("示例区示例路1号");
			item.setAvgReceive("30");
			item.setAvgSend("20");
			item.setDistance("300");
			item.setLat("31.30687800");
			item.setLng("121.51326000");
			item.setNotice("满50减50");
			item.setPhone("110");
			item.setSalesQty("200");
			item.setScore(4.5f);
			item.setCommentsNum("30");
			item.setSpending(20.1f);
			item.setState(1);
			list.add(item);
		}
		for (int i = 0; i < 7; i++) {
			ShopItem item = new ShopItem();
			item.setsId("SHP20151025");
			item.setsName("龙涛大排档");
			item.setPicUrl("http://c.hiphotos.baidu.com/image/pic/item/c83d70cf3bc79f3dca9c5f41bba1cd11728b2945.jpg");
			item.setAddress("示例区示例路2号示例街");
			item.setAvgReceive("45");
			item.setAvgSend("36");
			item.setDistance("800");
			item.setLat("31.30687800");
			item.setLng("121.51326000");
			item.setNotice("满100减20");
			item.setPhone("13800000001");
			item.setSalesQty("320");
			item.setScore(3.5f);
			item.setCommentsNum("88");
			item.setSpending(12.5f);
			item.setState(2);
			list.add(item);
		}
		for (int i = 0; i < 5; i++) {
			ShopItem item = new ShopItem();
			item.setsId("SH01909");
			item.setsName("小星星水果店");
			item.setPicUrl("http://cdn.shop.example/upload/635497558213693037_SH0190982846462.JPG");
			item.setAddress("示例广场3号楼101室");
			item.setAvgReceive("55");
			item.setAvgSend("38");
			item.setDistance("1120");
			item.setLat("31.30687800");
			item.setLng("121.51326000");
			item.setNotice("满1000减300,满100减30");
			item.setPhone("13800000002");
			item.setSalesQty("560");
			item.setScore(4.5f);
			item.setCommentsNum("122");
			item.setSpending(26.8f);
			item.setState(3);
			list.add(item);
		}
		// The items go in the list field, next to the page number set above.
		res.list = list;
		return res;
	}

	/**
	 * One Comments summary whose good, mid and bad counts (13 + 14 + 3) add up to the 30 in
	 * allNum, plus a 30-slot array of entries.
	 */
	private CodeResult<Comments> mockQueryComments() {

		CodeResult<Comments> result = new CodeResult<Comments>();
		result.code = 1;
		result.msg = "成功";
		Comments item = new Comments();
		// Post-increment returns the current tempPage and then advances it, so a following
		// mockQueryShopList reports a page one higher.
		item.setPage(tempPage++);
		item.setAllNum(30);
		item.setGoodNum(13);
		item.setMidNum(14);
		item.setBadNum(3);

		item.setPage(1);
		// The array length matches allNum; slot 0 is filled just below and the loop fills slots 1
		// to 29, so no slot is left null.
		CommentsCon[] commentsCons = new CommentsCon[30];

		CommentsCon commentsCon = new CommentsCon();
		commentsCon.setcId("001");
		commentsCon.setuPic("http://ww3.sinaimg.cn/bmiddle/8b62b930gw1eo8ao42bdmj20c80ic3zr.jpg");
		commentsCon.setuName("示例园区3号楼101室");
		commentsCon.setuLevel(2);
		commentsCon.setScore(1.0f);
		commentsCon.setDeliveryTime("76");
		commentsCon.setcTime("2015-3-12");
		commentsCon.setComments("东西不好吃啊，我们要砸场子怎么办...");
		commentsCons[0] = commentsCon;

		for (int i = 1; i < 30; i++) {
			CommentsCon commentsCon1 = new CommentsCon();
			// The ID is "3" followed by the index, giving "31" for i = 1 up to "329" for i = 29.
			commentsCon1.setcId("3" + i);
			commentsCon1.setuPic("http://avatar.example/uploads/user01.jpg");
			commentsCon1.setuName("示例区示例路1号");
			commentsCon1.setuLevel(3);
			commentsCon1.setScore(4.5f);
			commentsCon1.setDeliveryTime("38");
			commentsCon1.setcTime("2014-12-31");
			commentsCon1.setComments(
					"菜品很不错，速度也挺快，没有饮料可选这点需要优化!");
			commentsCon1.setReComments("你们在黑我们店，从现在开始免费开吃了!");
			commentsCon1.setRetime("2011-11-20 20:58");
			commentsCons[i] = commentsCon1;
		}

		item.setList(commentsCons);
		result.bean = item;
		return result;
	}

	private Result<ShopDetail> mockQueryShopInfo() {

		// A single ShopDetail with fixed text, two Support entries, five scope strings and four
		// goods categories.
		Result<ShopDetail> res = new Result<ShopDetail>();
		res.code = 1;
		res.msg = "成功";

		ShopDetail shopDetail = new ShopDetail();

		shopDetail.setHours("7:00-12:00 14：20-15：45 16:00-21:00");
		shopDetail.setsId("45");
		shopDetail.setsName("鸿记便当");
		shopDetail.setScore(2.5f);
		shopDetail.setCommentsNum("66");
		shopDetail.setMonthSales("777");
		shopDetail.setAddr("示例区示例路2号示例园区3号楼101室");
		shopDetail.setPhone("13800000003");
		shopDetail.setInfo("陈晨含情,你诚实又善良，潇洒而又风趣，你的那些乐于助人、拾金不昧的缺点是应该改正的时候了，加油！帅气的小晨");
		shopDetail.setNotice("帅气一直困扰着我！");

		Support support1 = new Support();
		support1.setPicUrl("http://img60.aili.com/1a/15/1a15c6b1346fc738f8f94ec6abe53c39.png");
		support1.setSuppor("新店开张、欢迎光临");
		Support support2 = new Support();
		support2.setPicUrl("http://img10.360buyimg.com/n1/jfs/t277/240/1371969586/310595/e214ffc0/5438864aNad72c6d5.jpg");
		support2.setSuppor("满100送女友一个");
		List<Support> supportList = new ArrayList<Support>();
		supportList.add(support1);
		supportList.add(support2);
		shopDetail.setSupportList(supportList);

		shopDetail.setAvgReceive("25");
		shopDetail.setAvgSend("33");
		shopDetail.setAvgDeliver("45");

		shopDetail.setSendFee(5.0f);
		shopDetail.setToSendPrice(20.0f);
		shopDetail.setScopeList(new String[] { "送货超快", "服务员超美", "吃的超爽", "环境没得说",
				"我们都是好好好好的人啊" });

		// Category ids are not in numeric order (1, 12, 3, 4); the list keeps insertion order.
		GoodsType good1 = new GoodsType();
		good1.settId("1");
		good1.setNum("5");
		good1.settName("热菜");

		GoodsType good2 = new GoodsType();
		good2.settId("12");
		good2.setNum("52");
		good2.settName("套餐");
		GoodsType good3 = new GoodsType();
		good3.settId("3");
		good3.setNum("11");
		good3.settName("外卖我有");
		GoodsType good4 = new GoodsType();
		good4.settId("4");
		good4.setNum("22");
		good4.settName("凉菜");
		List<GoodsType> goodTypeList = new ArrayList<GoodsType>();
		goodTypeList.add(good1);
		goodTypeList.add(good2);
		goodTypeList.add(good3);
		goodTypeList.add(good4);
		shopDetail.setGoodsTypeList(goodTypeList);

		res.data = shopDetail;
		return res;
	}

	private CodeListResult<Goods> mockQueryGoodsList() {

		// Thirty goods; the ID appends the index, so "GL000000" for i = 0 up to "GL0000029" for i
		// = 29.
		CodeListResult<Goods> res = new CodeListResult<Goods>();
		res.code = 1;
		res.msg = "成功";

		List<Goods> list = new ArrayList<Goods>();

		for (int i = 0; i < 30; i++) {

			Goods goods = new Goods();
			goods.setgId("GL00000" + i);
			goods.setPicUrl("http://cdn.shop.example/upload/635497558213693037_SH0190982846462.JPG");
			goods.setgName("小葱拌豆腐");
			goods.setPrice(15.02f);
			goods.setUnit("份");
			goods.setState(1);
			goods.setSaleNum(221);
			goods.setSalesUrl("http://cdn.shop.example/upload/635497558213693037_SH0190982846462.JPG");
			goods.setDetailPic("http://cdn.shop.example/upload/635497558213693037_SH0190982846462.JPG");

			// Index 0 gets none of the extras; both branches add the goods, so the list always
			// holds all 30.
			if (i != 0) {
				/**
				 * 商品详情内容
				 */
				if (i % 2 == 0) {
					// Only the even indices 2 to 28 reach here, so 14 goods carry this five-line
					// detail list.
					ArrayList<String> detailList = new ArrayList<String>();
					detailList.add("香辣鸡腿堡1个");
					detailList.add("老北京鸡肉卷1个");
					detailList.add("香辣小鸡腿1个");
					detailList.add("奥尔良烤鸡腿堡1个");
					detailList.add("可乐2杯");
					goods.setDetailList(detailList);
				}

				/**
				 * 规格组
				 */
				if (i % 2 == 0) {
					// Marked required with selectNum 1 and two options priced 10 and 0; odd
					// indices get no spec group.
					OptionGroup specGroup = new OptionGroup();
					specGroup.setOptGId("123456" + i);
					specGroup.setOptGName("规格");
					specGroup.setRequired(true);
					specGroup.setSelectNum(1);

					ArrayList<Option> optionList = new ArrayList<Option>();
					Option specOption1 = new Option();
					specOption1.setOptId("654321" + i);
					specOption1.setState(1);
					specOption1.setPrice(10f);
					specOption1.setOptName("大杯");
					optionList.add(specOption1);

					Option specOption = new Option();
					specOption.setOptId("1234567" + i);
					specOption.setState(1);
					specOption.setPrice(0f);
					specOption.setOptName("小杯");
					optionList.add(specOption);

					specGroup.setOptList(optionList);
					goods.setSpecGroup(specGroup);
				}

				/**
				 * 选项组
				 */

				ArrayList<OptionGroup> optGList = new ArrayList<OptionGroup>();
				// Four groups per goods, k = 1 to 4, with selectNum k and four options priced 10
				// each; the group ID joins "123", k and i, so k = 2 and i = 7 give "12327".
				for (int k = 1; k < 5; k++) {
					OptionGroup optionGroup = new OptionGroup();
					optionGroup.setOptGId("123" + k + i);
					optionGroup.setOptGName("套餐");
					optionGroup.setRequired(true);
					optionGroup.setSelectNum(k);

					ArrayList<Option> optionList = new ArrayList<Option>();
					Option option = new Option();
					option.setOptId("123456" + k + i);
					option.setState(1);
					option.setPrice(10f);
					option.setOptName("辣");
					optionList.add(option);
					Option option2 = new Option();
					option2.setOptId("654321" + k + i);
					option2.setState(1);
					option2.setPrice(10f);
					option2.setOptName("不辣");
					optionList.add(option2);
					Option option3 = new Option();
					option3.setOptId("89757" + k + i);
					option3.setState(1);
					option3.setPrice(10f);
					option3.setOptName("甜");
					optionList.add(option3);
					Option option4 = new Option();
					option4.setOptId("89757" + k + i);
					option4.setState(1);
					option4.setPrice(10f);
					option4.setOptName("甜不辣");
					optionList.add(option4);
					optionGroup.setOptList(optionList);
					optGList.add(optionGroup);
				}

				goods.setOptGList(optGList);

				/**
				 * 子商品集合
				 */
				ArrayList<SubGoods> subGoodsList = new ArrayList<SubGoods>();
				// A new Random for each goods picks k in 0 to 4, so the sub-goods list can be
				// empty; every sub-good is priced k * 2, so k = 3 gives three sub-goods at 6 each.
				Random random = new Random();
				int k = random.nextInt(5);
				for (int j = 0; j < k; j++) {
					SubGoods subGoods = new SubGoods();
					// The ID joins j and i with no separator, so j = 1 and i = 12 give
					// "subGoods112".
					subGoods.setgId("subGoods" + j + i);
					subGoods.setgName("子商品" + j);
					subGoods.setPrice(k * 2);
					subGoods.setPicUrl("http://cdn.shop.example/upload/635497558213693037_SH0190982846462.JPG");
					subGoodsList.add(subGoods);
				}
				goods.setSubGList(subGoodsList);

				/**
				 * 是否必选子商品
				 */
				if (i % 2 == 0) {
					// Required only on even indices, the same ones that get the detail list and
					// spec group.
					goods.setSubGoodsRequired(true);
				} else {
					goods.setSubGoodsRequired(false);
				}
				list.add(goods);
			} else {
				list.add(goods);
			}
		}
		res.list = list;
		return res;
	}

	private CodeListResult<ShopType> mockQueryShopType() {

		// Ten entries, all with the same id, name and count.
		CodeListResult<ShopType> res = new CodeListResult<ShopType>();
		res.code = 1;
		res.msg = "成功";

		List<ShopType> list = new ArrayList<ShopType>();

		for (int i = 0; i < 10; i++) {
			ShopType shopType = new ShopType();
			shopType.setsTypeId("001");
			shopType.setsTypeName("中式快餐");
			shopType.setNum("30");
			list.add(shopType);
		}
		res.list = list;
		return res;

	}

	/**
	 * Page counter shared by mockQueryShopList (pre-increment) and mockQueryComments
	 * (post-increment); it lives on the instance, so it keeps counting across calls on the one
	 * ShopsModel_ instance.
	 */
	int tempPage = 1;

}
