// Stand-in for the conference SDK (not served): the conference as found on joining (≈ ConferenceInfo).
package owt.a;

import java.util.List;

/**
 * The members and streams of the joined conference.
 */
public class w {
    private final List<ag> participants;
    private final List<ao> remoteStreams;

    w(List<ag> participants, List<ao> remoteStreams) {
        this.participants = participants;
        this.remoteStreams = remoteStreams;
    }

    /** ≈ getParticipants: the other members. */
    public List<ag> c() {
        return participants;
    }

    /** ≈ getRemoteStreams: the streams the other members publish. */
    public List<ao> d() {
        return remoteStreams;
    }
}
