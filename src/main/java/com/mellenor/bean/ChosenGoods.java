/*
 * One selected line of a Goods item in a cart. The constructor copies the parent's id and price
 * and sets ids to that same id. Name and unit are read and written straight through to the parent
 * Goods, so renaming a ChosenGoods renames the shared parent. Hashing and equality use the pair
 * gId and ids, so two lines of the same goods can differ by their extra ids alone. The count,
 * chosen sub-goods and chosen options belong to each instance.
 */
package com.mellenor.bean;

import com.mellenor.utils.ParseUtils;

import java.util.ArrayList;
import java.util.List;

public class ChosenGoods extends SuperBean implements IChoose {

    private String gId;
    private String names;
    /**
     * Starts equal to gId and takes part in equals and hashCode, so changing it changes this
     * object's identity.
     */
    private String ids;//额外id

    private float price;// 单价
    private int chosenNum = 0;
    private List<SubGoods> chosenSGList = new ArrayList<>();
    private List<Option> chosenOptList = new ArrayList<>();
    private Goods parent;

    /**
     * parent must be non-null because its id and price are read here; the price is a snapshot, so
     * later changes to the parent's price are not seen.
     */
    public ChosenGoods(Goods parent) {
        this.parent = parent;
        this.gId = parent.getgId();
        this.price = parent.getPrice();
        this.ids = parent.getgId();
    }

    @Override
    public String getgId() {
        return gId;
    }

    @Override
    public void setgId(String gId) {
        this.gId = gId;
    }

    public Goods getParent() {
        return parent;
    }

    public void setParent(Goods parent) {
        this.parent = parent;
    }

    @Override
    public String getNames() {
        return names;
    }

    @Override
    public void setNames(String names) {
        this.names = names;
    }

    @Override
    public String getIds() {
        return ids;
    }

    @Override
    public void setIds(String ids) {
        this.ids = ids;
    }

    @Override
    public float getPrice() {
        // The stored price goes through ParseUtils.formatPrice1 on every read, while setPrice
        // stores the raw value.
        float forPrice = ParseUtils.formatPrice1(price);
        return forPrice;
    }

    @Override
    public void setPrice(float price) {
        this.price = price;
    }

    @Override
    public int getChosenNum() {
        return chosenNum;
    }

    @Override
    public void setChosenNum(int chosenNum) {
        this.chosenNum = chosenNum;
    }

    @Override
    public List<SubGoods> getChosenSGList() {
        return chosenSGList;
    }

    public void setChosenSGList(List<SubGoods> chosenSGList) {
        this.chosenSGList = chosenSGList;
    }

    /**
     * Built from gId and ids only, to match equals; changing either while the object is in a
     * HashSet or is a HashMap key leaves it unreachable there.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result =
                prime * result + ((gId == null) ? 0 : gId.hashCode());
        result =
                prime * result + ((ids == null) ? 0 : ids.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ChosenGoods other = (ChosenGoods) obj;
        if (gId == null) {
            if (other.gId != null)
                return false;
        } else if (!gId.equals(other.gId))
            return false;
        if (ids == null) {
            if (other.ids != null)
                return false;
        } else if (!ids.equals(other.ids))
            return false;
        return true;
    }

    @Override
    public List<Option> getChosenOptList() {
        return chosenOptList;
    }

    public void setChosenOptList(List<Option> chosenOptList) {
        this.chosenOptList = chosenOptList;
    }

    /**
     * Writes through to the parent, so every ChosenGoods sharing that Goods sees the new name.
     */
    @Override
    public void setgName(String name) {
        parent.setgName(name);
    }

    @Override
    public String getgName() {
        return parent.getgName();
    }

    @Override
    public String getUnit() {
        return parent.getUnit();
    }

    @Override
    public void setUnit(String unit) {
        parent.setUnit(unit);
    }
}
