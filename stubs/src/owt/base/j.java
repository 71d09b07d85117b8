// Stand-in for the conference SDK (not served): an error reported by the SDK (≈ OwtError).
package owt.base;

/**
 * An error of the conference SDK.
 */
public class j {
    /** ≈ errorCode. */
    public final int a;
    /** ≈ errorMessage. */
    public final String b;

    /** Makes an error with a code and a message. */
    public j(int code, String message) {
        a = code;
        b = message;
    }

    /** The code and message, for logs. */
    @Override
    public String toString() {
        return "OwtError " + a + ": " + b;
    }
}
