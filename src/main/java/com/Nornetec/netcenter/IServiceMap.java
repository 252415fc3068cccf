/*
 * Describes one endpoint: its relative URL and the class its reply data parses into.
 */
package com.Nornetec.netcenter;

public interface IServiceMap {
    public String getShortUrl();

    public Class<? extends RequestResult> getClazz();
}
