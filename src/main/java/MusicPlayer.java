/*
 * Plays MIDI tracks with a deferred start: play only records the track and a due time, and update,
 * which must be called repeatedly, starts it once that time has passed and no track is still
 * playing. Tracks whose trackFlags entry has bit 1 set are created when they start and are closed
 * and dropped when replaced or stopped. preload creates and realizes only the other tracks, and
 * with the shown flags every track has bit 1. Bit 2 makes a track loop without end. All state is
 * static, and busy is true while update runs.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
    public static boolean musicEnabled = true;
    public static long nextChangeTime;
    public static boolean pendingPlay;
    public static byte pendingTrack;
    public static Player[] players;
    public static byte currentTrack;
    /**
     * Volume levels passed to VolumeControl. volumeIndex starts at the last entry, 40, and a level
     * of 0 mutes.
     */
    public static final int[] volumes = {0, 40};
    public static int volumeIndex = volumes.length - 1;
    public static final String[] trackPaths = {
        null,
        "/intromusic.mid",
        "/ambience1.mid",
        null,
        "/roundsummary.mid",
        "/passscreen.mid",
        "/Select.mid",
        "/Correct.mid",
        "/Wrong.mid",
        "/LowTime.mid"
    };
    public static final int trackCount = trackPaths.length;
    /**
     * Bit 1 marks a track that is created on demand and released after use, and bit 2 a looping
     * track; ids 0 to 3 loop.
     */
    public static final int[] trackFlags = {
        3, 3, 3, 3, 1, 1, 1, 1, 1, 1
    };
    public static boolean busy = false;
    static {
        players = new Player[trackCount];
    }

    public static void preload() {
        int i = 0;
        while (i < trackCount) {
            if ((trackFlags[i] & 1) == 0) {
                try {
                    InputStream stream = Buzz.instance.getClass().getResourceAsStream(trackPaths[i]);
                    players[i] = Manager.createPlayer(stream, "audio/midi");
                    players[i].realize();
                } catch (Exception ex) {
                }
            } else {
                players[i] = null;
                // A due time of Long.MAX_VALUE keeps update idle until the next play call.
                nextChangeTime = Long.MAX_VALUE;
            }
            i++;
        }
        pendingPlay = false;
        busy = false;
    }

    public static void update() {
        busy = true;
        long now = System.currentTimeMillis();
        // Once the request is due it is cleared at the end whether or not it started, so a request
        // that comes due while another track is still STARTED is dropped.
        if (now >= nextChangeTime) {
            if (musicEnabled && pendingPlay && (
                    currentTrack == -1
                    || players[currentTrack] == null
                    || players[currentTrack].getState() != Player.STARTED)) {
                // An on-demand track is closed and its slot cleared before switching, so it is
                // recreated from its resource the next time it plays.
                if (currentTrack != -1 && (trackFlags[currentTrack] & 1) != 0) {
                    try {
                        players[currentTrack].close();
                    } catch (Exception e) {
                    }
                    players[currentTrack] = null;
                }
                currentTrack = pendingTrack;
                if (players[currentTrack] == null) {
                    try {
                        InputStream stream = Buzz.instance.getClass().getResourceAsStream(trackPaths[currentTrack]);
                        players[currentTrack] = Manager.createPlayer(stream, "audio/midi");
                    } catch (Exception e) {
                    }
                }
                if (players[currentTrack] != null
                        && (players[currentTrack].getState()
                                != Player.REALIZED)) {
                    try {
                        players[currentTrack].realize();
                    } catch (Exception e) {
                    }
                }
                // Errors from a missing control or a missing player are swallowed, which leaves
                // the track silent.
                try {
                    VolumeControl volumeControl = (VolumeControl) players[currentTrack].getControl(
                            "VolumeControl");
                    volumeControl.setLevel(volumes[volumeIndex]);
                    if ((trackFlags[currentTrack] & 2) != 0) {
                        players[currentTrack].setLoopCount(-1);
                    } else {
                        players[currentTrack].setLoopCount(1);
                    }
                    players[currentTrack].start();
                } catch (Exception e) {
                }
            }
            pendingPlay = false;
        }
        busy = false;
    }

    /**
     *Play the given track id. The 'delay' argument is an amount of time in
     *milliseconds that defines after how much time from 'now' the track should
     *be played.
     */
    public static void play(byte id, int delay) {
        if (musicEnabled) {
            pendingTrack = id;
            // For example, play(7, 500) lets update start track 7 on its first call at least 500
            // ms later.
            nextChangeTime = System.currentTimeMillis() + delay;
            pendingPlay = true;
        }
    }

    /**
     *Stop the currently playing track, if any
     */
    public static void stop() {
        if (currentTrack == -1) {
            return;
        }
        pendingPlay = false;
        // A player that is only REALIZED has not started, so it is left open and only the pending
        // timing is cleared.
        if (currentTrack == -1
                || players[currentTrack] == null
                || players[currentTrack].getState()
                == Player.REALIZED) {
            nextChangeTime = Long.MAX_VALUE;
            return;
        }
        try {
            players[currentTrack].close();
        } finally {
            // Runs even if close throws, so an on-demand track's slot is cleared either way, while
            // other tracks keep their closed player.
            if ((trackFlags[currentTrack] & 1) != 0) {
                players[currentTrack] = null;
            }
        }
        nextChangeTime = Long.MAX_VALUE;
    }
}
