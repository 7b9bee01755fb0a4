/*
 * Empty bean that adds nothing to SuperBean's Serializable marker.
 */
package com.mellenor.bean;

public class FillFooterGoods extends SuperBean {

}
