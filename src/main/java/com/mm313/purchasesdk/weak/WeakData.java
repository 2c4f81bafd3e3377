/*
 * Holds one billing point's data: program id, app name, provider, a list of weak files, a list of
 * products and a mark. WeakDatas.findWeakData casts every product to WeakProductInfo, so the
 * products list must hold only that type. The setters keep the given list references rather than
 * copying them.
 */
package com.mm313.purchasesdk.weak;

import java.util.List;

public final class WeakData {

    /**
     * 计费点编号
     */
    private String programId;
    /**
     * 游戏名称
     */
    private String appName;
    
    /**
     * 提供商名字
     */
    private String provider;

    /**
     * 弱鉴权文件列表
     */
    private List weakFiles;

    /**
     * 商品
     */
    private List products;

    private String mark;

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getProgramId() {
        return programId;
    }

    public void setWeakFiles(List weakFiles) {
        this.weakFiles = weakFiles;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setProducts(List products) {
        this.products = products;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public List getProducts() {
        return products;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    /*
     * 获取实例的字符串表现形式 @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Adds line breaks before the weak files and the products, and prints "null" for any field
        // that was never set.
        return "WeakData [programId=" + programId + ", appName=" + appName
                + ", provider=" + provider + "\n, weakFiles=" + weakFiles
                + "\n, products=" + products + ", mark=" + mark + "]";
    }
}
