/*
 * Result with user fields (name, icon, id, account, password and state), a token string and a list
 * of HotelPermissionData. Every scalar field is a string.
 */
package com.nornetec.pms.model.result;

import com.Nornetec.netcenter.RequestResult;
import com.nornetec.pms.model.data.HotelPermissionData;

import java.util.ArrayList;

public class LoginResult extends RequestResult {
    public String userName;
    public String icon;
    public String userId;
    public String account;
    public String password;
    public String state;
    public String token;
    public ArrayList<HotelPermissionData> hotels;
}
