package app.billing;

/**
 * Stand-in for the app store's billing service, which can't be had here. It answers unpaid: no
 * purchase is ever made through it.
 */
public final class Billing {
    public static boolean isPurchased() {
        return false;
    }
}
