/*
 * Maps each backend operation to its relative endpoint path and to the RequestResult class paired
 * with its response, both exposed through the IServiceMap methods getShortUrl and getClazz.
 * Nineteen of the 23 paths end in .do; the other four start with /api and have no suffix. Four
 * constants pair with the base RequestResult class itself rather than a subclass. Enum constants
 * are single shared instances, so the mutable url field is global: after setShortUrl, every later
 * user of that constant gets the new path.
 */
package com.nornetec.pms.utils;

import com.Nornetec.netcenter.IServiceMap;
import com.Nornetec.netcenter.RequestResult;
import com.nornetec.pms.model.result.CommentListResult;
import com.nornetec.pms.model.result.CommentReportListResult;
import com.nornetec.pms.model.result.CustomerListDetailResult;
import com.nornetec.pms.model.result.CustomerListResult;
import com.nornetec.pms.model.result.ForwardsRoomStatusResult;
import com.nornetec.pms.model.result.HandOverDetailResult;
import com.nornetec.pms.model.result.HandOverResult;
import com.nornetec.pms.model.result.HotelRevenueDetail7DaysResult;
import com.nornetec.pms.model.result.HotelRevenueDetailYesterdayResult;
import com.nornetec.pms.model.result.HotelRevenueResult;
import com.nornetec.pms.model.result.LogListResult;
import com.nornetec.pms.model.result.LogResult;
import com.nornetec.pms.model.result.LoginResult;
import com.nornetec.pms.model.result.LogoutResult;
import com.nornetec.pms.model.result.PermissionResult;
import com.nornetec.pms.model.result.ResetPasswordResult;
import com.nornetec.pms.model.result.RoomStatusResult;
import com.nornetec.pms.model.result.VerificationCodeResult;
import com.nornetec.pms.model.result.VersionResult;

public enum ServiceMap implements IServiceMap {
    // 客户列表
    CUSTOMER_LIST("/app/guest/queryList.do", CustomerListResult.class),

    // 客户详情
    CUSTOMER_LIST_DETAIL("/app/guest/queryDetail.do", CustomerListDetailResult.class),

    // 营收列表
    HOTEL_REVENUE("/app/hotelRevenue/list.do", HotelRevenueResult.class),

    // 7日营收
    HOTEL_DETAIL_REVENUE_7DAYS("/app/hotelRevenue/item.do", HotelRevenueDetail7DaysResult.class),

    // 昨日营收明细
    HOTEL_DETAIL_REVENUE_YESTERDAY("/app/hotelRevenue/receivablesDetail.do", HotelRevenueDetailYesterdayResult.class),

    // 登录
    LOGIN("/app/account/login.do", LoginResult.class),

    // 登出
    LOGOUT("/app/account/logout.do", LogoutResult.class),

    // 房间状态
    ROOM_STATUS("/app/room/query.do", RoomStatusResult.class),

    // 交接班列表
    HAND_OVER_LIST("/app/shiftsExchange/list.do", HandOverResult.class),

    // 交接班详情
    HAND_OVER_DETAIL("/app/shiftsExchange/item.do", HandOverDetailResult.class),

    // 日志
    LOG_LIST("/app/log/query.do", LogListResult.class),

    // 重置密码
    RESET_PASSWORD("/app/account/resetPassword.do", ResetPasswordResult.class),

    // 重置密码验证码
    VERIFICATION_CODE("/app/account/sendToken.do", VerificationCodeResult.class),

    // 日志详情
    LOG_DEATIL("/app/log/queryDetail.do",LogResult.class),

    // 判断更新
    UPDATE_VERSION("/app/version/getVersion.do",VersionResult.class),

    // 点评列表
    COMMENT_LIST("/app/comment/list.do", CommentListResult.class),

    // 点评回复列表
    COMMENT_REPLY_LIST("/api/comment/reply", CommentReportListResult.class),

    // 点评回复
    REPLY_COMMENT("/api/app/comment/reply/create", RequestResult.class),

    // 举报点评
    REPORT_COMMENT("/api/app/comment/report", RequestResult.class),

    // 分销列表
    DISTRIBUTION_LIST("/api/app/comment/report", RequestResult.class),

    // 房态预报
    FORWARDS_ROOM_STATUS("/app/room/calendar.do", ForwardsRoomStatusResult.class),

    // 更新房间状态
    UPDATE_DIRTY("/app/room/updateDirty.do", RequestResult.class),

    // 权限查询
    QUERY_PERMISSION("/app/privilege/checkPrivilege.do", PermissionResult.class);

    /**
     * Not final, because setShortUrl can replace it at run time.
     */
    private String url;
    /**
     * Fixed after construction, since no setter changes it.
     */
    private Class<? extends RequestResult> resultClass;

    /**
     * Runs once per constant when the enum class is initialised, storing the declared path and
     * class.
     */
    private ServiceMap(String url, Class<? extends RequestResult> result) {
        this.url = url;
        this.resultClass = result;
    }

    @Override
    public String getShortUrl() {
        return url;
    }

    /**
     * Overwrites the path on the shared constant, so every caller that reads getShortUrl
     * afterwards sees the new value.
     */
    public void setShortUrl(String url) {
        this.url = url;
    }

    @Override
    public Class<? extends RequestResult> getClazz() {
        return resultClass;
    }


}
