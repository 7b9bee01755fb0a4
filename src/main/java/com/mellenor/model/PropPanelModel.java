/*
 * Holds the in-progress choice of options and side goods for one ChosenGoods and keeps that goods'
 * price, ids and names in step with it. setSource must run first: it resets optionChosenMap and
 * seeds one list per option group from the options already checked. changeOpt, addSubGoods and
 * minusSubGoods then adjust the price and rebuild ids and names through resetIds and restName.
 * checkOption validates the selection, and fillData copies it onto another ChosenGoods. As a
 * singleton, this state is shared by every caller.
 */
package com.mellenor.model;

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

/**
 * 选购面板商品
 *
 */
@EBean(scope = EBean.Scope.Singleton)
public class PropPanelModel extends SuperModel{

    /**
     * Goods whose price, ids and names are rewritten on every change; setSource must set it before
     * any other call.
     */
    ChosenGoods optionGoods;
    OptionGroup specGroup = null;
    List<OptionGroup> optGList = null;
    List<SubGoods> subGList = null;

    /**
     * Maps each option group id to its chosen options; LinkedHashMap keeps insertion order, so the
     * spec group, put first, comes before the optGList groups in getChosenOptList and fillData.
     */
    private Map<String,List<Option>> optionChosenMap = new LinkedHashMap<String,List<Option>>();



    @Override
    @AfterInject
    protected void onInit() {

    }

    public void setSource(ChosenGoods optionGoods, OptionGroup specGroup, List<OptionGroup> optGList,
                          List<SubGoods> subGList){
        // Clearing first drops selections left from any previous goods, since this singleton is
        // reused.
        optionChosenMap.clear();
        this.optionGoods = optionGoods;
        this.specGroup = specGroup;
        this.optGList = optGList;
        List<Option> list;
        if(this.specGroup != null){
            list = new ArrayList<Option>();
            // Every group gets a list even when nothing is checked, so later lookups by group id
            // find an empty list instead of null.
            optionChosenMap.put(specGroup.getOptGId(), list);
            for (Option opt : specGroup.getOptList()) {
                if (opt.isChecked()) {
                    list.add(opt);
                }
            }
        }

        if(this.optGList == null){
            // Null inputs are replaced with empty lists so the later loops over optGList and
            // subGList need no null checks.
            this.optGList = new ArrayList<OptionGroup>();
        }else{
            for(OptionGroup group : this.optGList){
                list = new ArrayList<Option>();
                optionChosenMap.put(group.getOptGId(),list);
                for(Option opt : group.getOptList()){
                    if(opt.isChecked()){
                        list.add(opt);
                    }
                }
            }
        }

        this.subGList = subGList;
        if(this.subGList == null){
            this.subGList = new ArrayList<SubGoods>();
        }else{
            getChosenSubGoodsList();
        }
    }

    /**
     * Flattens all groups' chosen options into a new list; empty groups contribute nothing.
     */
    private List<Option> getChosenOptList(){
        List<Option> opts = new ArrayList<Option>();
        for(List<Option> list : optionChosenMap.values()){
            if(list.size() >0){
                opts.addAll(list);
            }
        }
        return opts;
    }

    /**
     * Builds a new list on each call from the subGList entries whose chosen count is above zero,
     * so the counts stored on the SubGoods objects decide what counts as chosen.
     */
    private List<SubGoods> getChosenSubGoodsList() {

        List<SubGoods> chosenSGList = new ArrayList<SubGoods>();
        for(SubGoods sg : subGList){
            if(sg.getChosenNum() > 0){
                chosenSGList.add(sg);
            }
        }
        return chosenSGList;
    }

    /**加减属性*/
    public Option changeOpt(Option opt){
            // Toggles opt within its parent group, which setSource must have registered, or the
            // map lookup returns null. An already chosen option is removed and its price
            // subtracted. Otherwise it is added while the group has room; at the selectNum limit,
            // the oldest choice at index 0 is evicted. Example: selectNum 1 with A (2.0) chosen,
            // then picking B (3.0): A is unchecked, and the price drops by 2.0, then rises by 3.0.
            // Returns the removed or evicted option, or null.
            OptionGroup parent = opt.getParent();
            List<Option> chosenList = optionChosenMap.get(parent.getOptGId());
        Option remove = null;
        boolean contains = chosenList.contains(opt);
        if(contains){
                chosenList.remove(opt);
                remove = opt;
                opt.setChecked(false);
            optionGoods.setPrice(optionGoods.getPrice() - opt.getPrice());
        }else{
            int size = chosenList.size();
            if (size < parent.getSelectNum()) {
                chosenList.add(opt);
            } else if (chosenList.size() > 0) {
                remove = chosenList.remove(0);
                remove.setChecked(false);
                chosenList.add(opt);
                optionGoods.setPrice(optionGoods.getPrice() - remove.getPrice());
            }
            optionGoods.setPrice(optionGoods.getPrice()+opt.getPrice());
            opt.setChecked(true);
        }
        resetIds();
        restName();

        return remove;
    }

    private void resetIds() {
        // Joins the chosen option ids, then each side goods id directly followed by its count,
        // with colons between. For example, options 11 and 12 plus G1 twice give 11:12:G12 once
        // the trailing colon is cut. With nothing chosen, ids becomes empty.
        StringBuilder sb = new StringBuilder();
        for(Option opt : getChosenOptList()){
            sb.append(opt.getOptId()+":");
        }
        for (SubGoods sg : getChosenSubGoodsList()) {
            sb.append(sg.getgId() + sg.getChosenNum() + ":");
        }
        String ids = sb.toString();
        if(!TextUtils.isEmpty(ids) && ids.length()>1){
            ids = ids.substring(0,ids.length()-1);
            optionGoods.setIds(ids);
        }else{
            optionGoods.setIds("");
        }
    }

    private void restName() {
        // Starts with an HTML price header, then joins option names and side goods names with +. A
        // name is written as nameXn when its count exceeds 1, and the no-extras label is used when
        // nothing is chosen. The final + is cut. The header alone makes the string longer than one
        // character, so names are always set.
        StringBuilder sb = new StringBuilder();
        float price = optionGoods.getPrice();
        sb.append("<font color='#ff3278'><small>￥</small>" + ParseUtils.formatPrice(price) + ":</font>");
        if(getChosenOptList().size() >0 || getChosenSubGoodsList().size() >0){
            for(Option opt : getChosenOptList()){
                sb.append(opt.getOptName()+"+");
            }
            for (SubGoods sg : getChosenSubGoodsList()) {
                int num = sg.getChosenNum();
                if(num <= 1){
                    sb.append(sg.getgName() + "+");
                }else {
                    sb.append(sg.getgName() + "X" + num + "+");
                }
            }
        }else{
            sb.append("不加料+");
        }
        String tempName = sb.toString();
        if(!TextUtils.isEmpty(tempName) && tempName.length()>1){
            tempName = tempName.substring(0,tempName.length()-1);
            optionGoods.setNames(tempName);
        }
    }

    /** 添加配菜*/
    public void addSubGoods(SubGoods sg) {
            // Raises sg's count by one and the price by one unit price; because the chosen list is
            // rebuilt from counts, that raised count is what puts sg into ids and names.
            int index = getChosenSubGoodsList().indexOf(sg);
            if(index != -1) {
                SubGoods copy = getChosenSubGoodsList().get(index);
                int chosenNum = sg.getChosenNum();
                sg.setChosenNum(chosenNum + 1);
                copy.setChosenNum(chosenNum + 1);
            }else{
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
            optionGoods.setPrice(optionGoods.getPrice()+sg.getPrice());
            resetIds();
            restName();
    }

    /** 减去配菜*/
    public void minusSubGoods(SubGoods sg) {
            // Lowers sg's count by one and the price by one unit price on each call; once the
            // count reaches zero or below, sg fails the count filter in getChosenSubGoodsList and
            // drops out of ids and names.
            int chosenNum = sg.getChosenNum()-1;
            sg.setChosenNum(chosenNum);
            if(chosenNum <=0){
                getChosenSubGoodsList().remove(sg);
            }
            optionGoods.setPrice(optionGoods.getPrice()-sg.getPrice());
            resetIds();
            restName();
    }
    /** 是否满足要求的属性选项*/
    public boolean isMeet(OptionGroup optG) {
            // A group meets its rule when its chosen count equals selectNum, or when it is not
            // required; for example, a required group with selectNum 2 and one chosen gives false.
            List<Option> chosenList = optionChosenMap.get(optG.getOptGId());
            boolean meet = true;
            if (chosenList.size() != optG.getSelectNum()) {
                if (optG.isRequired()) {
                    meet = false;
                }
            }
            return meet;
    }

    /** 检查选项数量是否满足要求*/
    public boolean checkOption() {
        // Every required group in optGList must pass isMeet, and if the parent goods requires side
        // goods, at least one must be chosen; all groups are still checked after one fails.
        boolean flag = true;
        if (optGList != null) {
            for (OptionGroup optG : optGList) {
                if (optG.isRequired()) {
                    if (!isMeet(optG)) {
                        flag = false;
                    }
                }
            }
        }
        if (optionGoods.getParent().isSubGoodsRequired()) {
            if (getChosenSubGoodsList().size() <= 0) {
                flag = false;
            }
        }
        return flag;
    }

    /** 获取选择规格后的单价*/
    public float getPrice() {
        return optionGoods.getPrice();
    }

    public void fillData(ChosenGoods newOptionGoods) {
        // Copies the current selections onto another goods: options in map order, and side goods
        // filtered by count.
        newOptionGoods.setChosenOptList(getChosenOptList());
        newOptionGoods.setChosenSGList(getChosenSubGoodsList());
    }
}
