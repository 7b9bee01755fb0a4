/*
 * Serves shop data to the app: each public query method wraps its request object in an MD5Req and
 * passes that wrapper's jsonParams, isEncrypted, timeStamp, randomNum and sign fields to the
 * matching ShopService call, returning the service's result as is. The ShopService proxy is built
 * in onInit from the inherited mNeWrapper, so every query needs onInit to have run first, which
 * the singleton accessor of ShopsController_ arranges. Search-history methods delegate to
 * SearchKeyDao with the inherited mContext. The private builders assemble fixed results in the
 * same wrapper types, and two of them share the tempPage counter.
 */
package com.mellenor.controller;

import com.mellenor.bean.ActivityType;
import com.mellenor.bean.CodeListResult;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.Comments;
import com.mellenor.bean.CommentsCon;
import com.mellenor.bean.rpc.CommentsReq;
import com.mellenor.bean.rpc.GoodsListReq;
import com.mellenor.bean.GoodsType;
import com.mellenor.bean.Ladder;
import com.mellenor.bean.rpc.LatLngReq;
import com.mellenor.bean.rpc.MD5Req;
import com.mellenor.bean.PointList;
import com.mellenor.bean.rpc.QueryRadiusReq;
import com.mellenor.bean.rpc.QueryRadiusRes;
import com.mellenor.bean.Result;
import com.mellenor.bean.rpc.ShopCollectReq;
import com.mellenor.bean.ShopDetail;
import com.mellenor.bean.rpc.ShopDetailReq;
import com.mellenor.bean.ShopItem;
import com.mellenor.bean.rpc.ShopListReq;
import com.mellenor.bean.ShopType;
import com.mellenor.bean.rpc.ShopTypeReq;
import com.mellenor.bean.Support;
import com.mellenor.bean.Goods;
import com.mellenor.bean.Option;
import com.mellenor.bean.OptionGroup;
import com.mellenor.bean.SubGoods;
import com.mellenor.model.dao.SearchKeyDao;
import com.mellenor.model.rpc.ShopService;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import retrofit.RetrofitError;

/**
 * Singleton scope means one shared instance, reached through ShopsController_.getInstance_; an
 * instance made with new would have mShopService, mContext and the DAO unset.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ShopsController extends SuperController {

    /**
     * Retrofit proxy for the shop endpoints; it stays null until onInit, so any query made before
     * that fails with a NullPointerException.
     */
    private ShopService mShopService;

    /**
     * Injected before onInit runs; ShopsController_ fills it with the DAO's own singleton.
     */
    @Bean
    SearchKeyDao mSearchKeyDao;

    /**
     * Runs after injection, when mNeWrapper is already set, so the service can be built from it;
     * getInstance_ calls it once, so the proxy is created once and reused by every query.
     */
    @AfterInject
    @Override
    public void onInit() {
        mShopService = mNeWrapper.getNetService(ShopService.class);
    }

    /**
     * Synchronous Retrofit call: it blocks the calling thread until the response arrives, and
     * network, HTTP or conversion failures reach the caller as RetrofitError rather than as an
     * error result. A new MD5Req is built on every call, so no wrapper is shared between requests.
     */
    public CodeListResult<ShopItem> queryShopList(ShopListReq shopList) throws RetrofitError {
        MD5Req<ShopListReq> md5Req = new MD5Req<ShopListReq>(shopList);
        CodeListResult<ShopItem> result = mShopService.queryShopList(md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp, md5Req.randomNum, md5Req.sign);
        return result;
    }

    /**
     * Same wrap-and-forward pattern as queryShopList, with the activity types returned in a list
     * result.
     */
    public CodeListResult<ActivityType> queryActTypeList(LatLngReq latLngReq) throws RetrofitError {
        MD5Req<LatLngReq> md5Req = new MD5Req<LatLngReq>(latLngReq);
        CodeListResult<ActivityType> result = mShopService.queryActTypeList(md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp, md5Req.randomNum, md5Req.sign);
        return result;
    }

    /**
     * Returns a Result rather than a CodeListResult, so the comments come back as one Comments
     * object instead of inside a list wrapper.
     */
    public Result<Comments> v2_1queryComments(CommentsReq commentsReq) throws RetrofitError {
        MD5Req<CommentsReq> md5Req = new MD5Req<CommentsReq>(commentsReq);
        Result<Comments> result = mShopService.v2_1queryComments(md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp, md5Req.randomNum, md5Req.sign);
        return result;
    }

    public Result<ShopDetail> v2_1queryShopInfo(ShopDetailReq shopDetailReq) throws RetrofitError {
        MD5Req<ShopDetailReq> md5Req = new MD5Req<ShopDetailReq>(shopDetailReq);
        Result<ShopDetail> result = mShopService.v2_1queryShopInfo(md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp, md5Req.randomNum, md5Req.sign);
        return result;
    }

    /**
     * The goods arrive as a List inside a Result, unlike queryShopType, which uses CodeListResult.
     */
    public Result<List<Goods>> v2_2queryGoodsList(GoodsListReq goodsListReq) throws RetrofitError {
        MD5Req<GoodsListReq> md5Req = new MD5Req<GoodsListReq>(goodsListReq);
        Result<List<Goods>> result = mShopService.v2_2queryGoodsList(md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp, md5Req.randomNum, md5Req.sign);
        return result;
    }

    public CodeListResult<ShopType> queryShopType(ShopTypeReq shopTypeReq) throws RetrofitError {
        MD5Req<ShopTypeReq> md5Req = new MD5Req<ShopTypeReq>(shopTypeReq);
        CodeListResult<ShopType> result = mShopService.queryShopType(md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp, md5Req.randomNum, md5Req.sign);
        return result;
    }

    /**
     * The raw CodeResult carries no typed payload here; callers read only its code and message
     * fields.
     */
    public CodeResult shopCollect(ShopCollectReq shopCollectReq) throws RetrofitError {
        MD5Req<ShopCollectReq> md5Req = new MD5Req<ShopCollectReq>(shopCollectReq);
        CodeResult result = mShopService.shopCollect(md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp, md5Req.randomNum, md5Req.sign);
        return result;
    }

    /**
     * Returns the ladders as a List inside the Result.
     */
    public Result<List<Ladder>> v2_1queryRadius(QueryRadiusReq queryRadiusReq) throws RetrofitError {
        MD5Req<QueryRadiusReq> md5Req = new MD5Req<QueryRadiusReq>(queryRadiusReq);
        Result<List<Ladder>> result = mShopService.v2_1queryRadius(md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp, md5Req.randomNum, md5Req.sign);
        return result;
    }

    /**
     * Reads the stored search keys through the DAO; mContext is the application context set by
     * ShopsController_.
     */
    public List<String> getSearchKeys() {
        return mSearchKeyDao.getKeys(mContext);
    }

    /**
     * Passes the caller's list to the DAO together with mContext, the same context getSearchKeys
     * reads with.
     */
    public void updateKeys(List<String> keys) {
        mSearchKeyDao.putKeys(mContext, keys);
    }

    public void clearKeys() {
        mSearchKeyDao.clearKeys(mContext);
    }


    /**
     * Page counter shared by mockQueryShopList and mockQueryComments, starting at 1: the list
     * builder increments before reading and the comments builder reads before incrementing.
     * Example: a list call sets page 2 and leaves the counter at 2, then a comments call passes 2
     * and leaves 3. It lives on the singleton instance, so the count carries over between calls.
     */
    int tempPage = 1;


    /**
     * Builds a success result (code 1) with three ladders for i = 1 to 3: radius 500, 1000, 1500,
     * sendFee 20, 40, 60 and spending 10, 20, 30, all with shape type 1 and the same id string.
     */
    private Result<QueryRadiusRes> mockv2_1queryRadius() {
        Result<QueryRadiusRes> res = new Result<>();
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
            pointList.setLat(39.904030f);
            pointList.setLng(116.407524f);
            ladders.add(ladder);
        }
        queryRadiusRes.setLadder(ladders);
        res.data = queryRadiusRes;
        return res;
    }

    /**
     * Builds a success result holding 17 shop items in three runs of identical entries: 5 with
     * state 1, 7 with state 2 and 5 with state 3, each run sharing one id, so ids repeat within
     * the list; all use the same coordinates.
     */
    private CodeListResult<ShopItem> mockQueryShopList() {
        CodeListResult<ShopItem> res = new CodeListResult<>();
        res.code = 1;
        res.msg = "成功";
        // Pre-increment, so the first call returns page 2 and later calls return higher pages.
        res.page = ++tempPage;


        List<ShopItem> list = new ArrayList<>();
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
            item.setScore(4.5F);
            item.setCommentsNum("30");
            item.setSpending(20.1F);
            item.setState(1);
            list.add(item);
        }

        for (int i = 0; i < 7; i++) {
            ShopItem item = new ShopItem();
            item.setsId("SHP20151025");
            item.setsName("示例大排档");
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
            item.setScore(3.5F);
            item.setCommentsNum("88");
            item.setSpending(12.5F);
            item.setState(2);
            list.add(item);
        }

        for (int i = 0; i < 5; i++) {
            ShopItem item = new ShopItem();
            item.setsId("SH01909");
            item.setsName("小星星水果店");
            item.setPicUrl("http://img.example/upload/635497558213693037_SH0190982846462.JPG");
            item.setAddress("样板广场1号楼101室");
            item.setAvgReceive("55");
            item.setAvgSend("38");
            item.setDistance("1120");
            item.setLat("31.30687800");
            item.setLng("121.51326000");
            item.setNotice("满1000减300,满100减30");
            item.setPhone("13800000002");
            item.setSalesQty("560");
            item.setScore(4.5F);
            item.setCommentsNum("122");
            item.setSpending(26.8F);
            item.setState(3);
            list.add(item);
        }
        res.list = list;
        return res;
    }

    /**
     * Builds one Comments object with allNum 30, goodNum 13, midNum 14 and badNum 3 (13 + 14 + 3 =
     * 30) and an array of 30 entries.
     */
    private CodeResult<Comments> mockQueryComments() {
        CodeResult<Comments> result = new CodeResult<>();
        result.code = 1;
        result.msg = "成功";
        Comments item = new Comments();
        item.setPage(tempPage++);
        item.setAllNum(30);
        item.setGoodNum(13);
        item.setMidNum(14);
        item.setBadNum(3);
        item.setPage(1);

        // Sized 30 to match allNum; slot 0 is filled before the loop and the loop covers 1 to 29,
        // so no slot is left null.
        CommentsCon[] commentsCons = new CommentsCon[30];
        CommentsCon commentsCon = new CommentsCon();
        commentsCon.setcId("001");
        commentsCon.setuPic("http://ww3.sinaimg.cn/bmiddle/8b62b930gw1eo8ao42bdmj20c80ic3zr.jpg");
        commentsCon.setuName("样板大厦1号楼101室");
        commentsCon.setuLevel(2);
        commentsCon.setScore(1.0F);
        commentsCon.setDeliveryTime("76");
        commentsCon.setcTime("2015-3-12");
        commentsCon.setComments("东西不好吃啊，我们要砸场子怎么办...");
        commentsCons[0] = commentsCon;
        for (int i = 1; i < 30; i++) {
            CommentsCon commentsCon1 = new CommentsCon();
            // String concatenation, not addition: i = 1 gives "31" and i = 29 gives "329", so
            // these ids differ from slot 0's "001".
            commentsCon1.setcId("3" + i);
            commentsCon1.setuPic("http://avatar.example/uploads/avatar/1.jpg");
            commentsCon1.setuName("示例区示例路1号");
            commentsCon1.setuLevel(3);
            commentsCon1.setScore(4.5F);
            commentsCon1.setDeliveryTime("38");
            commentsCon1.setcTime("2014-12-31");
            commentsCon1.setComments("菜品很不错，速度也挺快，没有饮料可选这点需要优化!");
            // Only the loop entries get a reply text and reply time; the first entry has neither
            // set.
            commentsCon1.setReComments("你们在黑我们店，从现在开始免费开吃了!");
            commentsCon1.setRetime("2011-11-20 20:58");

            commentsCons[i] = commentsCon1;
        }
        item.setList(commentsCons);
        result.bean = item;
        return result;
    }

    /**
     * Builds a success result with one ShopDetail carrying send fee 5, toSendPrice 20, two support
     * entries, five scope strings and four goods types set field by field.
     */
    private Result<ShopDetail> mockQueryShopInfo() {

        Result<ShopDetail> res = new Result<>();
        res.code = 1;
        res.msg = "成功";

        ShopDetail shopDetail = new ShopDetail();

        shopDetail.setHours("7:00-12:00 14：20-15：45 16:00-21:00");
        shopDetail.setsId("45");
        shopDetail.setsName("好味便当");
        shopDetail.setScore(2.5F);
        shopDetail.setCommentsNum("66");
        shopDetail.setMonthSales("777");
        shopDetail.setAddr("示例区示例路2号样板广场1号楼101室");
        shopDetail.setPhone("13800000003");
        shopDetail.setInfo("阿明含情,你诚实又善良，潇洒而又风趣，你的那些乐于助人、拾金不昧的缺点是应该改正的时候了，加油！帅气的阿明");
        shopDetail.setNotice("帅气一直困扰着我！");
        Support support1 = new Support();
        support1.setPicUrl("http://img60.aili.com/1a/15/1a15c6b1346fc738f8f94ec6abe53c39.png");
        support1.setSuppor("新店开张、欢迎光临");
        Support support2 = new Support();
        support2.setPicUrl("http://img10.360buyimg.com/n1/jfs/t277/240/1371969586/310595/e214ffc0/5438864aNad72c6d5.jpg");
        support2.setSuppor("满100送女友一个");
        List<Support> supportList = new ArrayList<>();
        supportList.add(support1);
        supportList.add(support2);
        shopDetail.setSupportList(supportList);
        shopDetail.setAvgReceive("25");
        shopDetail.setAvgSend("33");
        shopDetail.setAvgDeliver("45");
        shopDetail.setSendFee(5);
        shopDetail.setToSendPrice(20);
        shopDetail.setScopeList(new String[]{"送货超快", "服务员超美", "吃的超爽", "环境没得说", "我们都是好好好好的人啊"});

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
        // Added in declaration order, so the list reads ids 1, 12, 3, 4 rather than sorted.
        List<GoodsType> goodTypeList = new ArrayList<>();
        goodTypeList.add(good1);
        goodTypeList.add(good2);
        goodTypeList.add(good3);
        goodTypeList.add(good4);
        shopDetail.setGoodsTypeList(goodTypeList);
        res.data = shopDetail;

        return res;
    }

    /**
     * Builds 30 goods sharing name, price 15.02, unit and pictures; index 0 keeps only these base
     * fields, every other index also gets four option groups and 0 to 4 sub goods, and even
     * indices additionally get a detail list, a spec group and a required sub-goods flag.
     */
    private CodeListResult<Goods> mockQueryGoodsList() {

        CodeListResult<Goods> res = new CodeListResult<>();
        res.code = 1;
        res.msg = "成功";
        List<Goods> list = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            Goods goods = new Goods();
            // Plain concatenation, so ids grow with i: i = 3 gives GL000003 and i = 12 gives
            // GL0000012.
            goods.setgId("GL00000" + i);
            goods.setPicUrl("http://img.example/upload/635497558213693037_SH0190982846462.JPG");
            goods.setgName("小葱拌豆腐");
            goods.setPrice(15.02f);
            goods.setUnit("份");
            goods.setState(1);
            goods.setSaleNum(221);
            goods.setSalesUrl("http://img.example/upload/635497558213693037_SH0190982846462.JPG");
            goods.setDetailPic("http://img.example/upload/635497558213693037_SH0190982846462.JPG");
            // Index 0 skips all options and sub goods and is added through the else branch
            // unchanged.
            if (i != 0) {
                if (i % 2 == 0) {
                    ArrayList<String> detailList = new ArrayList<>();
                    detailList.add("香辣鸡腿堡1个");
                    detailList.add("老北京鸡肉卷1个");
                    detailList.add("香辣小鸡腿1个");
                    detailList.add("奥尔良烤鸡腿堡1个");
                    detailList.add("可乐2杯");
                    goods.setDetailList(detailList);

                }
                if (i % 2 == 0) {
                    // The spec group is required with selectNum 1 and holds two options priced 10
                    // and 0.
                    OptionGroup specGroup = new OptionGroup();
                    specGroup.setOptGId("123456" + i);
                    specGroup.setOptGName("规格");
                    specGroup.setRequired(true);
                    specGroup.setSelectNum(1);
                    ArrayList<Option> optionList = new ArrayList<Option>();
                    Option specOption1 = new Option();
                    specOption1.setOptId("654321" + i);
                    specOption1.setState(1);
                    specOption1.setPrice(10);
                    specOption1.setOptName("大杯");
                    optionList.add(specOption1);
                    Option specOption = new Option();
                    specOption.setOptId("1234567" + i);
                    specOption.setState(1);
                    specOption.setPrice(0);
                    specOption.setOptName("小杯");
                    optionList.add(specOption);
                    specGroup.setOptList(optionList);
                    goods.setSpecGroup(specGroup);
                }
                // Four groups for k = 1 to 4, each required, with selectNum equal to k and the
                // same four options priced 10, so in group 4 selectNum equals the option count.
                ArrayList<OptionGroup> optGList = new ArrayList<>();
                for (int k = 1; k < 5; k++) {
                    OptionGroup optionGroup = new OptionGroup();
                    // Ids join "123", k and i as text: k = 2 and i = 7 give "12327".
                    optionGroup.setOptGId("123" + k + "" + i);
                    optionGroup.setOptGName("套餐");
                    optionGroup.setRequired(true);
                    optionGroup.setSelectNum(k);//选择的数量


                    ArrayList<Option> optionList = new ArrayList<Option>();
                    Option option = new Option();
                    option.setOptId("123456" + k + "" + i);
                    option.setState(1);
                    option.setPrice(10);
                    option.setOptName("辣");
                    optionList.add(option);
                    Option option2 = new Option();
                    option2.setOptId("654321" + k + "" + i);
                    option2.setState(1);
                    option2.setPrice(10);
                    option2.setOptName("不辣");
                    optionList.add(option2);
                    Option option3 = new Option();
                    option3.setOptId("89757" + k + "" + i);
                    option3.setState(1);
                    option3.setPrice(10);
                    option3.setOptName("甜");
                    optionList.add(option3);
                    Option option4 = new Option();
                    option4.setOptId("89757" + k + "" + i);
                    option4.setState(1);
                    option4.setPrice(10);
                    option4.setOptName("甜不辣");
                    optionList.add(option4);
                    optionGroup.setOptList(optionList);
                    optGList.add(optionGroup);
                }
                goods.setOptGList(optGList);
                ArrayList<SubGoods> subGoodsList = new ArrayList<>();
                // A new Random per goods picks num from 0 to 4, so a goods may get an empty sub
                // list; every sub item is priced num * 2, e.g. num 3 yields three sub goods each
                // priced 6.
                int num = new Random().nextInt(5);
                for (int j = 0; j < num; j++) {
                    SubGoods subGoods = new SubGoods();
                    subGoods.setgId("subGoods" + j + "" + i);
                    subGoods.setgName("子商品" + j);
                    subGoods.setPrice(num * 2);
                    subGoods.setPicUrl("http://img.example/upload/635497558213693037_SH0190982846462.JPG");
                    subGoodsList.add(subGoods);
                }
                goods.setSubGList(subGoodsList);

                // Even indices mark sub goods as required and odd ones as not, matching the
                // even-index detail list and spec group.
                if (i % 2 == 0) {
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

    /**
     * Builds ten identical shop types, all with id 001, so the list holds duplicates by id.
     */
    private CodeListResult<ShopType> mockQueryShopType() {
        CodeListResult<ShopType> res = new CodeListResult<ShopType>();
        res.code = 1;
        res.msg = "成功";
        List<ShopType> list = new ArrayList<>();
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
}
