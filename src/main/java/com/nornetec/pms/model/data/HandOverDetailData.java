/*
 * Holds one accounting item in a shift handover, with its code and two money totals kept as
 * strings.
 */
package com.nornetec.pms.model.data;

public class HandOverDetailData {
    /** 科目名称 如现金、银联等*/
    public String accountsItemName;
    /** 科目编码*/
    public String accountsCode;
    /** 该科目下金额合计*/
    public String sumAccounts;
    /** 该科目第一级的金额合计*/
    public String sumMoney;
}
