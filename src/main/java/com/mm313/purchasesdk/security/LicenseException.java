/*
 * Checked exception for license failures; the message constructor also sets a fixed error code.
 */
package com.mm313.purchasesdk.security;

public final class LicenseException extends Exception {
  private int errorCode;

  public LicenseException() {
    super();
  }

  public LicenseException(String s) {
    super(s);
    errorCode = -2147483641;
  }
}
