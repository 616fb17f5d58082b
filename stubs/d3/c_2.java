/*
 * Stand-in for the User Messaging Platform ConsentInformation (obfuscated name d3.c_2). Consent
 * is not required: ads may be requested and no privacy options are needed. Only tests switch
 * "required" on (package-private); ads may then be requested once the consent form was answered.
 */
package d3;

import android.app.Activity;

public class c_2 {

    /** Privacy options entry point status. */
    public enum c_3 {
        UNKNOWN, NOT_REQUIRED, REQUIRED
    }

    /** OnConsentInfoUpdateSuccessListener. */
    public interface a_3 {
        void a();
    }

    /** OnConsentInfoUpdateFailureListener. */
    public interface b_3 {
        void a(e_2 formError);
    }

    /** Consent required; set by test code only. */
    static boolean required = false;

    /** The consent form was answered (only counts while required). */
    boolean gathered = false;

    c_2() {
    }

    /** Consent status: 1 not required, 2 required, 3 obtained. */
    public int a() {
        if (!required) return 1;
        return gathered ? 3 : 2;
    }

    /** Whether ads may be requested. */
    public boolean c() {
        return !required || gathered;
    }

    /** Privacy options requirement status. */
    public c_3 b() {
        return required ? c_3.REQUIRED : c_3.NOT_REQUIRED;
    }

    /** Requests a consent information update; succeeds at once. */
    public void d(Activity activity, d_2 params, a_3 onSuccess, b_3 onFailure) {
        onSuccess.a();
    }
}
