/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: only the
 * members that Tank.java uses, on top of MIDP 2.0 from MicroEmulator.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A canvas that covers the whole screen. getWidth and getHeight give the full screen, and the soft
 * keys reach keyPressed and keyReleased as -6 (left) and -7 (right), since no commands are shown.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
