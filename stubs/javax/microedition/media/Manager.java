/*
 * Stand-in for the phone's media player (MMAPI), used where the game runs here: on the test and
 * start class paths, ahead of microemu-midp, and never in the game's jar. Its players keep the
 * state the game sets on them and play nothing.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;

public final class Manager {

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("no stream for " + type);
        }
        return new SilentPlayer();
    }

    /**
     * A player that plays nothing and is its own VolumeControl.
     */
    private static final class SilentPlayer implements Player, VolumeControl {
        private boolean prefetched;
        private boolean started;
        private boolean closed;
        private int loopCount = 1;
        private int level = 100;

        public void setLoopCount(int count) {
            open();
            loopCount = count;
        }

        public void prefetch() {
            open();
            prefetched = true;
        }

        public void start() {
            prefetch();
            started = true;
        }

        public void stop() {
            open();
            started = false;
        }

        public void close() {
            started = false;
            prefetched = false;
            closed = true;
        }

        public Control getControl(String controlType) {
            open();
            return "VolumeControl".equals(controlType) ? this : null;
        }

        public int setLevel(int newLevel) {
            level = Math.max(0, Math.min(100, newLevel));
            return level;
        }

        private void open() {
            if (closed) {
                throw new IllegalStateException("player is closed");
            }
        }
    }
}
