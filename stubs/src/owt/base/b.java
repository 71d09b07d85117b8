// Stand-in for the conference SDK (not served): an audio codec choice (≈ AudioCodecParameters).
package owt.base;

/**
 * An audio codec to receive with.
 */
public class b {
    /** The codec. */
    public final MediaCodecs.AudioCodec name;

    /** Chooses {@code codec}. */
    public b(MediaCodecs.AudioCodec codec) {
        name = codec;
    }
}
