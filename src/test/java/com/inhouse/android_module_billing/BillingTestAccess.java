package com.inhouse.android_module_billing;

/**
 * Lets tests make the billing stand-in answer as if a purchase was made. Reset it to false in
 * the test's @After.
 */
public final class BillingTestAccess {

    private BillingTestAccess() {
    }

    public static void setPaid(boolean paid) {
        BillingDataSource.paid = paid;
    }
}
