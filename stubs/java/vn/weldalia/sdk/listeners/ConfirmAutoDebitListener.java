package vn.weldalia.sdk.listeners;

/**
 * Stand-in for the outside wallet SDK's listener of the same name, which can't be had here:
 * MerchantService only names it, and nothing calls a member of it.
 */
public interface ConfirmAutoDebitListener {
}
