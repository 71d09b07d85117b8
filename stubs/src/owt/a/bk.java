// Stand-in for the conference SDK (not served): how a remote stream is received (≈ SubscribeOptions).
package owt.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether audio and video are received, and with which audio codecs.
 */
public class bk {
    /** Whether audio is received. */
    public final boolean audio;
    /** Whether video is received. */
    public final boolean video;
    /** The audio codecs, or null for any. */
    public final a_2 audioOption;

    private bk(boolean audio, boolean video, a_2 audioOption) {
        this.audio = audio;
        this.video = video;
        this.audioOption = audioOption;
    }

    /** ≈ builder: starts options receiving audio and/or video. */
    public static Builder a(boolean audio, boolean video) {
        return new Builder(audio, video);
    }

    /**
     * Collects the options.
     */
    public static class Builder {
        private final boolean audio;
        private final boolean video;
        private a_2 audioOption;

        Builder(boolean audio, boolean video) {
            this.audio = audio;
            this.video = video;
        }

        /** ≈ setAudioOption: the audio codecs to receive with. */
        public Builder a(a_2 audioOption) {
            this.audioOption = audioOption;
            return this;
        }

        /** ≈ build: the options collected. */
        public bk a() {
            return new bk(audio, video, audioOption);
        }
    }

    /**
     * ≈ AudioSubscriptionConstraints: the audio codecs to receive with, first preferred.
     */
    public static class a_2 {
        /** The codecs, first preferred. */
        public final List<owt.base.b> codecs;

        private a_2(List<owt.base.b> codecs) {
            this.codecs = codecs;
        }

        /** ≈ builder: starts a codec list. */
        public static Builder a() {
            return new Builder();
        }

        /**
         * Collects the codecs.
         */
        public static class Builder {
            private final List<owt.base.b> codecs = new ArrayList<>();

            /** ≈ addCodec: adds a codec after those added before. */
            public Builder a(owt.base.b codec) {
                codecs.add(codec);
                return this;
            }

            /** ≈ build: the codec list. */
            public a_2 a() {
                return new a_2(codecs);
            }
        }
    }
}
