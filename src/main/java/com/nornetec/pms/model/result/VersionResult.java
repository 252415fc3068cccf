/*
 * Result describing an update offer. Both version strings default to "0", and updateType defaults
 * to 0, which its note lists as no update needed. Title, content, URL and special tip texts are
 * null until set.
 */
package com.nornetec.pms.model.result;

import com.Nornetec.netcenter.RequestResult;

public class VersionResult extends RequestResult {
    public String appVersion = "0";//app版本号
    public int updateType = 0;//升级类型，0是无需升级，1是app升级，2是H5升级，3是强制app升级
    public String moduleVersion = "0";//H5当前版本号
    public String updateTitle;//升级最上面标题
    public String url;//下载地址
    public String updateContent;//升级的目录
    public String updateSpecialTip;//特别提示
    public String updateSpecialColor = "33b5e5";//特别提示颜色，普通提示为00a686
}
