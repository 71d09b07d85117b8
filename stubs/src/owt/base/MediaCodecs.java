// Stand-in for the conference SDK (not served): the codecs a stream can use.
package owt.base;

/**
 * Codec names.
 */
public class MediaCodecs {

    /** Video codecs. */
    public enum VideoCodec {
        VP8
    }

    /** Audio codecs. */
    public enum AudioCodec {
        OPUS,
        PCMU
    }
}
