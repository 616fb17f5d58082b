package d3;

/**
 * Lets tests make the consent stand-in require consent (privacy options required, ads allowed
 * once the consent form was answered). Reset it to false in the test's @After.
 */
public final class ConsentTestAccess {

    private ConsentTestAccess() {
    }

    public static void setRequired(boolean required) {
        c_2.required = required;
        f_2.a(null).gathered = false;
    }
}
