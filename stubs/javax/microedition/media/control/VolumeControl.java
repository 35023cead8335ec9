/*
 * Stand-in for the phone's media player: the VolumeControl member the game calls (see Manager).
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VolumeControl extends Control {

    int setLevel(int level);
}
