/*
 * Declares a view contract typed by its presenter, which is handed to the view through
 * setPresenter.
 */
package com.nornetec.pms.base;

public interface BaseView<T extends BasePresenter> {
    void setPresenter(T presenter);
}
