// Stand-in for the conference SDK (not served): the publishing of the local stream (≈ Publication).
package owt.a;

import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import owt.base.MediaConstraints;
import owt.base.j;

/**
 * The local stream being published to the conference.
 */
public class ah {
    /** The stream published. */
    public final owt.base.h stream;
    private final String codecName;
    private volatile boolean stopped;

    ah(owt.base.h stream, al options) {
        this.stream = stream;
        codecName = options.videoParameters.isEmpty() ? ""
                : options.videoParameters.get(0).codec.name.name();
    }

    /** ≈ stop: stops publishing. */
    public void b() {
        stopped = true;
    }

    /**
     * ≈ getStats: reports, on the network thread, what has been sent: one "outbound-rtp" video entry
     * with its codec, bytes and packets (the stand-in sends no media, so both counts stay 0).
     * Fails once the publication is stopped.
     */
    public void a(owt.base.a_2<RTCStatsReport> callback) {
        b.NETWORK.execute(() -> {
            if (stopped) {
                callback.a(new j(b.ERROR_ENDED, "publication stopped"));
                return;
            }
            Map<String, Object> members = new HashMap<>();
            members.put("mediaType", "video");
            members.put("codecId", codecName);
            members.put("bytesSent", BigInteger.ZERO);
            members.put("packetsSent", 0L);
            Map<String, RTCStats> stats = new HashMap<>();
            stats.put("outbound-video", new RTCStats("outbound-rtp", members));
            callback.a(new RTCStatsReport(stats));
        });
    }

    /**
     * ≈ PublicationObserver: told about changes of a publication.
     */
    public interface a_2 {
        /** ≈ onEnded: the publication ended. */
        void w();

        /** ≈ onMute: a track of it was muted. */
        void a(MediaConstraints.TrackKind kind);

        /** ≈ onUnmute: a track of it was unmuted. */
        void b(MediaConstraints.TrackKind kind);
    }
}
