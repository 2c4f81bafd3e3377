/*
 * Pairs a product's pay code with its list of weak items. WeakDatas finds products by comparing
 * this pay code with equals.
 */
package com.mm313.purchasesdk.weak;

import java.util.List;

public final class WeakProductInfo {
    /**
     * 商品编号
     */
    private String paycode;
    /**
     * 弱鉴权列表
     */
    private List weakItems;

    public final String getPaycode() {
        return paycode;
    }

    public final void setPaycode(String paycode) {
        this.paycode = paycode;
    }

    public final void setWeakItems(List weakItems) {
        this.weakItems = weakItems;
    }

    /**
     * 获取弱鉴权列表
     */
    public final List getWeakItems() {
        return weakItems;
    }

    /*
     * 获取实例的字符串表现形式 @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        // Ends with a newline, so each product in a printed list finishes its own line.
        return "WeakProductInfo [paycode=" + paycode + ", weakItems="
                + weakItems + "]\n";
    }
}
