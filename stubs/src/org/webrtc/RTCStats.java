// Stand-in for the WebRTC library (not served): one entry of a statistics report.
package org.webrtc;

import java.util.Map;

/**
 * One statistics entry: its type (e.g. "outbound-rtp") and its named values.
 */
public class RTCStats {
    private final String type;
    private final Map<String, Object> members;

    /** Makes an entry of the given type with the given values. */
    public RTCStats(String type, Map<String, Object> members) {
        this.type = type;
        this.members = members;
    }

    /** The entry type, e.g. "outbound-rtp". */
    public String getType() {
        return type;
    }

    /** The values by name, e.g. "bytesSent" (BigInteger), "packetsSent" (Long). */
    public Map<String, Object> getMembers() {
        return members;
    }
}
