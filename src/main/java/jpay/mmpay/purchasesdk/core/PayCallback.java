package jpay.mmpay.purchasesdk.core;

/**
 * The host's receiver of purchase results, as SdkConfig keeps it.
 */
public interface PayCallback {
}
