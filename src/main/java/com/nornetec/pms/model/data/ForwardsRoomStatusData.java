/*
 * Holds room counts for one day (sold, unsold, under repair, checking out), kept as strings.
 */
package com.nornetec.pms.model.data;

public class ForwardsRoomStatusData {
    public String day;
    public String soldCount;
    public String unSoldCount;
    public String repairCount;
    public String checkoutCount;
}
