/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: only the
 * members that Tank.java uses. The vibrator is a device and is not rebuilt: a call is printed to
 * standard output instead.
 */
package com.nokia.mid.ui;

public final class DeviceControl {

    public static void startVibra(int freq, long duration) {
        System.out.println("DeviceControl.startVibra(" + freq + ", " + duration + ")");
    }
}
