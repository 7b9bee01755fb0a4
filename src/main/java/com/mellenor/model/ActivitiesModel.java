/*
 * Keeps the last gift and activity query result, a quantity per activity id, and the list of
 * priced gifts already suggested to the user. queryActivities sends a signed request through the
 * shop service, stores the reply, and reconciles each gift's quantity with the saved counts. It
 * also prunes the suggested list to gifts still offered. isMeet1 adds priced gifts to that list
 * and isAlreadySuggested checks against it. onInit must run before queryActivities, and
 * clearActiviesCenter resets all three pieces of state.
 */
package com.mellenor.model;

import android.util.Log;

import com.mellenor.bean.CodeListResult;
import com.mellenor.bean.Gift;
import com.mellenor.bean.OrderGiftItem;
import com.mellenor.bean.rpc.ActivitiesReq;
import com.mellenor.bean.rpc.MD5Req;
import com.mellenor.model.rpc.ShopService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;

import retrofit.RetrofitError;

/**
 * Activities model. Activities include gifts and price markups.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ActivitiesModel extends SuperModel {

    private final static String TAG = "ActivitiesController";
    /**
     * Chosen gift quantity keyed by activity id (aId); it survives between queries so a user's
     * choice is reapplied to the next result.
     */
    private Map<String, Integer> counts = new HashMap<String, Integer>();
    private ShopService mShopService;
    CodeListResult<Gift> result;
    /**
     * Priced gifts that have already been suggested. isMeet1 adds to it, and queryActivities keeps
     * only entries still present in the new result.
     */
    List<Gift> priceMarkupList = new ArrayList<Gift>();

    @Override
    @AfterInject
    public void onInit() {
        // Sets up the shop service used by queryActivities, so this must have run first.
        mShopService = mNeWrapper.getNetService(ShopService.class);
    }

    public void putGiftNum(String key, Integer value) {
        counts.put(key, value);
    }

    public Integer getGiftNum(String key) {
        return counts.get(key);
    }

    public void removeGiftNum(String key) {
        counts.remove(key);
    }

    /**
     * 删除非法礼品
     */
    public void giftNumFilter() {
        // With no result nothing changes; with a result but a null list, counts ends up empty.
        if (result != null) {
            List<Gift> list = result.getList() != null ? result.getList() : new ArrayList<Gift>();
            // Keeps only counts whose key is an aId in the current result, for example {a01:2,
            // a09:1} with gifts [a01] becomes {a01:2}.
            HashMap<String, Integer> temp = new HashMap<String, Integer>();
            for (Gift gift : list) {
                if (gift != null) {
                    Integer giftNum = counts.get(gift.getaId());
                    if (giftNum != null) {
                        temp.put(gift.getaId(), giftNum);
                    }

                }
            }
           counts.clear();
           counts.putAll(temp);
        }

    }

    public CodeListResult<Gift> giftResult() {
        return result;
    }

    /**
     * 获得赠品列表;
     * @return
     */
    public List<Gift> getGiftList(){
    	List<Gift> giftList = new ArrayList<Gift>();
    	// Never returns null; the copy is filled only when the last query succeeded with code 1.
    	if(null != result && 1 == result.code && null != result.list){
    		giftList.addAll(result.list);
    	}
    	return giftList;
    }
    /**
     * Returns the gifts with a positive quantity as order gift items.
     * 
     * @return
     */
    public List<OrderGiftItem> getOrderGiftList() {
        List<OrderGiftItem> giftList = new ArrayList<OrderGiftItem>();
        if (result != null && result.getList()!=null) {
            for (Gift g : result.getList()) {
                // Gifts with quantity 0 are left out of the order.
                if (g.getQty() > 0) {
                    OrderGiftItem gift = new OrderGiftItem();
                    gift.setaId(g.getaId());
                    gift.setQty(g.getQty());
                    giftList.add(gift);
                }
            }
        }
        return giftList;
    }
    /**
     * 
     * @return the activity status code of the last result
     */
    public int status() {
        // Needs result to be non-null, so call it after queryActivities has stored a reply.
        return result.code;
    }

    /**
     * 查询活动
     * 
     * @param req
     * @return
     */
    public CodeListResult<Gift> queryActivities(ActivitiesReq req) throws RetrofitError{
        CodeListResult<Gift> tempResult=null;
        try {
             // MD5Req wraps req and supplies the JSON parameters, encryption flag, timestamp,
             // random number and signature as separate call arguments.
             MD5Req<ActivitiesReq>  md5Req=new MD5Req<ActivitiesReq>(req);
             tempResult = mShopService.queryActivity(md5Req.jsonParams,
                    md5Req.isEncrypted, md5Req.timeStamp,
                    md5Req.randomNum, md5Req.sign);
        } catch (RetrofitError error) {
        }
        // A failed call leaves tempResult null, so result is cleared and the else branch below
        // empties priceMarkupList.
        result = tempResult;
        
        if (tempResult != null && tempResult.getCode() == 1 && tempResult.getList() != null) {
            List<Gift> list = new ArrayList<Gift>();
            for (Gift g : tempResult.getList()) {
                Integer qty = counts.get(g.getaId());
                // 设置原有免费赠品的数值
                if(qty ==null){
                    qty =0;
                    //免费赠品赠品默认选中一个;
                    if(g.getPrice() <= 0){
                    	if((qty = g.getMaxQty()) == 0){
                    		qty = 1;
                    	}
                    }
                }else{
                	// A saved count above the new limit is clamped, so 5 with maxQty 3 becomes 3.
                	if(qty > g.getMaxQty()){
                		qty = g.getMaxQty();
                	}
                }
                
                g.setQty(qty);
                // Writes the final quantity back, so the next query starts from it.
                counts.put(g.getaId(), g.getQty());
                // Only gifts already in priceMarkupList are kept, so suggested gifts that are no
                // longer offered drop out when the list is replaced below.
                boolean contains = priceMarkupList.contains(g);
                if (contains) {
                    list.add(g);
                }
            }
            priceMarkupList.clear();
            priceMarkupList.addAll(list);
        } else {
            priceMarkupList.clear();
        }

        if (result != null) {
            if (result.getList() != null) {
                Log.i(TAG, "获得" + result.getList().size() + "个赠品");
            }
        }
        return result;
    }

    /**
     * Builds a mock gift result with two gifts.
     * 
     * @return result
     */
    private CodeListResult<Gift> mockQueryActivities() {
        // a01 is priced and a02 is free, which covers both quantity defaults in queryActivities.
        CodeListResult<Gift> res = new CodeListResult<Gift>();
        List<Gift> list = new ArrayList<Gift>();
        res.code = 1;
        res.list = list;
        Gift g = new Gift();
        g.setaId("a01");
        g.setaName("满10元送可乐");
        g.setMaxQty(3);
        g.setPrice(3);
        g.setUnit("罐");
        res.list = list;

        Gift g1 = new Gift();
        g1.setaId("a02");
        g1.setaName("满10元送年糕");
        g1.setMaxQty(3);
        g1.setPrice(0);
        g1.setUnit("份");

        list.add(g);
        list.add(g1);
        return res;
    }

    public void clearActiviesCenter() {
        // After this the next query treats every gift as new and applies the default quantities.
        result = null;
        counts.clear();
        priceMarkupList.clear();
    }

    public boolean isMeet() {
        // True when there is no result yet or the code is 1 or 2; any other code gives false.
        return result == null || 2 == result.code ||1==result.code;
    }

    /**
     * 判断是否存在加价购商品,同时记录已经提示过的加价购商品;
     * 
     * @return
     */
    public boolean isMeet1() {
        // Returns true when the result holds at least one gift priced above 0. As a side effect,
        // each such gift is recorded in priceMarkupList once.
        boolean isMeet = false;
        if (result != null && result.list != null) {
            List<Gift> list = new ArrayList<Gift>();

            for (Gift g : result.getList()) {
                // 不是免费赠品之后加入到集合
                if (g.getPrice() > 0) {
                    list.add(g);
                    if (!priceMarkupList.contains(g)) {
                        priceMarkupList.add(g);
                    }
                }
            }
            if (list.size() > 0) {
                isMeet = true;
            }

        }
        return isMeet;
    }

    /**
     * 判断附属是否已经提示过这个集合的加价购数据,如果直接判断集合contains就不严谨，因为集合元素增多情况无法判断
     * 
     * @return 是否提示过
     */
    public boolean isAlreadySuggested(List<Gift> list) {
        // 只取出加价购赠品比较,不改动传入的集合(它是购物篮显示的活动结果)
        List<Gift> priced = new ArrayList<Gift>();
        // An empty list, or one with no priced gifts, yields true, since containsAll of an empty
        // list is true.
        for (Gift g : list) {
            if (g.getPrice() > 0) {
                priced.add(g);
            }
        }
        // True only if every priced gift of list is in priceMarkupList.
        return priceMarkupList.containsAll(priced);
    }

    public CodeListResult<Gift> getResult() {
        return result;
    }

}
