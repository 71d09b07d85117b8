// Stand-in for the WebRTC library (not served): a statistics report of a connection.
package org.webrtc;

import java.util.Map;

/**
 * The statistics entries of a connection by id.
 */
public class RTCStatsReport {
    private final Map<String, RTCStats> statsMap;

    /** Makes a report of the given entries. */
    public RTCStatsReport(Map<String, RTCStats> statsMap) {
        this.statsMap = statsMap;
    }

    /** The entries by id. */
    public Map<String, RTCStats> getStatsMap() {
        return statsMap;
    }
}
