/*
 * Two int codes distinguishing a page source from an item source.
 */
package com.cydetec.sdk.analytics.callback;

public @interface SourceType {
    //用于标识到来页面的类型
    int SOURCE_PAGE = 1;
    int SOURCE_ITEM = 2;
}
