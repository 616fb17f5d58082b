/*
 * Stand-in for the User Messaging Platform FormError (d3.e_2): error code and message.
 */
package d3;

public class e_2 {

    private final int code;
    private final String message;

    public e_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
