// Stand-in for the conference SDK (not served): the result callback of an asynchronous call (≈ ActionCallback).
package owt.base;

/**
 * Told the outcome of an asynchronous call, on the SDK's network thread.
 *
 * @param <T> the result type
 */
public interface a_2<T> {
    /** ≈ onSuccess: the call succeeded with {@code result}. */
    void a(T result);

    /** ≈ onFailure: the call failed with {@code error}. */
    void a(j error);
}
