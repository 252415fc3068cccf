/*
 * Base type for the reply data classes named by IServiceMap.getClazz.
 */
package com.Nornetec.netcenter;

public class RequestResult {
}
