/*
 * Holds one relative path constant for the advert list request, beginning with a slash.
 */
package com.nornetec.pms.utils;

public class URLConfig {

    /**
     * 广告
     */
    public static final String ADVERT = "/api/advert/fetchListByDate";

}
