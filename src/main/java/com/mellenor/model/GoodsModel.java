/*
 * Tracks a shopping selection. goodsList holds the chosen goods, ownerMember holds the gift,
 * markup and option items chosen for each goods id, and dataSource is the flat display list mixing
 * Goods and ChosenGoods. dataMatching rebuilds dataSource so that each goods entry becomes the
 * selected instance and is followed by its chosen items. release undoes the selection and resets
 * chosen counts. Callers fill dataSource through the live list returned by getDataSource.
 */
package com.mellenor.model;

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

/**
 * 保存选购的商品,
 * 将选购的商品关联到dataSource相应商品的内部集合;
 */

@EBean(scope = EBean.Scope.Singleton)
public class GoodsModel extends SuperModel {

    /**
     * After dataMatching, each ChosenGoods sits right after the Goods it belongs to.
     */
    private List<Object> dataSource = new ArrayList<Object>();
    /**
     * Chosen items keyed by the owning goods' gId.
     */
    private Map<String, List<ChosenGoods>> ownerMember = new HashMap<String, List<ChosenGoods>>();
    private List<Goods> goodsList = new ArrayList<Goods>();// 记录选购的商品信息

    public void recordGoods(Goods goods) {
        // Duplicates are judged by equals, so an equal goods is recorded only once.
        if (!goodsList.contains(goods)) {
            goodsList.add(goods);
        }
    }

    public void delGoods(Goods goods) {
        if (goodsList.contains(goods)) {
            goodsList.remove(goods);
        }
    }

    /**
     * 记录礼品，赠品，可选組的商品数据
     * 
     * @param cg
     */
    public void recordChosenGoods(ChosenGoods cg) {
        // The list for a gId is created on first use and stored in the map.
        List<ChosenGoods> list = ownerMember.get(cg.getgId());
        if (list == null) {
            list = new ArrayList<ChosenGoods>();
            ownerMember.put(cg.getgId(), list);
        }
        // An item that is already recorded is not added again.
        if (!list.contains(cg)) {
            list.add(cg);
        }

    }

    /**
     * 記錄選購的商品時，也可删除选購的商品
     * 
     * @param cg
     */
    public void delChosenGoods(ChosenGoods cg) {
        // Does nothing when ownerMember holds no list for the gId, for example before any
        // recordChosenGoods for it.
        List<ChosenGoods> list = ownerMember.get(cg.getgId());
        if (list != null && list.contains(cg)) {
            list.remove(cg);
        }
    }

    /**
     * 将赠品礼品可选组提前加入选购的商品的集合里面
     */
    public void dataMatching() {
        // 移除原有的赠品礼品可选组;
        for (Iterator<Object> iterator = dataSource.iterator(); iterator
                .hasNext();) {
            // Strips the ChosenGoods left by the previous run, so repeated calls don't duplicate
            // them.
            Object object = iterator.next();
            if (object instanceof ChosenGoods) {
                iterator.remove();
            }
        }
        List<Object> temp = new ArrayList<Object>();

        // 用选购的商品替换原始商品;
        for (int i = 0; i < dataSource.size(); i++) {
            // Everything left at this point is cast to Goods below, so dataSource must hold only
            // Goods once chosen items are removed.
            Object object = dataSource.get(i);
            temp.add(object);

            Log.i("goodsList", goodsList.size() + "");
            for (Goods goods : goodsList) {
                if (object.equals(goods)) {
                    // An equal entry in temp is replaced by the instance held in goodsList.
                    int indexOf = temp.indexOf(goods);
                    temp.set(indexOf, goods);
                }

            }

            /**
             * 点选的赠品，加价购，可选组商品加入集合形成数据资源
             */
            List<ChosenGoods> list = ownerMember.get(((Goods) object).getgId());
            // For example, [G1, G2] with items c1 and c2 chosen for G1 becomes [G1, c1, c2, G2].
            if (list != null && list.size() > 0) {
                for (ChosenGoods og : list) {
                    temp.add(og);
                }
            }
        }
        // Replaces the contents in place, so lists returned earlier by getDataSource see the new
        // order.
        dataSource.clear();
        dataSource.addAll(temp);

    }

    @Override
    @AfterInject
    protected void onInit() {

    }

    // 获取已点选的商品选购组
    public List<ChosenGoods> getOptionGoodsListByGId(String gId) {
        // Never returns null, but a new empty list is not stored, so adding to it records nothing.
        List<ChosenGoods> list = ownerMember.get(gId);
        if(null==list){
            list = new ArrayList<ChosenGoods>();   
        }
        return list;
    }

    /**
     * 根据id查询已点选的商品的详细信息
     * 
     * @param gId
     * @return 点选的商品
     */
    public Goods getGoodsByGId(String gId) {

        // Linear scan that returns the first Goods with the given gId; gId itself must not be
        // null.
        for (int i = 0; i < dataSource.size(); i++) {
            Object obj = dataSource.get(i);

            if (obj instanceof Goods) {
                Goods goods = ((Goods) obj);
                if (gId.equals(goods.getgId())) {
                    return goods;
                }
            }
        }
        return null;
    }

    // 获取商品 赠品，礼品，可选组对象列表
    public List<Object> getDataSource() {
        return dataSource;
    }

    // 判断商品是否有可选项
    public boolean hasOption(Goods goods) {
        List<OptionGroup> optGList = goods.getOptGList();
        List<SubGoods> subGList = goods.getSubGList();
        OptionGroup specGroup = goods.getSpecGroup();// 规格操作
        // Null lists count as zero, so an option exists if either list has entries or a spec group
        // is set.
        int a = optGList == null ? 0 : optGList.size();
        int b = subGList == null ? 0 : subGList.size();
        return a > 0 || b > 0 || specGroup != null;
    }

    // 根据对应的商品查看是否有可选项,或者已经点选商品含有可选项
    public boolean hasOption(IChoose iChoose) {
        Goods goods = getGoodsByGId(iChoose.getgId());
        if (goods != null) {
            return hasOption(goods);
        }
        // Used when the goods is not in dataSource; both chosen lists must be non-null here.
        return iChoose.getChosenOptList().size() > 0
                || iChoose.getChosenSGList().size() > 0;
    }

    public void release() {
        // Takes the chosen items out of the display list before the map that knows them is
        // cleared.
        for (List<ChosenGoods> cgs : ownerMember.values()) {
            dataSource.removeAll(cgs);
        }

        ownerMember.clear();

        for (Goods goods : goodsList) {
            // Resets chosenNum on each selected goods before forgetting it.
            goods.setChosenNum(0);
        }

        goodsList.clear();
    }
}
