// Stand-in for the conference SDK (not served): what local and remote streams share (≈ Stream).
package owt.base;

/**
 * A stream of audio and video whose tracks can be switched on and off.
 */
public abstract class Stream {
    private volatile boolean audioEnabled = true;
    private volatile boolean videoEnabled = true;

    /** ≈ disableVideo: stops the video track. */
    public void i() {
        videoEnabled = false;
    }

    /** ≈ enableVideo: starts the video track again. */
    public void j() {
        videoEnabled = true;
    }

    /** ≈ disableAudio: stops the audio track. */
    public void k() {
        audioEnabled = false;
    }

    /** ≈ enableAudio: starts the audio track again. */
    public void l() {
        audioEnabled = true;
    }
}
