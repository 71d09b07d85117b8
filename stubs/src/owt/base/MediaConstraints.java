// Stand-in for the conference SDK (not served): media kinds and the audio constraints of a local stream.
package owt.base;

/**
 * Media constraints.
 */
public class MediaConstraints {

    /** The kind of a track that is muted or unmuted. */
    public enum TrackKind {
        AUDIO,
        VIDEO
    }

    /**
     * ≈ AudioTrackConstraints: how the microphone track of a local stream is taken (defaults only).
     */
    public static class a_2 {
    }
}
