/*
 * Holds cart state and has no logic. Subtotal, delivery fee, box fee, minimum order, total and
 * item count are stored as callers set them and are not computed from the goods list, so nothing
 * here keeps them in step with that list. The list holds IChoose, so plain Goods and ChosenGoods
 * lines can sit side by side.
 */
package com.mellenor.bean;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCar extends SuperBean {

    /** 菜品总价(不加上其他费用)*/
    private float baseCost;
    /** 配送费*/
    private float dFee;
    /** 餐盒费*/
    private float mealsBoxFee;
    /** 起送费用*/
    private float toSendPrice;
    /** 订单总价*/
    private float totalCost;
    /** 订单中包括的食物个数种类*/
    private int total;
    /** 餐盒费收取类型*/
    private int mealsBoxFeeType = -1;
    /** 该购物车中当前所有商品*/
    private List<IChoose> chosenGoodsList = new ArrayList<IChoose>();
    /**
     * Starts empty; like the goods list, it is handed out directly, so callers change the stored
     * list itself.
     */
    private List<Coupon> couponList = new ArrayList<Coupon>();

    public float getToSendPrice() {
        return toSendPrice;
    }

    public void setToSendPrice(float toSendPrice) {
        this.toSendPrice = toSendPrice;
    }

    public float getMealsBoxFee() {
        return mealsBoxFee;
    }

    public void setMealsBoxFee(float mealsBoxFee) {
        this.mealsBoxFee = mealsBoxFee;
    }

    /** 餐盒费收取类型*/
    public int getMealsBoxFeeType() {
        // Returns -1 until a caller sets a type.
        return mealsBoxFeeType;
    }

    public void setMealsBoxFeeType(int mealsBoxFeeType) {
        this.mealsBoxFeeType = mealsBoxFeeType;
    }

    public float getBaseCost() {
        return baseCost;
    }

    public void setBaseCost(float baseCost) {
        this.baseCost = baseCost;
    }

    public float getdFee() {
        return dFee;
    }

    public void setdFee(float dFee) {
        this.dFee = dFee;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public float getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(float totalCost) {
        this.totalCost = totalCost;
    }

    /**
     * Returns the live chosenGoodsList, so adding to or removing from the result changes the cart.
     */
    public List<IChoose> getGoodsList() {
        return chosenGoodsList;
    }

    public void setGoodsList(List<IChoose> goodsList) {
        this.chosenGoodsList = goodsList;
    }

    public List<Coupon> getCouponList() {
        return couponList;
    }

    public void setCouponList(List<Coupon> couponList) {
        this.couponList = couponList;
    }
}
