/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: only the
 * members that Tank.java uses, on top of MIDP 2.0 from MicroEmulator.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws an image turned and flipped on the Graphics it wraps. The rotation is counter-clockwise
 * and comes first; the flips follow it.
 */
public final class DirectGraphics {

    public static final int FLIP_HORIZONTAL = 0x1;
    public static final int FLIP_VERTICAL = 0x2;
    public static final int ROTATE_270 = 0x4;

    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /**
     * Draws the whole image, transformed, with the anchor point of the transformed image at x, y.
     */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform;
        switch (manipulation) {
            case FLIP_HORIZONTAL:
                transform = Sprite.TRANS_MIRROR;
                break;
            case FLIP_VERTICAL:
                transform = Sprite.TRANS_MIRROR_ROT180;
                break;
            case FLIP_HORIZONTAL | FLIP_VERTICAL:
                transform = Sprite.TRANS_ROT180;
                break;
            // 270 degrees counter-clockwise is a quarter turn clockwise.
            case ROTATE_270:
                transform = Sprite.TRANS_ROT90;
                break;
            case ROTATE_270 | FLIP_HORIZONTAL:
                transform = Sprite.TRANS_MIRROR_ROT270;
                break;
            case ROTATE_270 | FLIP_VERTICAL:
                transform = Sprite.TRANS_MIRROR_ROT90;
                break;
            case ROTATE_270 | FLIP_HORIZONTAL | FLIP_VERTICAL:
                transform = Sprite.TRANS_ROT270;
                break;
            default:
                transform = Sprite.TRANS_NONE;
                break;
        }
        graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}
