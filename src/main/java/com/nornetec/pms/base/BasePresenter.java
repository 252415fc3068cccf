/*
 * Declares the presenter contract, a single no-argument start method.
 */
package com.nornetec.pms.base;

public interface BasePresenter {
    void start();
}
