/*
 * Keeps one process-wide shopping cart and recomputes its totals whenever goods, coupons or fees
 * change. Add, minus and option-change calls edit the goods list, then call calculate(), which
 * rebuilds item count, base cost and payable total from the list, the shop's box and delivery
 * fees, the activity gifts and the coupons. The cart state is shared with the goods model, which
 * is told about each added or removed entry. The cart is also turned into order request items for
 * goods, options, sub-goods and coupons. setShopDetail must run before calculate() for the fees to
 * count.
 */
package com.mellenor.model;

import android.text.TextUtils;
import android.util.Log;

import com.mellenor.bean.ChosenGoods;
import com.mellenor.bean.Coupon;
import com.mellenor.bean.Gift;
import com.mellenor.bean.Goods;
import com.mellenor.bean.IChoose;
import com.mellenor.bean.Option;
import com.mellenor.bean.OrderCouponItem;
import com.mellenor.bean.OrderGoodsItem;
import com.mellenor.bean.OrderOptionItem;
import com.mellenor.bean.OrderSubGoodsItem;
import com.mellenor.bean.ShopDetail;
import com.mellenor.bean.ShoppingCar;
import com.mellenor.bean.SubGoods;
import com.mellenor.utils.ParseUtils;
import com.mellenor.utils.eventbus.EventShoppingCarChange;
import com.mironor.ideliver.util.Utils;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class ShoppingCarModel extends SuperModel {

	/**
	 * All cart state lives here; every getter and setter below reads or writes this one object.
	 */
	private ShoppingCar shoppingCar= new ShoppingCar();
	@Bean  ActivitiesModel mActivitiesModel;
	@Bean GoodsModel mGoodsController;
	
	public float getdFee() {
		return shoppingCar.getdFee();
	}
	public int getTotal() {
		return shoppingCar.getTotal();
	}
	public void setTotal(int total) {
		shoppingCar.setTotal(total);
	}
	public float getTotalCost() {
		return shoppingCar.getTotalCost();
	}
	
    /**
     * True when base cost (goods plus box fee) reaches the minimum order price. Both sides are
     * rounded to 2 decimals half-up first, so float noise like 19.999998 against 20.0
     * still counts as reached.
     */
    public boolean   achieveSend(){
    	BigDecimal toSendPrice=new BigDecimal(shoppingCar.getToSendPrice());
		double roundedToSendPrice=toSendPrice.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
		BigDecimal baseCost=new BigDecimal(shoppingCar.getBaseCost());
		double roundedBaseCost=baseCost.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    	// Reached when the rounded base cost is at least the rounded minimum, for example 20.00
    	// against 20.00.
    	if(roundedToSendPrice<=roundedBaseCost){//商品总金额大于起送起送价是
    		return true;
    	}
    	return false;
    }
	public void setTotalCost(float totalCost) {
		shoppingCar.setTotalCost(totalCost);
	}
	public List<IChoose> getGoodsList() {
		return  shoppingCar.getGoodsList();
	}
	public List<Coupon> getCouponList() {
		return shoppingCar.getCouponList();
	}
	public void setCouponList(List<Coupon> couponList) {
		shoppingCar.setCouponList(couponList);
		calculate();
	}
	/**
	 * Clearing without calling setCouponList still recalculates, so the coupon discount is dropped
	 * from the total at once.
	 */
	public void clearCouponList() {
		shoppingCar.getCouponList().clear();
		calculate();
	}
	
	private static final String TAG = "ShoppingCarController";
	@Override
	@AfterInject
	protected void onInit() {
	}
	
	/**
	 * Rebuilds every total from scratch, so repeated calls give the same result. Example: two
	 * items at 10 and one at 5 give total 3 and base 25; per-portion box fee 1 adds 3 to make base
	 * 28; delivery 4 makes 32; a coupon worth 5 leaves 27.
	 */
	public void calculate(){
		shoppingCar. setBaseCost(0);
		shoppingCar. setTotal(0);
		shoppingCar. setTotalCost(0);
		for (IChoose c :shoppingCar.getGoodsList()){
			int chosenNum=c.getChosenNum();
			shoppingCar.setTotal(shoppingCar.getTotal()+chosenNum);
			float price=c.getPrice();
			int num=c.getChosenNum();
			shoppingCar.setBaseCost(shoppingCar.getBaseCost()+num*price);
			// Until the fees are added, the payable total just mirrors the base cost.
			shoppingCar.setTotalCost(shoppingCar.getBaseCost());
		}
		
		List<IChoose> list  = this.getChosenGoodsList() ;
		// Box and delivery fees apply only when the cart has at least one entry, so an empty cart
		// costs 0 before gifts and coupons.
		if(list.size() > 0) {//是否点了商品??加上有效还是删除商品--用这个来判断
			// Type 2 charges the box fee once per portion across all entries; type 1 charges it
			// once per order; any other type adds nothing.
			if(shoppingCar.getMealsBoxFeeType()==2){//按份;
				shoppingCar. setBaseCost(shoppingCar.getBaseCost()+shoppingCar.getTotal()*shoppingCar.getMealsBoxFee());
				shoppingCar.setTotalCost(shoppingCar.getBaseCost());
			}else if(shoppingCar.getMealsBoxFeeType()==1){//按单;
				shoppingCar. setBaseCost(shoppingCar.getBaseCost()+shoppingCar.getMealsBoxFee());
				shoppingCar.setTotalCost(shoppingCar.getTotalCost()+shoppingCar.getMealsBoxFee());
			}
			// Delivery fee goes into the payable total only, never into the base cost used by
			// achieveSend().
			shoppingCar.setTotalCost(shoppingCar.getTotalCost()+shoppingCar.getdFee());
		}
		
			List<Gift> giftList=mActivitiesModel.getGiftList();
			if (giftList.size()>0){
				for (Gift g:giftList){
					// A positive gift price is multiplied by its quantity; a negative one is added
					// once, ignoring quantity.
					if(g.getPrice()>0){
						if (g.getQty()>0){
							shoppingCar.setTotalCost(shoppingCar.getTotalCost()+g.getPrice()*g.getQty());
						}
					}else if(g.getPrice()<0){
						shoppingCar.setTotalCost(shoppingCar.getTotalCost()+g.getPrice());
					}
				}
			}
			List<Coupon> coupons = this.getCouponList();
			for (int i = 0; i < coupons.size(); i++) {
				shoppingCar.setTotalCost(shoppingCar.getTotalCost()-Utils.ParseFloat(coupons.get(i).getcValue()));
			}
			// Coupons and negative gifts can push the total below zero; it is clamped to 0.
			if(shoppingCar.getTotalCost() <= 0){
				shoppingCar.setTotalCost(0);
			}
		Log.i(TAG, "calculate 总金额" + shoppingCar.getTotalCost());
	}
	
	/**
	 * Works out the box fee alone, the same way calculate() adds it: per portion gives the sum of
	 * chosen counts times the fee, per order gives the fee once.
	 */
	public float getMealsBoxFee(){
		float mealsBoxFee=0.00f;
		List<IChoose> list  = this.getChosenGoodsList() ;
		if(list.size() > 0) {//是否点了商品??加上有效还是删除商品--用这个来判断
			if(shoppingCar.getMealsBoxFeeType()==2){//按份;
				for(int i =0; i< list.size(); i++){
					int num = list.get(i).getChosenNum();
					mealsBoxFee += num * shoppingCar.getMealsBoxFee();
				}
			}else if(shoppingCar.getMealsBoxFeeType()==1){//按单;
				mealsBoxFee = shoppingCar.getMealsBoxFee();
			}
		}
		return mealsBoxFee;
	}

	/**
	 * Entries are matched with equals(), so an equal object already in the cart has its count
	 * raised instead of being added again. The goods model is updated after the recalculation.
	 */
	public void addGoods(IChoose w) {
		List<IChoose> goodsList=shoppingCar.getGoodsList();
		int indexOf=goodsList.indexOf(w);
		if(indexOf==-1){
			goodsList.add(w);
		}else{
			// From here on the instance already in the list is the one incremented and recorded.
			w=goodsList.get(indexOf);
			
		}
		if (w!=null){
			w.setChosenNum(w.getChosenNum()+1);
		}
		calculate() ;
		if(w instanceof Goods){
			mGoodsController.recordGoods((Goods)w);
		}else if(w instanceof ChosenGoods){
			mGoodsController.recordChosenGoods((ChosenGoods)w);
		}
	}
	
	/**
	 * At zero or below the entry leaves the cart and the goods model; otherwise only its count
	 * drops.
	 */
	public void minusGoods(IChoose c) {
		c.setChosenNum(c.getChosenNum()-1);
		if(c.getChosenNum()<=0){
			List<IChoose> goodsList=shoppingCar.getGoodsList();
			goodsList.remove(c);
			if(c instanceof Goods){
				mGoodsController.delGoods((Goods)c);
			}else if(c instanceof ChosenGoods){
				mGoodsController.delChosenGoods((ChosenGoods)c);
			}
			
		}
		calculate();
	}
	
	/**
	 * If another entry already carries the new option ids, the counts are merged into it and the
	 * replaced entry is removed; otherwise the replaced entry is rewritten in place, keeping its
	 * count.
	 */
	public void adjustOptionGoods(ChosenGoods replaceGoods,ChosenGoods newOptionGoods) {
		IChoose  w=getChosenGoodsById(newOptionGoods.getIds());
		if(w!=null){
			w.setChosenNum(w.getChosenNum()+replaceGoods.getChosenNum() );
			shoppingCar.getGoodsList().remove(replaceGoods);
			mGoodsController.delChosenGoods(replaceGoods);
		}else{
			//替换选项
			replaceGoods.setIds(newOptionGoods.getIds());
			replaceGoods.setNames(newOptionGoods.getNames());
			replaceGoods.setPrice(newOptionGoods.getPrice());
			replaceGoods.setChosenOptList(newOptionGoods.getChosenOptList());
			replaceGoods.setChosenSGList(newOptionGoods.getChosenSGList());
		}
		calculate();
	}
	
	/**
	 * Returns the first entry whose ids match, compared null-safely, or null if none does.
	 */
	public IChoose getChosenGoodsById(String ids) {
		IChoose w=null;
		for(IChoose cg:shoppingCar. getGoodsList()){

			if(TextUtils.equals(ids, cg.getIds())){
				w=cg;
				break;
			}
		}
		return w;
	}

	/**
	 * Resets the totals directly instead of calling calculate(), also clears activities and the
	 * goods model, and then posts a change event for listeners.
	 */
	public void clearShopppingCar() {
		List<IChoose> goodsList = shoppingCar.getGoodsList();
		List<Coupon> couponList = shoppingCar.getCouponList();
		
		if (goodsList != null) {
			goodsList.clear();
		}
		shoppingCar.setBaseCost(0);
		setTotal(0);
		this.setTotalCost(0);
		couponList.clear();
		mActivitiesModel.clearActiviesCenter();
		mGoodsController.release();
		EventBus.getDefault().post(new EventShoppingCarChange( ));
	}
	
	public List<IChoose> getChosenGoodsList() {
		return shoppingCar.getGoodsList();
	}
	
	/**
	 * 转化为订单
	 */
	public List<OrderGoodsItem> getOrderGoodsItemList() {
		List<OrderGoodsItem> items=new ArrayList<>();
		List<IChoose> chosenGoodsList=this.getChosenGoodsList();
		for (IChoose cg:chosenGoodsList){
			OrderGoodsItem item=new OrderGoodsItem();
			item.setgId(cg.getgId());
			item.setQty(cg.getChosenNum());
			item.setPrice(cg.getPrice());
			items.add(item);
			if (cg instanceof ChosenGoods) {
				// For entries with options the line price is the parent goods price, with options
				// and sub-goods sent as their own priced lists.
				item.setPrice(((ChosenGoods)cg).getParent().getPrice());
				item.setSubGList(getOrderSubGoodsList(cg ));
				item.setOptList(getOrderOptionList(cg));
			}
		}
		return items;
	}
	
	private List<OrderOptionItem> getOrderOptionList(IChoose cg) {
		List<Option> chosenOptList=cg.getChosenOptList();
		 List<OrderOptionItem> orderOptionList=new ArrayList<OrderOptionItem>();
		 for(Option opt:chosenOptList){
			 OrderOptionItem item=new OrderOptionItem(opt.getOptId());
			 item.setPrice(opt.getPrice());
			 orderOptionList.add(item);
		 }
		return orderOptionList;
	}

	private List<OrderSubGoodsItem> getOrderSubGoodsList(IChoose cg){
		List<SubGoods> chosenSGList=cg.getChosenSGList();
		 List<OrderSubGoodsItem> orderSubGoodsList=new ArrayList<OrderSubGoodsItem>();
		      orderSubGoodsList.clear();
		 for(SubGoods sg:chosenSGList){
			 OrderSubGoodsItem item=new OrderSubGoodsItem(sg);
			 item.setPrice(sg.getPrice());
			 orderSubGoodsList.add(item);
		 }
		 return orderSubGoodsList;
	}
	

	public void setShopDetail(ShopDetail shopDetail) {
		shoppingCar.setdFee(shopDetail.getSendFee());
		shoppingCar.setToSendPrice(shopDetail.getToSendPrice());
		shoppingCar.setMealsBoxFee(shopDetail.getMealsBoxFee());
		shoppingCar.setMealsBoxFeeType(shopDetail.getMealsBoxFeeType());
	}
	public List<OrderCouponItem> getReqCouponsList() {
		List<OrderCouponItem> list=new ArrayList<>();
		for (Coupon coupon:shoppingCar.getCouponList()){
			OrderCouponItem item=new OrderCouponItem();
			item.setcId(coupon.getcId());
		    list.add(item);
		}
		return list;
	}

	public void setShoppingCarCounponList(List<Coupon> couponList) {
		  setCouponList(couponList);
	}

	public float getBaseCost() {
		return shoppingCar.getBaseCost();
	}
	
	//格式化出来 商品名称,选项名称，子选项名称
	public void restName(IChoose c) {
		StringBuilder sb=new StringBuilder();
		float price = c.getPrice();
		sb.append("<font color='#ff3278'><small>￥</small>"+ParseUtils.formatPrice(price)+":</font>");
		
		if (c.getChosenOptList().size()>0||c.getChosenSGList().size()>0) {
			for(Option opt:c.getChosenOptList()){
				sb.append(opt.getOptName()+"+");
			}
			for(SubGoods sg:c.getChosenSGList()){	                            					
				int num=sg.getChosenNum();
				if (num <=1) {
					sb.append(sg.getgName()+"+");
				} else {
					sb.append(sg.getgName()+"X"+num+"+");
				}
			}
		}else {
			sb.append("不加料+");
		}
		String tempName = sb.toString();
		
		if(!TextUtils.isEmpty(tempName)&&tempName.length()>1){
			tempName = tempName.substring(0, tempName.length()-1);
			c.setNames(tempName);
		}
	}
	
	
	
	
}
