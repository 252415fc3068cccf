/*
 * Declares no fields or methods, so instances carry no data of their own.
 */
package com.nornetec.pms.model.data;

public class DistributionInfo {
}
