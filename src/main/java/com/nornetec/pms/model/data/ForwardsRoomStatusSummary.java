/*
 * Pairs a day with its total unsold count, both stored as strings.
 */
package com.nornetec.pms.model.data;

public class ForwardsRoomStatusSummary {
    public String day;
    public String unSoldSumCount;
}
