/*
 * Stand-in for the User Messaging Platform ConsentRequestParameters (d3.d_2) and its builder.
 */
package d3;

public class d_2 {

    private d_2() {
    }

    public static class a_2 {

        /** Builds the parameters. */
        public d_2 a() {
            return new d_2();
        }
    }
}
