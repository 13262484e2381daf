// Stand-in for the Egret native runtime's player interface (an engine, not served here).
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    /** A native function the game's script can call by name. */
    interface INativeInterface {
        void callback(String msg);
    }
}
