// Stand-in for the conference SDK and its conference server (not served): the conference client
// (≈ ConferenceClient). Every conference joined holds the agent ("agent") and the agent's stream;
// calls answer on the SDK's network thread, as a network client would.
package owt.a;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import owt.base.j;

/**
 * Joins a conference, publishes the local stream, receives remote streams and sends messages.
 */
public class b {
    /** The SDK's network thread: every callback and observer call runs there. */
    static final ExecutorService NETWORK = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "conference-network");
        t.setDaemon(true);
        return t;
    });
    static final int ERROR_NOT_JOINED = 1101;
    static final int ERROR_BAD_TOKEN = 1102;
    static final int ERROR_NO_STREAM = 1103;
    static final int ERROR_ENDED = 1104;

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    /** Clients now in a conference. */
    private static final List<b> JOINED = new CopyOnWriteArrayList<>();
    /** What clients sent, as {to, message}, in order: what reached the conference server. */
    public static final List<String[]> SENT = Collections.synchronizedList(new ArrayList<>());

    private final List<a_2> observers = new CopyOnWriteArrayList<>();
    private volatile w conference;
    private volatile String selfId;

    /** Makes a client with {@code configuration}. */
    public b(ConferenceClientConfiguration configuration) {
    }

    /**
     * Lets the remote side send {@code message} from member {@code from}: every joined client's
     * observers get it (as message, from, the client's own id) on the network thread.
     */
    public static void deliverFromRemote(String from, String message) {
        for (b client : JOINED) {
            NETWORK.execute(() -> {
                String to = client.selfId;
                if (to == null) {
                    return;
                }
                for (a_2 observer : client.observers) {
                    observer.a(message, from, to);
                }
            });
        }
    }

    /** ≈ addObserver: {@code observer} is told about the conference. */
    public void a(a_2 observer) {
        observers.add(observer);
    }

    /** ≈ removeObserver: {@code observer} is told no more. */
    public void b(a_2 observer) {
        observers.remove(observer);
    }

    /**
     * ≈ join: enters the conference {@code token} grants. An empty token fails; otherwise the
     * conference holds the agent (userId "agent") and the agent's stream.
     */
    public void a(String token, owt.base.a_2<w> callback) {
        NETWORK.execute(() -> {
            if (token == null || token.isEmpty()) {
                callback.a(new j(ERROR_BAD_TOKEN, "invalid token"));
                return;
            }
            String agentId = "participant-" + NEXT_ID.getAndIncrement();
            List<ag> participants = new ArrayList<>();
            participants.add(new ag(agentId, "presenter", "agent"));
            List<ao> streams = new ArrayList<>();
            streams.add(new ao("stream-" + NEXT_ID.getAndIncrement(), agentId));
            selfId = "participant-" + NEXT_ID.getAndIncrement();
            conference = new w(participants, streams);
            JOINED.add(this);
            callback.a(conference);
        });
    }

    /** ≈ publish: sends {@code stream} to the conference as {@code options} say. */
    public void a(owt.base.h stream, al options, owt.base.a_2<ah> callback) {
        NETWORK.execute(() -> {
            if (conference == null) {
                callback.a(new j(ERROR_NOT_JOINED, "not in a conference"));
            } else if (stream == null) {
                callback.a(new j(ERROR_NO_STREAM, "no stream to publish"));
            } else {
                callback.a(new ah(stream, options));
            }
        });
    }

    /** ≈ subscribe: receives {@code stream} of the joined conference as {@code options} say. */
    public void a(ao stream, bk options, owt.base.a_2<bl> callback) {
        NETWORK.execute(() -> {
            w current = conference;
            if (current == null) {
                callback.a(new j(ERROR_NOT_JOINED, "not in a conference"));
            } else if (!current.d().contains(stream)) {
                callback.a(new j(ERROR_NO_STREAM, "no such stream in the conference"));
            } else {
                callback.a(new bl(stream));
            }
        });
    }

    /** ≈ send: sends {@code message} to member {@code to} (everyone when null). */
    public void a(String to, String message, owt.base.a_2<Void> callback) {
        NETWORK.execute(() -> {
            if (conference == null) {
                callback.a(new j(ERROR_NOT_JOINED, "not in a conference"));
                return;
            }
            SENT.add(new String[]{to, message});
            callback.a((Void) null);
        });
    }

    /** ≈ leave: leaves the conference; observers still added are told the server is gone. */
    public void b() {
        NETWORK.execute(() -> {
            if (conference == null) {
                return;
            }
            conference = null;
            selfId = null;
            JOINED.remove(this);
            for (a_2 observer : observers) {
                observer.ac();
            }
        });
    }

    /**
     * ≈ ConferenceClientObserver: told about the conference, on the network thread.
     */
    public interface a_2 {
        /** ≈ onParticipantJoined: a member joined after this client. */
        void a(ag participant);

        /** ≈ onStreamAdded: a member started publishing after this client joined. */
        void a(ao stream);

        /** ≈ onMessageReceived: {@code message} came from member {@code from} to member {@code to}. */
        void a(String message, String from, String to);

        /** ≈ onServerDisconnected: the conference is gone. */
        void ac();
    }
}
