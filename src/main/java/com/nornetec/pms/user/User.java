/*
 * Plain holder of one signed-in user's fields, filled from stored login data.
 */
package com.nornetec.pms.user;

public class User {

    public String token;
    public String userId;
    public String userName;
    public String account;
    public String icon;//头像
    public String state;//状态

    public String password;
}
