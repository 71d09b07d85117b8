// Stand-in for the conference SDK (not served): the receiving of a remote stream (≈ Subscription).
package owt.a;

/**
 * A remote stream being received.
 */
public class bl {
    /** The stream received. */
    public final ao stream;
    private volatile boolean stopped;

    bl(ao stream) {
        this.stream = stream;
    }

    /** ≈ stop: stops receiving the stream. */
    public void a() {
        stopped = true;
    }
}
