/*
 * Checks WeakDatas lookup by paycode. An empty collection finds nothing, and when two added
 * WeakData both list a paycode, the one added first is returned.
 */
package com.mm313.purchasesdk.weak;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeakDatasTest {

    /**
     * Builds a WeakData whose product list holds one WeakProductInfo per given paycode, in the
     * order given.
     */
    private static WeakData dataWith(String... paycodes) {
        WeakData data = new WeakData();
        WeakProductInfo[] products = new WeakProductInfo[paycodes.length];
        for (int i = 0; i < paycodes.length; i++) {
            products[i] = new WeakProductInfo();
            products[i].setPaycode(paycodes[i]);
        }
        data.setProducts(Arrays.asList(products));
        return data;
    }

    @Test
    public void findsTheFirstChargingPointListingThePaycode() {
        WeakDatas datas = new WeakDatas();
        assertNull(datas.findWeakData("30000001"));
        WeakData first = dataWith("30000001", "30000002");
        WeakData second = dataWith("30000002");
        datas.addWeakData(first);
        datas.addWeakData(second);
        // "30000002" is listed in both, and the first one added wins over the later add.
        assertSame(first, datas.findWeakData("30000002"));
        assertNull(datas.findWeakData("30000009"));
        assertNull(datas.findWeakData(""));
    }
}
