package com.nornetec.pms.model.data;

/**
 * proportion is a percent value held as a string; parse it before use.
 */
public class RevenueYesterdayItemData {
    /** 科目名称 如现金、银联等*/
    public String accountsName;
    /** 科目编码*/
    public String accountsCode;
    /** 该科目下金额合计*/
    public String money;
    /** 所占比例 返回(%)*/
    public String proportion;
}
