// Stand-in for the conference SDK (not served): how a local stream is published (≈ PublishOptions).
package owt.a;

import java.util.ArrayList;
import java.util.List;

/**
 * The video encodings a stream is published with.
 */
public class al {
    /** The video encodings, first preferred. */
    public final List<owt.base.ah> videoParameters;

    private al(List<owt.base.ah> videoParameters) {
        this.videoParameters = videoParameters;
    }

    /** ≈ builder: starts a set of options. */
    public static Builder a() {
        return new Builder();
    }

    /**
     * Collects the options.
     */
    public static class Builder {
        private final List<owt.base.ah> videoParameters = new ArrayList<>();

        /** ≈ addVideoParameter: adds a video encoding. */
        public Builder a(owt.base.ah parameters) {
            videoParameters.add(parameters);
            return this;
        }

        /** ≈ build: the options collected. */
        public al a() {
            return new al(videoParameters);
        }
    }
}
