// Stand-in for the conference SDK (not served): a member of a conference (≈ Participant).
package owt.a;

/**
 * A member of a conference.
 */
public class ag {
    /** ≈ id: the member's id in this conference. */
    public final String a;
    /** ≈ role, e.g. "presenter". */
    public final String b;
    /** ≈ userId: who the member is, e.g. "agent". */
    public final String c;

    ag(String id, String role, String userId) {
        a = id;
        b = role;
        c = userId;
    }
}
