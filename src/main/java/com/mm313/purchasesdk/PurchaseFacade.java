/*
 * Final subclass of BasePurchase that adds no members, so it offers only the inherited behaviour
 * and cannot be subclassed again.
 */
package com.mm313.purchasesdk;

import com.mm313.purchasesdk.core.BasePurchase;

public final class PurchaseFacade extends BasePurchase {
}
