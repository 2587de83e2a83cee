import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer implements Runnable {
    private static Game host;

    private static boolean running = true;

    private static int pendingTrack;

    private static Thread thread;

    // When set, tracks are handed to the background thread instead of being played on the caller's thread
    private static boolean deferred = true;

    static MidiPlayer instance;

    private static Player player;

    private MidiPlayer(Game game) {
        host = game;
    }

    private static void ensureThread() {
        if (deferred) {
            running = true;
            if (thread == null) {
                // The thread is created only once, and instance must already be set by install,
                // otherwise it runs with no target.
                thread = new Thread(instance);
                thread.start();
            }
            // The lowest priority keeps loading and starting the player from
            // competing with the game loop.
            if (thread.getPriority() != Thread.MIN_PRIORITY) thread.setPriority(Thread.MIN_PRIORITY);
        }
    }

    public final void run() {
        while (running) {
            try {
                Thread.sleep(3L);
            } catch (Exception ex) {
            }
            // Any index of zero or more counts as a request; -1 means nothing is queued. The queue
            // is emptied before playTrack, so a request that arrives meanwhile plays next.
            if (pendingTrack >= 0) {
                int index = pendingTrack;
                pendingTrack = -1;
                playTrack(index);
            }
            try {
                Thread.sleep(17L);
            } catch (Exception ex) {
            }
        }
    }

    public static final void play(int index) {
        if (player == null) ensureThread();
        if (deferred) pendingTrack = index;
        else playTrack(index);
    }

    private static void playTrack(int trackId) {
        if (player == null) ensureThread();
        // The previous player is closed first so only one player holds the audio device.
        stop();
        String trackPath = "/" + trackId + ".mid";
        // The menu track is loaded from mm.mid instead of its numbered file.
        if (trackId == Game.menuTrack) trackPath = "/mm.mid";
        InputStream midiInput = GameMidlet.instance.getClass().getResourceAsStream(trackPath);
        try {
            player = Manager.createPlayer(midiInput, "audio/midi");
            player.realize();
            player.prefetch();
            player.start();
        } catch (Exception ex) {
        }
    }

    public static final void install(Game game) {
        instance = new MidiPlayer(game);
    }

    public static void stop() {
        try {
            if (player != null) {
                player.stop();
                player.close();
                player = null;
            }
        } catch (Exception ex) {
        }
    }

    private static long lastVibrateTime;

    public static void vibrate() {
        long now = System.currentTimeMillis();
        if (now >= lastVibrateTime) {
            try {
                Display.getDisplay(GameMidlet.instance).vibrate(110);
            } catch (Exception ex) {
            }
            // The next vibration is accepted only 117 ms later (110 ms pulse plus 7 ms gap), so
            // rapid calls do not stack pulses.
            lastVibrateTime = now + 110 + 7;
        }
    }
}
