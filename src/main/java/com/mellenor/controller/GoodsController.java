/*
 * Singleton holding a display list, dataSource, that mixes Goods rows with ChosenGoods rows.
 * goodsList tracks recorded Goods instances. ownerMember maps a goods id to its chosen variants.
 * The record and del methods maintain those two collections. dataMatching rebuilds dataSource so
 * each Goods is followed by its chosen variants. release strips those variant rows and resets
 * chosen counts.
 */
package com.mellenor.controller;

import android.util.Log;

import com.mellenor.bean.ChosenGoods;
import com.mellenor.bean.Goods;
import com.mellenor.bean.IChoose;
import com.mellenor.bean.OptionGroup;
import com.mellenor.bean.SubGoods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class GoodsController extends SuperController {

	/**
	 * getDataSource hands out this live list, so callers fill and read it directly.
	 */
	private List<Object> dataSource = new ArrayList<Object>();

	/**
	 * Keyed by ChosenGoods.getgId(); each list holds no duplicates under equals.
	 */
	private Map<String, List<ChosenGoods>> ownerMember = new HashMap<String, List<ChosenGoods>>();


	private List<Goods> goodsList = new ArrayList<Goods>();

	public void recordGoods(Goods goods) {
		// contains uses equals, so an equal Goods is not added twice.
		if (!goodsList.contains(goods)) {
			goodsList.add(goods);
		}
	}

	public void delGoods(Goods goods) {
		if (goodsList.contains(goods)) {
			goodsList.remove(goods);
		}
	}

	public void recordChosenGoods(ChosenGoods cg) {
		// The per-id list is created on first use and kept in the map even after it empties.
		List<ChosenGoods> list = ownerMember.get(cg.getgId());
		if (list == null) {
			list = new ArrayList<ChosenGoods>();
			ownerMember.put(cg.getgId(), list);
		}

		if (!list.contains(cg)) {
			list.add(cg);
		}
	}

	public void delChosenGoods(ChosenGoods cg) {
		List<ChosenGoods> list = ownerMember.get(cg.getgId());

		if (list != null && list.contains(cg)) {
			list.remove(cg);
		}

	}

	public void dataMatching() {

		// Strips every ChosenGoods row first, so rebuilding does not duplicate them.
		Iterator<Object> iterator = dataSource.iterator();
		while (iterator.hasNext()) {
			Object next = iterator.next();
			if (next instanceof ChosenGoods) {
				iterator.remove();
			}
		}

		List<Object> temp = new ArrayList<Object>();

		for (int i = 0; i < dataSource.size(); i++) {

			Object object = dataSource.get(i);
			temp.add(object);
			Log.i("goodsList", "" + goodsList.size());

			for (Goods goods : goodsList) {
				// Swaps the row for the recorded goodsList instance that equals it, so dataSource
				// ends up holding the tracked objects.
				if (object.equals(goods)) {
					int indexOf = temp.indexOf(goods);
					temp.set(indexOf, goods);
				}
			}

			// Every remaining row is cast to Goods, so dataSource must hold only Goods and
			// ChosenGoods. For example, [G1, C1a, G2] with {G1:[C1a, C1b]} becomes [G1, C1a, C1b,
			// G2].
			List<ChosenGoods> list = ownerMember.get(((Goods) object).getgId());

			if (list != null && list.size() > 0) {
				for (ChosenGoods og : list) {
					temp.add(og);
				}
			}
		}

		dataSource.clear();
		dataSource.addAll(temp);

	}

	@AfterInject
	@Override
	protected void onInit() {
	}

	public List<ChosenGoods> getOptionGoodsListByGId(String gId) {
		List<ChosenGoods> list = ownerMember.get(gId);

		if (list == null) {
			// Returns a new empty list for an unknown id without storing it in the map.
			list = new ArrayList<ChosenGoods>();
		}
		return list;
	}

	/**
	 * Linear scan returning the first Goods whose id matches, or null. gId must be non-null.
	 */
	public Goods getGoodsByGId(String gId) {
		Goods result = null;
		for (int i = 0; i < dataSource.size(); i++) {
			Object obj = dataSource.get(i);
			if (obj instanceof Goods) {
				Goods goods = (Goods) obj;
				if (gId.equals(goods.getgId())) {
					result = goods;
					break;
				}
			}
		}
		return result;
	}

	public List<Object> getDataSource() {
		return dataSource;
	}

	/**
	 * True if the goods has any option group, sub-goods or spec group; null lists count as empty.
	 */
	public boolean hasOption(Goods goods) {
		boolean result;
		List<OptionGroup> optGList = goods.getOptGList();
		List<SubGoods> subGList = goods.getSubGList();
		OptionGroup specGroup = goods.getSpecGroup();

		int optGCount = 0;
		int subGCount = 0;
		if (optGList != null) {
			optGCount = optGList.size();
		}
		if (subGList != null) {
			subGCount = subGList.size();
		}

		result = optGCount > 0 || subGCount > 0 || specGroup != null;

		return result;
	}

	public boolean hasOption(IChoose iChoose) {
		boolean result;

		// When the goods is not in dataSource, the check falls back to the chosen lists carried by
		// iChoose.
		Goods goods = getGoodsByGId(iChoose.getgId());

		if (goods != null) {
			result = hasOption(goods);
		} else {
			result = iChoose.getChosenOptList().size() > 0
					|| iChoose.getChosenSGList().size() > 0;
		}

		return result;
	}

	public void release() {

		// Chosen rows are removed from dataSource before the map that lists them is cleared.
		for (List<ChosenGoods> cgs : ownerMember.values()) {

			dataSource.removeAll(cgs);
		}
		ownerMember.clear();

		for (Goods goods : goodsList) {
			goods.setChosenNum(0);
		}
		goodsList.clear();

	}
}
