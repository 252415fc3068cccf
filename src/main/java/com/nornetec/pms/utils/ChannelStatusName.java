/*
 * Maps booking-channel source codes to mipmap logo resource IDs through a static table that is
 * filled once when the class loads. getImageLogo looks up a code and returns -1 when the code has
 * no entry.
 */
package com.nornetec.pms.utils;

import com.nornetec.pms.R;

import java.util.HashMap;
import java.util.Map;

public class ChannelStatusName {

    /**
     * Keys are exact and case-sensitive, so "CTRIP" finds a logo while "ctrip" does not.
     */
    private static Map<String, Integer> mImageLogoList = new HashMap<>();

    static {
        mImageLogoList.put("17U", R.mipmap.ic_channel_u);
        mImageLogoList.put("AGODA", R.mipmap.ic_channel_agoda);
        mImageLogoList.put("AIRBNB", R.mipmap.ic_channel_airbnb);
        mImageLogoList.put("BOOKING", R.mipmap.ic_channel_booking);
        mImageLogoList.put("CTRIP", R.mipmap.ic_channel_ctrip);
        mImageLogoList.put("DIANPINGQD", R.mipmap.ic_channel_dianpingqd);
        mImageLogoList.put("ELONG", R.mipmap.ic_channel_elong);
        mImageLogoList.put("LASHOU", R.mipmap.ic_channel_lashou);
        mImageLogoList.put("MAYI", R.mipmap.ic_channel_mayi);
        mImageLogoList.put("MEITUANQD", R.mipmap.ic_channel_meituanqd);
        mImageLogoList.put("NUOMI", R.mipmap.ic_channel_nuomi);
        mImageLogoList.put("QMANGO", R.mipmap.ic_channel_qmango);
        mImageLogoList.put("QUHUHUDIANPUZHIXIAO", R.mipmap.ic_channel_nornetec);
        mImageLogoList.put("QUNAR", R.mipmap.ic_channel_qunar);
        mImageLogoList.put("TAOBAO", R.mipmap.ic_channel_taobao);
        mImageLogoList.put("TUJIA", R.mipmap.ic_channel_tujia);
        mImageLogoList.put("XIAOZHU", R.mipmap.ic_channel_xiaozhu);
        mImageLogoList.put("YOUTX", R.mipmap.ic_channel_youtx);
    }

    public static int getImageLogo(String source){
        // -1 is the no-logo marker, and callers must check for it before using the value as a
        // resource ID; a null source also gives -1, because HashMap allows a null key and has no
        // entry for it.
        if(mImageLogoList.get(source) == null ){
            return -1;
        }else {
            return mImageLogoList.get(source);
        }
    }
}
