/*
 * Unchecked exception that carries a numeric result code in the public errorCode field; the
 * message-only constructor leaves that code at 0.
 */
package com.mm313.purchasesdk.core.model;

/**
 * A failed purchase step with its result code. Unchecked: the HTTP client throws it from calls
 * that declare nothing, and callers catch it by name.
 */
public class PurchaseException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public int errorCode;

	public PurchaseException(int errorCode) {
		super("error code " + errorCode);
		this.errorCode = errorCode;
	}

	public PurchaseException(String message) {
		super(message);
	}
}
