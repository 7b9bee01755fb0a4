/*
 * Keeps one shared list of shop categories, fetched once on a background thread, and answers
 * lookups on it by position, name, code, code prefix, code length and colour slot. load sets the
 * volatile load flag before queuing the fetch, and the index and name lookups poll that flag every
 * 100 ms so they read the list only after the fetch ends. The fetch replaces the list reference
 * with its result, which may be null, so readers check for null. Child categories are found by
 * code prefix: a child code starts with its parent's code and is longer.
 */
package com.mironor.ideliver.util;

import android.content.Context;
import android.text.TextUtils;

import com.mironor.ideliver.bean.ShopScope;

import java.util.ArrayList;
import java.util.List;

public class ShopScopeUtils {
	/**
	 * 所有分类信息
	 */
	public static List<ShopScope> shopScopes = new ArrayList<ShopScope>();
	
	/**
	 * 是否正在加载，主要是等待线程的时候判断该变量
	 */
	private static volatile boolean load = false;
	/**
	 * 加载商家分类信息
	 * @param context
	 */
	public static void load(Context context){
		final WebService  webService = WebService.getInstance(context);
		// Set on the calling thread, so lookups that start before the pool runs the task already
		// wait.
		load = true;
		ThreadPoolManager.getInstance().executeTask(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Only an empty list triggers the request, so later calls after a successful
					// fetch do no network work.
					if(shopScopes.size()<=0){
						load=true;
						shopScopes = webService.SearchShopScope2(AddressUtil.getCityCode());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cleared even when the request throws, so waiting lookups stop polling and
					// then see the old or null list.
					load = false;
				}
			}
		});
	}
	
	/**
	 * 商家分类数量
	 * @return
	 */
	public static int getScopesCount(){
		return shopScopes == null ? 0 : shopScopes.size();
	}
	/**
	 * 获取指定下标的ShopScope对象
	 * @param postion
	 * @return
	 */
	public static ShopScope getItem(int postion){
		// Positions at or past the end give null instead of throwing.
		return shopScopes==null || shopScopes.size()< postion+1 ? null : shopScopes.get(postion);
	}
	/**
	 * 通过名称获取在全部分类中的下标值
	 * @param name
	 * @return
	 */
	public static int getIndexByName(String name){
		if(!TextUtils.isEmpty(name)){
			while(load){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if(shopScopes==null)
				return -1;
			for(int i = 0;i<shopScopes.size();i++){
				// Matches when the stored category name is a substring of the given name, and the
				// first such category in list order wins; e.g. the name "Fast food shop" matches a
				// category named "Fast food".
				if(name.contains(shopScopes.get(i).ScopeName))
					return i;
			}
		} 
		return -1;
	}
	
	/**
	 * 通过Code获得在所有分类中的位置
	 * @param code
	 * @return
	 */
	public static int getIndexByCode(String code){
		if(!TextUtils.isEmpty(code)){
			while(load){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if(shopScopes==null)
				return -1;
			for(int i = 0;i<shopScopes.size();i++){
				if(code.equalsIgnoreCase(shopScopes.get(i).ScopeCode))
					return i;
			}
		}
		return -1;
	}
	
	/**
	 * 通过商家类型对象实例获取在所有分类中的位置
	 * @param item
	 * @return
	 */
	public static int getIndex(ShopScope item){
		if(item!=null){
			while(load){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return  shopScopes == null ? -1 : shopScopes.indexOf(item);
		}
		return -1;
	}
	
	/**
	 * 通过商家类型的Code获取名称
	 * @param code
	 * @return
	 */
	public static String getNameByCode(String code){
		String rv =null;
		if(!TextUtils.isEmpty(code)){
			while(load){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if(shopScopes!=null){
				for(ShopScope it : shopScopes){
					if(code.equalsIgnoreCase(it.ScopeCode)){
						rv = it.ScopeName;
						break;
					}
				}
			}
		}
		return rv;
	}
	/**
	 * 通过父级Code获取该父级分类一下的子级
	 * @param shopScope
	 * @return
	 */
	public static List<ShopScope> getSubShopScope(String shopScope){
		List<ShopScope> tmp = null;
		if(TextUtils.isEmpty(shopScope)){
			// An empty parent returns the shared list itself rather than a new list.
			tmp = shopScopes;
		}else{
			if(shopScopes==null){
				return tmp;
			}
			tmp = new ArrayList<ShopScope>();
			for (ShopScope it : shopScopes) {
				// Keeps every descendant, not only direct children: with parent "100", codes
				// "10001" and "1000101" pass while "100" and "200" do not.
				if(it.ScopeCode.startsWith(shopScope) && it.ScopeCode.length()>shopScope.length()){
					tmp.add(it);
				}
			}
		}
		return tmp;
	}
	
	/**
	 * 通过code的长度获得此长度对应的全部分类
	 * @param len
	 * @return
	 */
	public static List<ShopScope> getShopScopeByLen(int len){
		List<ShopScope> tmp = null;
		if(len>0 && shopScopes!=null){
			tmp = new ArrayList<ShopScope>();
			for(ShopScope it : shopScopes){
				if(it.ScopeCode.length()==len)
					tmp.add(it);
			}
		}
		return tmp;
	}
	/**
	 * <功能描述>获取长度为5的分类码相对应的颜色下标
	 * @param code
	 * @return
	 */
	public static int getColorIndex(String code){
		// Counts length-5 codes in list order and returns the count reached at the first one that
		// prefixes code; e.g. codes "10001","10002" and code "1000201" give 2. With no prefix
		// match the total of length-5 codes is returned.
		int rv = 0;
		if(shopScopes!=null){
			for(ShopScope it : shopScopes){
				if(it.ScopeCode.length()==5){
					rv ++;
					if(code.startsWith(it.ScopeCode)){
						return rv;
					}
				}
			}
		}
		return rv;
	}
	
	/**
	 * <功能描述>获取长度为5的分类颜色下标
	 * @param name
	 * @return
	 */
	public static int getColorIndexByName(String name){
		int rv = 0;
		int index = ShopScopeUtils.getIndexByName(name);
		if(index!=-1){
			// The name is first mapped to a category, then its code gives the colour slot; an
			// unknown name gives 0.
			rv = getColorIndex(ShopScopeUtils.getItem(index).ScopeCode);
		}
		return rv;
	}
}
