/*
 * Holds one in-memory cart and keeps its item count, base cost and payable total current by
 * calling calculate after every change to goods or coupons. Shop fees come from setShopDetail,
 * gifts from the activities controller and discounts from the coupon list, so fees must be set
 * before calculate can include them. Each add or remove of goods is mirrored into the goods
 * controller. The order-request lists and display names are built from the same cart list.
 */
package com.mellenor.controller;

import android.text.TextUtils;
import android.util.Log;

import com.mellenor.bean.Gift;
import com.mellenor.bean.OrderCouponItem;
import com.mellenor.bean.OrderGoodsItem;
import com.mellenor.bean.OrderOptionItem;
import com.mellenor.bean.OrderSubGoodsItem;
import com.mellenor.bean.ShopDetail;
import com.mellenor.bean.ChosenGoods;
import com.mellenor.bean.Coupon;
import com.mellenor.bean.Goods;
import com.mellenor.bean.IChoose;
import com.mellenor.bean.Option;
import com.mellenor.bean.ShoppingCar;
import com.mellenor.bean.SubGoods;
import com.mellenor.utils.ParseUtils;
import com.mellenor.utils.eventbus.EventShoppingCarChange;
import com.mironor.ideliver.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class ShoppingCarController extends SuperController{
	
	private static final String TAG = "ShoppingCarController";
	//购物车
	private ShoppingCar shoppingCar = new ShoppingCar();
	/**
	 * Injected singletons: calculate reads gifts from the activities controller, and the goods
	 * methods report additions and removals to the goods controller.
	 */
	@Bean
	ActivitiesController mActivitiesController;
	
	@Bean
	GoodsController mGoodsController;
	
	@Override
	@AfterInject
	protected void onInit() {
	}
	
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
	 * Compares only the goods subtotal with the shop's minimum order price, leaving out box fee,
	 * delivery, gifts and coupons; with a minimum of 20, a base cost of 19.5 gives false. The base
	 * cost is only current after calculate has run.
	 */
	public boolean achieveSend()
	{
		if (shoppingCar.getToSendPrice() <= shoppingCar.getBaseCost())
			return true;
		return false;
        
	}

	public void setTotalCost(float tatalCost) {
		shoppingCar.setTotalCost(tatalCost);
	}
	
	public List<IChoose> getGoodsList(){
		return shoppingCar.getGoodsList();
	}
	
	public List<Coupon> getCouponList(){
		return shoppingCar.getCouponList();
	}
	
	/**
	 * Recalculates at once so the total reflects the new discounts.
	 */
	public void setCouponList(List<Coupon> couponList){
		shoppingCar.setCouponList(couponList);
		calculate();
	}
	
	public void clearCouponList(){
		shoppingCar.getCouponList().clear();
		calculate();
	}
	
	/**
	 * Rebuilds every figure from zero in a fixed order: goods, box fee, delivery, gifts, coupons,
	 * then a clamp at zero. Example: 2 items at 10 and 1 at 5 give total 3 and base 25; a per-unit
	 * box fee of 1 adds 3 (28); delivery 4 gives 32; a gift priced -5 gives 27; coupon "3" gives
	 * 24.
	 */
	public void calculate(){

		//基准费用
		shoppingCar.setBaseCost(0);
		shoppingCar.setTotal(0);
		shoppingCar.setTotalCost(0);
		//商品总价
		for (IChoose item : shoppingCar.getGoodsList()) {
			int num = item.getChosenNum();
			//商品总数
			shoppingCar.setTotal(shoppingCar.getTotal() + num);
			float price = item.getPrice();
			int num2 = item.getChosenNum();
			//商品总价格
			shoppingCar.setBaseCost(shoppingCar.getBaseCost() +  num2 * price);	
			//商品总价格
			shoppingCar.setTotalCost(shoppingCar.getBaseCost());	
		}

		
		List<IChoose> goodsList = getChosenGoodsList();
		// Box fee and delivery fee are added only when the cart has goods, so an empty cart pays
		// neither.
		if (goodsList.size() > 0){
			//有餐盒费账算上
			if (shoppingCar.getMealsBoxFeeType() == 2) {//按份算	
				for (int i=0; i<goodsList.size(); i++) {
					shoppingCar.setTotalCost(shoppingCar.getTotalCost() + 
							goodsList.get(i).getChosenNum() * shoppingCar.getMealsBoxFee());	
				}	
			} else if (shoppingCar.getMealsBoxFeeType() == 1){//按单算
				shoppingCar.setTotalCost(shoppingCar.getTotalCost() + 
						shoppingCar.getMealsBoxFee());	
			}
			//加上配送费
			shoppingCar.setTotalCost(shoppingCar.getTotalCost() + shoppingCar.getdFee());	
			
		}

		List<Gift> giftList = mActivitiesController.getGiftList();
		//算上有参加的活动
  		if (giftList.size() > 0) {
			for (Gift gift : giftList) {  			
				// Priced gifts add price times quantity, and only when the quantity is positive;
				// negative prices act as discounts added once, whatever the quantity; zero-priced
				// gifts change nothing.
				if (gift.getPrice() > 0){
  					if (gift.getQty() > 0)
  						shoppingCar.setTotalCost( shoppingCar.getTotalCost() + gift.getPrice() * gift.getQty()); 
  				}else if (gift.getPrice() < 0){
  					shoppingCar.setTotalCost(shoppingCar.getTotalCost() + gift.getPrice()); 
  				}
 
 			}
		}
 
		List<Coupon> coupons = getCouponList();
		for (int i=0; i<coupons.size(); i++) {
			// Coupon values are strings parsed here; one that does not parse takes nothing off.
			shoppingCar.setTotalCost(shoppingCar.getTotalCost() - Utils.ParseFloat(coupons.get(i).getcValue()));
		}

		// Gifts or coupons larger than the subtotal would drive the total negative, so it is
		// floored at 0.
		if (shoppingCar.getTotalCost() <=  0)
			shoppingCar.setTotalCost(0);

		Log.i(TAG, "calculate 总金额" + shoppingCar.getTotalCost());
		
	}
	
	/**
	 * Repeats the box-fee step of calculate for display: type 2 charges per unit (3 units at 1.5
	 * give 4.5), type 1 charges once per order, and any other type or an empty cart gives 0.
	 */
	public float getMealsBoxFee() {
		float count = 0;
		//有餐盒费账算上
		List<IChoose> goodsList = getChosenGoodsList();
		if (goodsList.size() > 0){
			if (shoppingCar.getMealsBoxFeeType() == 2) {//按份算
				for (int i=0; i<goodsList.size(); i++) {
					count += goodsList.get(i).getChosenNum() * shoppingCar.getMealsBoxFee();	
				}	
			} else if (shoppingCar.getMealsBoxFeeType() == 1){//按单算
				count = shoppingCar.getMealsBoxFee();
			}	
		}		
		return count;
	}
		
	//put shoping car
	public void addGoods(IChoose newGoods){
		// indexOf relies on the item's equals, so an equal entry already in the cart gets the
		// increment and the argument is dropped; the stored instance is what is recalculated and
		// recorded.
		List<IChoose> goodsList = shoppingCar.getGoodsList();
		int index = goodsList.indexOf(newGoods);
		if (index == -1) {
			goodsList.add(newGoods);
		}else{
			newGoods = goodsList.get(index);
		}
		if (newGoods!=null) {

			newGoods.setChosenNum(newGoods.getChosenNum() + 1);
		}
		calculate();
		// Records the goods only after calculate, using the instance actually held in the cart.
		if (newGoods instanceof Goods) {
			mGoodsController.recordGoods((Goods)newGoods);
		}else if(newGoods instanceof ChosenGoods){
			mGoodsController.recordChosenGoods((ChosenGoods)newGoods);
		}

	}
	
	//减少购物车
	public void minusGoods(IChoose newGoods){
		// The count is decremented on the argument itself, so it shows in the cart only when the
		// argument is the stored instance. At 0 or below the entry is removed and deleted from the
		// goods controller.
		newGoods.setChosenNum(newGoods.getChosenNum() - 1);
		if (newGoods.getChosenNum() <= 0) {
			List<IChoose> goodsList = shoppingCar.getGoodsList();
			goodsList.remove(newGoods);
			if (newGoods instanceof Goods) {
				mGoodsController.delGoods((Goods)newGoods);
			}else if(newGoods instanceof ChosenGoods){
				mGoodsController.delChosenGoods((ChosenGoods)newGoods);
			}
		}
		calculate();
	}
	
	/**
	 * If another entry already has the new option combination, the edited entry's quantity is
	 * merged into it and the edited entry is removed; for example, editing 2 units into a
	 * combination already held once leaves one entry of 3. Otherwise the edited entry is rewritten
	 * in place.
	 */
	public void adjustOptionGoods(ChosenGoods choseGoods,ChosenGoods newOptionGoods)
	{
		IChoose cg = getChosenGoodsById(newOptionGoods.getIds());
		if(cg != null && cg != choseGoods){
			cg.setChosenNum(cg.getChosenNum() + choseGoods.getChosenNum());
			shoppingCar.getGoodsList().remove(choseGoods);
			mGoodsController.delChosenGoods(choseGoods);
		}else{
			choseGoods.setIds(newOptionGoods.getIds());
			choseGoods.setNames(newOptionGoods.getNames());
			choseGoods.setPrice(newOptionGoods.getPrice());
			choseGoods.setChosenOptList(newOptionGoods.getChosenOptList());
			choseGoods.setChosenSGList(newOptionGoods.getChosenSGList());
		 
		}
		calculate();
	}
	
	/**
	 * Returns the first entry whose ids string matches; TextUtils.equals also matches two nulls.
	 */
	public IChoose getChosenGoodsById(final String ids)
	{
		for(IChoose cg : shoppingCar.getGoodsList()){
			if(TextUtils.equals(ids, cg.getIds())){
				return cg;
			}
		}
		return null;
	}
	
	//清空购物车
	public void clearShopppingCar(){	
 		List<IChoose> chosenGoodsList = shoppingCar.getGoodsList();
		List<Coupon> couponList = shoppingCar.getCouponList();
		if (chosenGoodsList != null) {
			chosenGoodsList.clear();
		}

		// Box fee and its type are reset to 0 and -1, so calculate adds no box fee until
		// setShopDetail runs again; delivery fee and minimum order price are kept.
		shoppingCar.setMealsBoxFee(0);//餐盒费
		shoppingCar.setMealsBoxFeeType(-1);//餐盒费计费算法
 		shoppingCar.setBaseCost(0);
        setTotal(0);
		setTotalCost(0);
		couponList.clear();
		mActivitiesController.clearActiviesCenter();
		mGoodsController.release();
 		// Posted after all state is cleared so listeners see an empty cart.
 		EventBus.getDefault().post(new EventShoppingCarChange());
	}

	//获取已经点的菜单
	public List<IChoose> getChosenGoodsList(){
		return shoppingCar.getGoodsList();
	}	
	
	//获取下单的商品
	public List<OrderGoodsItem> getOrderGoodsItemList(){
		// The item price is written first, then replaced by the parent's price for option goods;
		// their options and sub-goods go out as separate lines, each with its own price.
		List<OrderGoodsItem> list = new ArrayList<OrderGoodsItem>();
		List<IChoose> chosenGoodsList = getChosenGoodsList();
		for (IChoose cg : chosenGoodsList) {
			OrderGoodsItem goods = new OrderGoodsItem();
			goods.setgId(cg.getgId());
			goods.setQty(cg.getChosenNum());
			goods.setPrice(cg.getPrice());
			list.add(goods);
			if (cg instanceof ChosenGoods){
				goods.setPrice(((ChosenGoods)cg).getParent().getPrice());
				goods.setSubGList(getOrderSubGoodsList(cg));
				goods.setOptList(getOrderOptionList(cg));
 			}
		}
		return list;
	}
	private List<OrderOptionItem> getOrderOptionList(IChoose cg)
	{
		List<Option> optList = cg.getChosenOptList();
		List<OrderOptionItem> orderOptionList = new ArrayList<OrderOptionItem>();
		for(Option opt :optList){
			OrderOptionItem item = new OrderOptionItem(opt.getOptId());
			item.setPrice(opt.getPrice());
			orderOptionList.add(item);
		}		 
		return orderOptionList;
	}
	private List<OrderSubGoodsItem> getOrderSubGoodsList(IChoose cg){
		List<SubGoods> subGoodsList = cg.getChosenSGList();
		List<OrderSubGoodsItem> mOrderSubGoodsList = new ArrayList<OrderSubGoodsItem>();
		mOrderSubGoodsList.clear();
		for (SubGoods sgl : subGoodsList) {
			OrderSubGoodsItem objItem = new OrderSubGoodsItem(sgl);
			objItem.setPrice(sgl.getPrice());
			mOrderSubGoodsList.add(objItem);
		}
		return mOrderSubGoodsList;
	}
	
	/**
	 * Only copies the fees and does not recalculate; call calculate afterwards for the totals to
	 * change.
	 */
	public void setShopDetail(ShopDetail detail){
		shoppingCar.setdFee(detail.getSendFee());
        shoppingCar.setToSendPrice(detail.getToSendPrice());
		shoppingCar.setMealsBoxFee(detail.getMealsBoxFee());
		shoppingCar.setMealsBoxFeeType(detail.getMealsBoxFeeType());
	}
	
	/**
	 * Only coupon ids go into the request.
	 */
	public List<OrderCouponItem> getReqCouponsList(){
		List<OrderCouponItem> list = new ArrayList<OrderCouponItem>();
		  for (Coupon coupon:shoppingCar.getCouponList()) {
			  OrderCouponItem item = new OrderCouponItem();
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
	
	/**
	 * Builds an HTML label: the price in a coloured font tag, then each option name and each
	 * sub-goods name, with "X" and the count when it is above 1, each followed by '+'. With no
	 * options and no sub-goods, a fixed no-extras text is used. The trailing '+' is cut off and
	 * the result replaces the item's name.
	 */
	public void  restName(IChoose item){ 
		StringBuilder  temp = new StringBuilder(); 
		float persionPerice = item.getPrice();
		temp.append("<font color='#ff3278'><small>￥</small>" + ParseUtils.formatPrice(persionPerice) + ":" + "</font>");
		if (item.getChosenOptList().size() > 0 || item.getChosenSGList().size() > 0 ){
			List<Option> optList = item.getChosenOptList();
			for (Option opt : optList) {
		 		temp.append(opt.getOptName() + "+");
			}
			List<SubGoods> subGList = item.getChosenSGList();
			for (SubGoods subItem : subGList) {
				int num = subItem.getChosenNum();
				if (num <= 1) {
					temp.append(subItem.getgName() + "+"); 
				}else{
					temp.append(subItem.getgName() + "X" + num + "+"); 
				}
			} 
		}else{
			temp.append("不加料" + "+");
		}
		
		String tempName = temp.toString();
		if (!TextUtils.isEmpty(tempName) && tempName.length() > 1) {
			tempName = tempName.substring(0,tempName.length() - 1);
			item.setNames(tempName );
		}
	}
}
