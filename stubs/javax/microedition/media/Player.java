/*
 * Stand-in for the phone's media player: the Player members the game calls (see Manager).
 */
package javax.microedition.media;

public interface Player {

    void setLoopCount(int count);

    void prefetch() throws MediaException;

    void start() throws MediaException;

    void stop() throws MediaException;

    void close();

    Control getControl(String controlType);
}
