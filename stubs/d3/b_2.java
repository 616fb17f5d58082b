/*
 * Stand-in for the User Messaging Platform's OnConsentFormDismissedListener (d3.b_2).
 */
package d3;

public interface b_2 {

    void a(e_2 formError);
}
