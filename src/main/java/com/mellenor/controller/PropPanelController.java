/*
 * Holds the option-selection state for one goods item in a choice panel. setSource loads the item,
 * its spec group, option groups and side dishes, then seeds a chosen-option list for each group
 * from each option's checked flag. changeOpt, addSubGoods and minusSubGoods change that selection
 * and move the item's price by the option or side-dish price. They then rebuild the item's id
 * string and display name through resetIds and restName. checkOption validates required groups and
 * side dishes, and fillData copies the chosen lists into another ChosenGoods. As a singleton, the
 * state lasts until the next setSource, which must precede every other call.
 */
package com.mellenor.controller;

import android.text.TextUtils;

import com.mellenor.bean.ChosenGoods;
import com.mellenor.bean.Option;
import com.mellenor.bean.OptionGroup;
import com.mellenor.bean.SubGoods;
import com.mellenor.utils.ParseUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class PropPanelController extends SuperController {
	private static final String TAG = "PropPanelController";

	ChosenGoods optionGoods;

	OptionGroup specGroup = null;

	List<OptionGroup> optGList = null;

	List<SubGoods> subGList = null;

	/**
	 * Chosen options keyed by option group id. LinkedHashMap keeps insertion order, with the spec
	 * group first and then optGList order, so ids and names list options in that order. A repeated
	 * group id replaces the earlier list but keeps its first position.
	 */
	private Map<String, List<Option>> optionChosenMap = new LinkedHashMap<String, List<Option>>();

	@AfterInject
	@Override
	protected void onInit() {
	}

	public void setSource(ChosenGoods optionGoods, OptionGroup specGroup, List<OptionGroup> optGList,
			List<SubGoods> subGList) {
		// Cleared first so selections from the previously shown goods do not carry over.
		optionChosenMap.clear();
		this.optionGoods = optionGoods;
		this.specGroup = specGroup;
		this.optGList = optGList;
		List<Option> chosenOptList;
		if (this.specGroup != null) {
			chosenOptList = new ArrayList<Option>();
			optionChosenMap.put(specGroup.getOptGId(), chosenOptList);
			for (Option opt : specGroup.getOptList()) {
				if (opt.isChecked()) {
					chosenOptList.add(opt);
				}
			}
		}

		// A null option group list becomes an empty one so later loops never see null.
		if (this.optGList == null) {
			this.optGList = new ArrayList<OptionGroup>();
		} else {
			for (OptionGroup optG : this.optGList) {
				chosenOptList = new ArrayList<Option>();
				optionChosenMap.put(optG.getOptGId(), chosenOptList);
				for (Option opt : optG.getOptList()) {
					if (opt.isChecked()) {
						chosenOptList.add(opt);
					}
				}
			}

		}
		this.subGList = subGList;
		if (this.subGList == null) {
			this.subGList = new ArrayList<SubGoods>();
		} else {
			getChosenSubGoodsList();
		}

	}

	private List<Option> getChosenOptList() {
		List<Option> opts = new ArrayList<Option>();
		// Groups with nothing chosen add nothing. The result is a new list, so changing it does
		// not touch optionChosenMap.
		for (List<Option> list : optionChosenMap.values()) {
			if (list.size() > 0) {
				opts.addAll(list);
			}
		}
		return opts;
	}

	private List<SubGoods> getChosenSubGoodsList() {
		List<SubGoods> chosenSGList = new ArrayList<SubGoods>();
		for (SubGoods sg : subGList) {
			if (sg.getChosenNum() > 0) {
				chosenSGList.add(sg);
			}
		}
		return chosenSGList;
	}

	/**
	 * Toggles opt within its group and returns the option dropped from the selection, or null.
	 * Example with selectNum 1, chosen [A], picking B: size 1 is not under 1, so A is removed at
	 * index 0 and unchecked, the price drops by A and rises by B, and A is returned. Picking A
	 * again instead removes A and subtracts its price. The group must have been registered by
	 * setSource; otherwise the lookup yields null and contains throws.
	 */
	public Option changeOpt(Option opt) {
		Option remove = null;
		OptionGroup parent = opt.getParent();
		List<Option> chosenList = optionChosenMap.get(parent.getOptGId());
		boolean contains = chosenList.contains(opt);
		if (contains) {
			chosenList.remove(opt);
			remove = opt;
			opt.setChecked(false);
			optionGoods.setPrice(optionGoods.getPrice() - opt.getPrice());
		} else {
			int size = chosenList.size();
			// 数量未超过
			if (size < parent.getSelectNum()) {
				chosenList.add(opt);
			} else {
				// Evicts the oldest choice at index 0 so the group stays at its select limit.
				if (chosenList.size() > 0) {
					remove = chosenList.remove(0);
					remove.setChecked(false);
					chosenList.add(opt);
					optionGoods.setPrice(optionGoods.getPrice() - remove.getPrice());
				}
			}
			optionGoods.setPrice(optionGoods.getPrice() + opt.getPrice());
			opt.setChecked(true);
		}
		// Both run after the price change, so the rebuilt ids and name reflect the new selection
		// and the new price.
		resetIds();
		restName();
		return remove;
	}

	// 从选择的 商品规格名称,组合 商品ID
	private void resetIds() {
		// Example: options with ids A and B plus side dish S chosen twice build "A:B:S2:", trimmed
		// to "A:B:S2". A side dish's id and count are joined with no separator. With nothing
		// chosen, ids is set to empty.
		StringBuilder sb = new StringBuilder();
		for (Option opt : getChosenOptList()) {
			sb.append(opt.getOptId() + ":");
		}

		for (SubGoods sg : getChosenSubGoodsList()) {
			sb.append(sg.getgId() + sg.getChosenNum() + ":");
		}

		String ids = sb.toString();
		if (!TextUtils.isEmpty(ids) && ids.length() > 1) {
			ids = ids.substring(0, ids.length() - 1);
			optionGoods.setIds(ids);
		} else {
			optionGoods.setIds("");
		}
	}

	private void restName() {

		// 从选择的 商品规格名称,组合 商品名称
		StringBuilder sb = new StringBuilder();
		float price = optionGoods.getPrice();
		// The name always begins with this price prefix, so tempName is never empty and the length
		// check below always passes.
		sb.append("<font color='#ff3278'><small>￥</small>" + ParseUtils.formatPrice(price) + ":</font>");
		if (getChosenOptList().size() > 0 || getChosenSubGoodsList().size() > 0) {
			for (Option opt : getChosenOptList()) {
				sb.append(opt.getOptName() + "+");
			}
			for (SubGoods sg : getChosenSubGoodsList()) {
				int num = sg.getChosenNum();
				// A count of one shows just the name; higher counts append X and the count, for
				// example X3.
				if (num <= 1) {
					sb.append(sg.getgName() + "+");
				} else {
					sb.append(sg.getgName() + "X" + num + "+");
				}
			}
		} else {
			// With no option and no side dish chosen, a fixed placeholder label follows the price.
			sb.append("不加料" + "+");
		}
		String tempName = sb.toString();
		if (!TextUtils.isEmpty(tempName) && tempName.length() > 1) {
			// Drops the trailing separator added after the last entry.
			tempName = tempName.substring(0, tempName.length() - 1);
			optionGoods.setNames(tempName);
		}
	}

	public void addSubGoods(SubGoods sg) {
		int index = getChosenSubGoodsList().indexOf(sg);
		// 已选择的配菜中包含当前要增加配菜
		if (index != -1) {
			SubGoods copy = getChosenSubGoodsList().get(index);
			int chosenNum = sg.getChosenNum();
			sg.setChosenNum(chosenNum + 1);
			copy.setChosenNum(chosenNum + 1);
		} else {
			sg.setChosenNum(1);

			SubGoods copy = new SubGoods();
			copy.setChosenNum(1);
			copy.setgId(sg.getgId());
			copy.setgName(sg.getgName());
			copy.setPicUrl(sg.getPicUrl());
			copy.setPrice(sg.getPrice());
			copy.setState(sg.getState());
			copy.setUnit(sg.getUnit());

			getChosenSubGoodsList().add(copy);
		}
		optionGoods.setPrice(optionGoods.getPrice() + sg.getPrice());
		resetIds();
		restName();
	}

	public void minusSubGoods(SubGoods sg) {
		int num = sg.getChosenNum();
		num = num - 1;
		sg.setChosenNum(num);
		if (num <= 0) {
			getChosenSubGoodsList().remove(sg);
		}

		optionGoods.setPrice(optionGoods.getPrice() - sg.getPrice());

		resetIds();
		restName();
	}

	/**
	 * Only a required group whose chosen count differs from selectNum fails; optional groups
	 * always pass. Example: a required group with selectNum 2 and one option chosen gives false.
	 */
	public boolean isMeet(OptionGroup optG) {
		boolean meet;
		List<Option> chosenList = optionChosenMap.get(optG.getOptGId());
		if (chosenList.size() != optG.getSelectNum() && optG.isRequired()) {
			meet = false;
		} else {
			meet = true;
		}
		return meet;
	}

	/**
	 * Checks every required group in optGList without stopping at the first failure; the spec
	 * group is not in that list, so it is not checked here. Side dishes fail only when the parent
	 * goods require them and none has a positive count.
	 */
	public boolean checkOption() {
		boolean flag = true;
		// 检查必选规格是否选择
		if (optGList != null) {
			for (OptionGroup optG : optGList) {
				if (optG.isRequired()) {
					if (!isMeet(optG)) {
						flag = false;
					}
				}
			}
		}
		// 检查配菜是否填充正确
		if (optionGoods.getParent().isSubGoodsRequired() && getChosenSubGoodsList().size() <= 0) {
			flag = false;
		}
		return flag;
	}
	
	public float getPrice() {
		return optionGoods.getPrice();
	}

	/**
	 * Both lists are newly built, but the Option and SubGoods objects inside them are shared with
	 * this controller.
	 */
	public void fillData(ChosenGoods newOptionGoods) {
		newOptionGoods.setChosenOptList(getChosenOptList());
		newOptionGoods.setChosenSGList(getChosenSubGoodsList());
	}

}
