package billing;

/** Stand-in for the store's billing, which can't be had here: it answers unpaid unless a test's own call set it paid. */
public class BillingManager {
    private static boolean paid;

    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    public boolean purchase(String productId) {
        return paid;
    }
}
