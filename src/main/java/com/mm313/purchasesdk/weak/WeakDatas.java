/*
 * Collects WeakData entries together with a mark and a channel, and finds the entry whose products
 * include a given pay code.
 */
package com.mm313.purchasesdk.weak;

import java.util.ArrayList;
import java.util.List;

public final class WeakDatas {

    /**
     * 计费点
     */
    private List weakDatas;

    private String mark;
    private String channel;

    public final void setMark(String mark) {
        this.mark = mark;
    }

    
    /**
     * 添加计费点 
     */
    public final void addWeakData(WeakData weakData) {
        // The list is created on the first add. Until then weakDatas is null and findWeakData
        // returns null.
        if (weakDatas == null) {
            weakDatas = new ArrayList();
        }
        weakDatas.add(weakData);
    }

    public final void setChannel(String channel) {
        this.channel = channel;
    }


    /**
     * 根据paycode查找计费点
     */
    public final WeakData findWeakData(String paycode) {
        // A null or empty pay code returns null without searching.
        if (paycode == null || paycode.length() <= 0) {
            return null;
        }

        List products;
        WeakProductInfo weakProductInfo;

        // Entries are searched in insertion order and the first match wins. If two entries both
        // list pay code X, the one added first is returned. A null products list is skipped, but a
        // product with a null paycode throws NullPointerException because equals is called on it.
        for (int i = 0; weakDatas != null && i < weakDatas.size(); i++) {
            products = ((WeakData) weakDatas.get(i)).getProducts();
            for (int j = 0; products != null && j < products.size(); j++) {
                weakProductInfo = (WeakProductInfo) products.get(j);
                if (weakProductInfo.getPaycode().equals(paycode)) {
                    return (WeakData) weakDatas.get(i);
                }
            }
        }

        return null;
    }

    /*
     * 获取实例的字符串表现形式 @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        return "WeakDatas [weakDatas=" + weakDatas + ", mark=" + mark
                + ", channel=" + channel + "]";
    }
}
