// Stand-in for the conference SDK (not served): a video codec choice (≈ VideoCodecParameters).
package owt.base;

/**
 * A video codec to publish with.
 */
public class ag {
    /** The codec. */
    public final MediaCodecs.VideoCodec name;

    /** Chooses {@code codec}. */
    public ag(MediaCodecs.VideoCodec codec) {
        name = codec;
    }
}
