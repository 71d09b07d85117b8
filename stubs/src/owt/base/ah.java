// Stand-in for the conference SDK (not served): a video encoding (≈ VideoEncodingParameters).
package owt.base;

/**
 * A video codec with the highest bitrate to send at.
 */
public class ah {
    /** The codec. */
    public final ag codec;
    /** The highest bitrate in kbps. */
    public final int maxBitrate;

    /** Encodes with {@code codec} at most at {@code maxBitrate} kbps. */
    public ah(ag codec, int maxBitrate) {
        this.codec = codec;
        this.maxBitrate = maxBitrate;
    }
}
