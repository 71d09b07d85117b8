// Stand-in for the conference SDK (not served): the stream this device publishes (≈ LocalStream).
package owt.base;

import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The camera and microphone of this device as a stream.
 */
public class h extends Stream {
    /** The camera the video comes from. */
    public final VideoCapturer capturer;
    private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();

    /** Makes a stream of {@code capturer}'s video and the microphone, taken as {@code audio} says. */
    public h(VideoCapturer capturer, MediaConstraints.a_2 audio) {
        this.capturer = capturer;
    }

    /** ≈ attach: shows the stream on {@code sink}. */
    public void a(VideoSink sink) {
        sinks.add(sink);
    }

    /** ≈ detach: stops showing the stream on {@code sink}. */
    public void b(VideoSink sink) {
        sinks.remove(sink);
    }
}
