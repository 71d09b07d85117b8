// Stand-in for the conference SDK (not served): a stream another member publishes (≈ RemoteStream).
package owt.a;

/**
 * A stream published by another member of the conference.
 */
public class ao extends owt.base.Stream {
    /** The stream's id. */
    public final String id;
    private final String origin;

    ao(String id, String origin) {
        this.id = id;
        this.origin = origin;
    }

    /** ≈ origin: the id of the member who publishes it. */
    public String b() {
        return origin;
    }
}
