package com.mellenor.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields default to empty values rather than null. The setters accept null as given.
 */
public class ActivityType extends SuperBean {

    private List<String> codeList = new ArrayList<>();

    private String aTypeName = "";

    private String num = "";

    /**
     * @return the codeList
     */
    public List<String> getCodeList() {
        return codeList;
    }

    /**
     * @param codeList the codeList to set
     */
    public void setCodeList(List<String> codeList) {
        this.codeList = codeList;
    }

    /**
     * @return the aTypeName
     */
    public String getaTypeName() {
        return aTypeName;
    }

    /**
     * @param aTypeName the aTypeName to set
     */
    public void setaTypeName(String aTypeName) {
        this.aTypeName = aTypeName;
    }

    /**
     * @return the num
     */
    public String getNum() {
        return num;
    }

    /**
     * @param num the num to set
     */
    public void setNum(String num) {
        this.num = num;
    }
}
