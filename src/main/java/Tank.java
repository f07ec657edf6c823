/*
 * Runs a tank shooter in a fixed 128 x 128 play area on a Java ME device: the MIDlet builds one
 * full-screen canvas whose own thread runs a 100 ms frame loop. Each frame takes a snapshot of the
 * keys, advances a stage machine kept in the shared int array state (splash, resource loading,
 * title, menus, tank choice, level setup, play, help, records, options) and then repaints; paint
 * draws from that same state. During play, enemy tanks, their shells, wrecks and pickups live in
 * pooled parallel arrays linked into a live list and a free list. The player's position, camera
 * and up to three shots live in state and the bullet arrays. Most images come from three packed
 * resource files read in order, and the five best scores are kept in a record store.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * Owns the Display and the single GameCanvas. It passes itself to the canvas twice, as owner and
 * as midlet, so both canvas fields reach this same instance. The canvas reads display and
 * playerName back through owner.
 */
public class Tank extends MIDlet {

    private GameCanvas game;
    private Display display;
    private boolean started = true;
    /**
     * Written by NameForm when its confirm command fires and read by stage 10 of the frame loop,
     * which falls back to the default name while it is still null.
     */
    private String playerName;

    /**
     * Builds the canvas, makes it current and starts its thread inside the constructor, so the
     * frame loop is already running when the platform calls startApp. That is why startApp has
     * nothing to do.
     */
    public Tank() {
        game = new GameCanvas(this, this);
        display = Display.getDisplay(this);
        display.setCurrent(game);
        // start the game
        game.start();
    }

    /* MIDlet calls */
    protected void startApp() throws MIDletStateChangeException {
    }

    protected void pauseApp() {
    }

    /**
     * Setting the canvas thread field to null makes its run loop exit after the frame in progress,
     * because the loop compares the running thread with that field on every pass.
     */
    protected void destroyApp(boolean unconditional) {
        game.stop();
    }

    /**
     * Called from the game thread when the main menu's last row is chosen. It stops the frame loop
     * first and then tells the platform that the MIDlet has ended.
     */
    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Holds all game data and runs two sides of it: run updates on its own thread, and paint draws
     * on the UI thread. Both read and write the state array, the unit pool and the bullet arrays
     * with no lock. Only handleKey, start and stop are synchronized. Run calls serviceRepaints, so
     * each paint falls between two updates.
     */
    public static class GameCanvas extends FullCanvas implements Runnable, CommandListener {

        /**
         * Volatile so that a null written by stop on another thread is seen by the loop test in
         * run.
         */
        private volatile Thread thread;
        private Tank midlet;

        /**
         * Four bit masks of key state. Index 3 is written by the key event handlers and the other
         * three are derived from it once per frame in run. The bit for each key is fixed by
         * handleKey.
         */
        private int[] keys;
        private final int valueOne;
        private final int valueTwo;

        /**
         * Data section of the pack last read by loadResource. resourceIndex[i] holds the offset
         * and length of entry i within it, and resourceCount bounds the valid entry numbers. The
         * loading stage sets this to null after each pack, so at most one pack's data is held at a
         * time.
         */
        private byte[] resourceData;
        private int resourceCount;
        private int[][] resourceIndex;

        /**
         * 33 slots filled by stage 1: 0 to 12 from the first pack (0 from /title.png), 13 to 23
         * from the second and 24 to 32 from the third. Drawing code reads fixed slots, for example
         * 6 in drawUnit, 8 in drawBullet and 12 in drawNumber. It reaches other slots through
         * tileImageBase, stageBackdrops and portraitIds.
         */
        private Image[] images;
        private Random random;
        /**
         * Set at the start of every paint and used by all the draw helpers, so those helpers only
         * work while paint is running.
         */
        private Graphics canvasGraphics;

        // 0: screen width
        // 1: screen height
        // 2: screen x offset
        // 3: screen y offset
        // 4: stage
        // 5: stage enter from
        // 6: should repaint
        // 7: vibra state
        // 8: sub stage
        // 9: frames of this sub stage
        // 10: global frame counter, 0..299, every 100ms
        // 11: game state, 0 for run, 1 for victory, 2 for game over, 3 for stage intro, 4 for dialogue
        // 12: dialogue phase
        // 14: player's unit kind
        // 15: player's dir, 0..3
        // 19, 20: player's map pos
        // 21, 22: camera pos
        // 26: slow down time
        // 27: immortal time
        // 30: level
        // 31: my life
        // 32: my score
        // 34: special bullet kind
        private int[] state;
        /**
         * Five record entries. names[i] goes with scores[i]. The insertion in stage 10 keeps them
         * in descending score order.
         */
        private int[] scores;
        private String[] names;
        /**
         * Read by stage 8 as pages: page p shows entries 7 * p onward, seven lines on pages 0 to 5
         * and five lines on page 6.
         */
        private String[] helpLines;

        /**
         * Splash images. Both are loaded on the first splash frame and dropped, followed by a gc
         * call, when the splash ends. paint reloads montImage itself if it finds it null.
         */
        Image montImage;
        Image logoImage;
        private Font font;

        /**
         * Enemy count per kind for each level, three entries per level: level L uses entries 3L,
         * 3L + 1 and 3L + 2 for kinds 0, 1 and 2. Level 0 gives 16 + 8 + 4 = 28. Every level's
         * three entries add up to at least 26, so the five distinct spawnSlots draws in stage 6
         * always find free values.
         */
        private int[] stageWaveSizes;
        /**
         * Five flags per level, read as dropFlags[level * 5 + n]. Flag n decides whether pickup
         * type 5 + n appears when the level's remaining enemy count reaches spawnSlots[n].
         */
        private int[] dropFlags;
        /**
         * Five distinct remaining-enemy counts, drawn at level setup from 0 to total - 1, at which
         * pickups may drop.
         */
        private int[] spawnSlots;
        /**
         * One row per enemy kind: [0] is how many are still to spawn and [1] how many are alive
         * now. A spawn moves one from [0] to [1], and destroyUnit lowers [1]. updateGame spawns
         * only while the three [1] values add up to less than 9.
         */
        private int[][] waveState;
        /**
         * First tile image for each group of three levels, indexed by level / 3, so levels 0 to 2
         * start at image 13, 3 to 5 at 20 and 6 to 8 at 24.
         */
        private int[] tileImageBase;
        /**
         * Indexed by tank kind 0 to 2, both for enemies and for the player through state[14]:
         * pixels moved per frame, points for a kill and hit points. For example, kind 1 moves 6 px
         * with 1 hit point, and kind 2 moves 2 px with 3.
         */
        private int[] unitSpeeds;
        private int[] unitScores;
        private int[] unitHealth;
        /**
         * Parallel arrays for pooled units. unitType is 0 to 2 for enemy tanks, 3 for a wreck, 4
         * for an enemy shell and 5 to 9 for pickups. unitDir is a heading for tanks and shells (0
         * up, 1 down, 2 left, 3 right) but a frame countdown for wrecks and pickups. On a wreck,
         * unitHp 1 marks it as an enemy that still counts toward the level's remaining total.
         */
        private int[] unitType;
        /**
         * Pool links. On a free slot, nextFree is the next free slot. On a live slot, nextFree
         * points to the next older live unit and prevUnit to the next newer one, with -1 at either
         * end.
         */
        private int[] nextFree;
        private int[] prevUnit;
        private int[] unitHp;
        private int[] unitDir;
        /**
         * How far a tank moves this frame. It is recomputed from unitSpeeds or the slow-down
         * before every move, and it is cut short on contact with terrain, the player or another
         * tank.
         */
        private int[] unitStep;
        private int[] unitX;
        private int[] unitY;
        /**
         * [0] is the head of the free list, [1] the newest live unit and [2] the oldest. Walks
         * start at [2] and follow prevUnit toward newer units, so a unit spawned during a walk is
         * appended ahead of it and is visited in that same walk.
         */
        private int[] listHeads;
        /**
         * Player shots. -1 marks an empty slot; otherwise the value is 4 * special kind + heading,
         * so 0 to 3 are plain shots and 4 to 7, 8 to 11 and 12 to 15 are the three specials.
         * bulletX and bulletY hold world pixel positions.
         */
        private int[] bulletState;
        private int[] bulletX;
        private int[] bulletY;

        /**
         * Dialogue lines, chosen by state[13] - 1. paint uncovers them two lines at a time, and
         * run times the reveal at 87 per line.
         */
        private String[][] stageText;
        /**
         * Image slot of the portrait for dialogues 1 to 5, read as portraitIds[state[13] - 1].
         * Dialogues 4 and 5 share image 32.
         */
        private int[] portraitIds;
        /**
         * Image drawn at world x 96 to 143 of the top tile row once the level's enemies are all
         * gone, one per group of three levels and indexed by level / 3.
         */
        private int[] stageBackdrops;
        private final String author;
        private final String date;
        private final String email;
        private final String msn;

        /**
         * Level L, row r, column c is read as mapData[L * 225 + r * 15 + c]. terrainAt takes the
         * low 4 bits: 1 blocks movement and shots, 0 is the only value that allows a spawn, and 2
         * ends the level. terrainHigh takes the rest of the entry for drawing.
         */
        private char[] mapData;
        private final Tank owner;

        /**
         * Fills the fixed tables and the screen metrics. Setting state[6] to 1 asks the first
         * paint for a full redraw.
         */
        public GameCanvas(Tank owner, Tank midlet) {
            this.owner = owner;
            thread = null;
            keys = new int[4];
            valueOne = 0x1;
            valueTwo = 0x2;

            images = new Image[33];
            random = new Random();

            // Each index has a fixed meaning, listed above. Indexes that are never assigned first
            // start at Java's default of 0; the fire cooldown state[37], for example, starts
            // ready.
            state = new int[100];
            scores = new int[5];
            names = new String[5];

            helpLines = new String[]{
                "1.游戏说明:",
                "游戏模式是对战式的，",
                "玩家在游戏中充当的是",
                "营救指挥官的坦克手，",
                "根据卧底情报员所提供",
                "的消息沿途追踪到恐怖",
                "组织的集聚地，并与敌",
                "方展开殊死交火之战，",
                "若摧毁所有坦克就算获",
                "胜。每关中会出现各种",
                "型号的敌方坦克，摧毁",
                "度按照玩家所操纵坦克",
                "的火力来决定。敌我双",
                "方坦克均分为均衡型、",
                "轻型和重型三种。火力",
                "大小依次为：轻型<均衡",
                "型<重型。玩家1发子弹",
                "可摧毁敌方同等级及以",
                "下的坦克，敌方每高一",
                "等级，就要多一发子弹",
                "才能摧毁。所摧毁的坦",
                "克有时会化为各类防具，",
                "防具为火焰弹（2发炮弹，",
                "1发炮弹相当于2发子弹",
                "效力）、激光弹（3发",
                "炮弹，1发炮弹相当于3",
                "发子弹效力）、穿透弹",
                "（1发炮弹可1次摧毁敌",
                "方坦克和障碍物）、减",
                "速弹（减慢敌方坦克速",
                "度保持20秒）、无敌弹",
                "（保护玩家在20秒内不",
                "受攻击）。",
                "2.游戏操作:",
                "导航上键/数字2键:",
                "坦克上移",
                "导航下键/数字8键:",
                "坦克下移",
                "导航左键/数字4键:",
                "坦克左移",
                "导航右键/数字6键:",
                "坦克右移",
                "客服电话:",
                "000-00000000",
                "00000000000",
                "客服Email:",
                "service@support.example",};

            stageWaveSizes = new int[]{
                16, 8, 4, 16, 8, 4, 14, 8, 4, 14, 10, 5, 12, 10, 5, 12, 10, 6, 10, 12, 6, 10, 10, 8, 10, 12, 8
            };
            dropFlags = new int[]{
                1, 0, 1, 1, 1, 1, 1, 0, 0, 1, 0, 1, 1, 1, 0, 1, 1, 0, 1, 0, 0, 1, 1, 0, 1, 1, 0, 0, 0, 1, 1,
                0, 1, 1, 0, 0, 1, 0, 1, 1, 1, 0, 0, 0, 0
            };
            spawnSlots = new int[5];
            waveState = new int[3][2];
            tileImageBase = new int[]{
                13, 20, 24
            };
            unitSpeeds = new int[]{
                4, 6, 2
            };
            unitScores = new int[]{
                18, 32, 45
            };
            unitHealth = new int[]{
                2, 1, 3
            };
            // Fifty slots are allocated, but stage 6 links only slots 0 to 48 into the free list.
            unitType = new int[50];
            nextFree = new int[50];
            prevUnit = new int[50];
            unitHp = new int[50];
            unitDir = new int[50];
            unitStep = new int[50];
            unitX = new int[50];
            unitY = new int[50];
            listHeads = new int[3];
            bulletState = new int[3];
            bulletX = new int[3];
            bulletY = new int[3];

            stageText = new String[][]{
                {
                    "据可靠情报，指",
                    "挥官被关押在X",
                    "城市，希望你尽",
                    "快进行救援！"},
                {
                    "干的好！可惜，",
                    "恐怖组织首脑已",
                    "经逃离这里了……",
                    "你赶快去森林，",
                    "那里有我们的卧",
                    "底情报员，他可",
                    "能会给你帮助。"},
                {
                    "他们去了南极的",
                    "总基地！",
                    "你要当心！！"},
                {
                    "你是来当我新武",
                    "器的炮灰的吧~~",
                    "哈哈~~~~"},
                {
                    "拥有终极战车的",
                    "我，", "竟然……"},};

            portraitIds = new int[]{
                29, 30, 31, 32, 32
            };
            stageBackdrops = new int[]{
                19, 23, 28
            };
            author = "Author: Game Maker";
            date = "Date: 2004.5";
            email = "Email: dev@mail.example";
            msn = "MSN: dev@messenger.example";

            // per level 15 x 15 tiles: high bits tile image, low 4 bits terrain kind
            mapData = new char[]{
                0x0d50, 0x0d70, 0x0e20, 0x0d10, 0x0e20, 0x0d50, 0x0a10, 0x0a22, 0x0a30,
                0x0d60, 0x0d70, 0x0e20, 0x0e20, 0x0e20, 0x0e30, 0x0d60, 0x0d30, 0x0d60, 0x0d30,
                0x0e50, 0x0d30, 0x0d60, 0x0e10, 0x0d30, 0x0d60, 0x0d90, 0x0d60, 0x0d60, 0x0e50,
                0x0d70, 0x0b20, 0x0b31, 0x0b41, 0x0b51, 0x0d30, 0x0b20, 0x0b31, 0x0b41, 0x0b51,
                0x0d30, 0x0b20, 0x0b31, 0x0b41, 0x0b51, 0x0e90, 0x0c20, 0x0e50, 0x0d30, 0x0e90,
                0x0d40, 0x0d40, 0x0e40, 0x0e10, 0x0e90, 0x0d40, 0x0d40, 0x0d40, 0x0e40, 0x0e10,
                0x0e70, 0x0c40, 0x0d90, 0x0d30, 0x0b11, 0x0f21, 0x0f11, 0x0e60, 0x0e10, 0x0e70,
                0x0b11, 0x0f31, 0x0f11, 0x0e60, 0x0e10, 0x0e70, 0x0d40, 0x0c60, 0x0d40, 0x0d30,
                0x0e20, 0x0d10, 0x0d50, 0x0b61, 0x0d70, 0x0c50, 0x0c50, 0x0d10, 0x0d50, 0x0e10,
                0x0e70, 0x0f21, 0x0f31, 0x0f11, 0x0e60, 0x0d30, 0x0d90, 0x0d30, 0x0e10, 0x0d90,
                0x0e90, 0x0c10, 0x0c20, 0x0b11, 0x0b61, 0x0b11, 0x0d10, 0x0e20, 0x0c50, 0x0d50,
                0x0d90, 0x0b11, 0x0b11, 0x0b61, 0x0b61, 0x0b71, 0x0c30, 0x0c40, 0x0d50, 0x0e10,
                0x0e70, 0x0d20, 0x0e90, 0x0c60, 0x0d40, 0x0d40, 0x0c60, 0x0e40, 0x0e10, 0x0e90,
                0x0c60, 0x0c60, 0x0c60, 0x0d20, 0x0e10, 0x0d70, 0x0e60, 0x0e70, 0x0f11, 0x0f41,
                0x0f41, 0x0f11, 0x0e60, 0x0e10, 0x0e70, 0x0f41, 0x0f21, 0x0f11, 0x0b11, 0x0e10,
                0x0d30, 0x0d50, 0x0d70, 0x0e20, 0x0d10, 0x0c50, 0x0c50, 0x0d50, 0x0b61, 0x0d70,
                0x0c50, 0x0c50, 0x0d10, 0x0d50, 0x0e10, 0x0e90, 0x0b41, 0x0b51, 0x0e10, 0x0e90,
                0x0c60, 0x0c60, 0x0e40, 0x0e10, 0x0e90, 0x0c60, 0x0c60, 0x0e40, 0x0e50, 0x0b61,
                0x0b71, 0x0d30, 0x0d60, 0x0e10, 0x0e70, 0x0f31, 0x0f11, 0x0e60, 0x0e10, 0x0e70,
                0x0f11, 0x0f21, 0x0e80, 0x0d20, 0x0e10, 0x0e70, 0x0c60, 0x0e40, 0x0e10, 0x0b11,
                0x0e20, 0x0e30, 0x0e60, 0x0e10, 0x0d70, 0x0e20, 0x0e30, 0x0f31, 0x0e60, 0x0e10,
                0x0e70, 0x0f11, 0x0e60, 0x0e10, 0x0d90, 0x0e10, 0x0d70, 0x0d50, 0x0e10, 0x0d90,
                0x0e10, 0x0d70, 0x0d10, 0x0d50, 0x0e10, 0x0b11, 0x0d70, 0x0e20, 0x0d10, 0x0e20,
                0x0e20, 0x0d50, 0x0a10, 0x0a22, 0x0a30, 0x0d60, 0x0d70, 0x0c50, 0x0c50, 0x0c50,
                0x0d10, 0x0e90, 0x0d40, 0x0e40, 0x0d30, 0x0d30, 0x0d30, 0x0e90, 0x0d40, 0x0e40,
                0x0d30, 0x0d30, 0x0d90, 0x0e90, 0x0d40, 0x0e40, 0x0e70, 0x0f41, 0x0e60, 0x0e90,
                0x0d40, 0x0e40, 0x0e70, 0x0f41, 0x0e60, 0x0e90, 0x0d40, 0x0e40, 0x0d70, 0x0f31,
                0x0e60, 0x0e70, 0x0f11, 0x0e60, 0x0e70, 0x0f21, 0x0e60, 0x0e70, 0x0f31, 0x0e60,
                0x0e70, 0x0f41, 0x0e60, 0x0e70, 0x0f41, 0x0e60, 0x0e70, 0x0f11, 0x0e60, 0x0e70,
                0x0f41, 0x0e60, 0x0e70, 0x0f11, 0x0e60, 0x0e70, 0x0f31, 0x0e60, 0x0e70, 0x0f21,
                0x0e60, 0x0d70, 0x0c50, 0x0d50, 0x0e70, 0x0f31, 0x0e60, 0x0d70, 0x0d80, 0x0d50,
                0x0d70, 0x0b11, 0x0d50, 0x0d70, 0x0c50, 0x0d50, 0x0d40, 0x0c60, 0x0e40, 0x0d70,
                0x0d80, 0x0d50, 0x0d90, 0x0e10, 0x0d30, 0x0d30, 0x0d30, 0x0e90, 0x0d40, 0x0c60,
                0x0d40, 0x0f31, 0x0f21, 0x0b11, 0x0e50, 0x0d60, 0x0b20, 0x0b31, 0x0b41, 0x0b51,
                0x0e50, 0x0d60, 0x0e70, 0x0f21, 0x0f31, 0x0f11, 0x0c50, 0x0c50, 0x0d50, 0x0e90,
                0x0c60, 0x0c60, 0x0e40, 0x0e10, 0x0e90, 0x0c60, 0x0c60, 0x0d90, 0x0e80, 0x0e80,
                0x0e80, 0x0d90, 0x0d60, 0x0d60, 0x0b11, 0x0f41, 0x0f21, 0x0e60, 0x0e10, 0x0e70,
                0x0f11, 0x0f41, 0x0f31, 0x0d60, 0x0d60, 0x0d60, 0x0d60, 0x0c10, 0x0c20, 0x0d70,
                0x0c50, 0x0c50, 0x0d50, 0x0b61, 0x0d70, 0x0c50, 0x0c50, 0x0c50, 0x0c50, 0x0c50,
                0x0c50, 0x0b11, 0x0c30, 0x0c40, 0x0e90, 0x0c60, 0x0c60, 0x0e40, 0x0b11, 0x0e90,
                0x0c60, 0x0c60, 0x0c60, 0x0c60, 0x0c60, 0x0b71, 0x0d40, 0x0b71, 0x0d90, 0x0e70,
                0x0b11, 0x0d60, 0x0e60, 0x0b61, 0x0e70, 0x0d90, 0x0b71, 0x0d60, 0x0d60, 0x0b11,
                0x0d60, 0x0d60, 0x0e80, 0x0b71, 0x0e70, 0x0d60, 0x0b71, 0x0e60, 0x0e10, 0x0e70,
                0x0b11, 0x0d60, 0x0d60, 0x0b71, 0x0c10, 0x0c20, 0x0d60, 0x0d60, 0x0e60, 0x0e70,
                0x0d60, 0x0d60, 0x0e60, 0x0e10, 0x0e70, 0x0d60, 0x0d60, 0x0d90, 0x0d60, 0x0c30,
                0x0c40, 0x0c60, 0x0c60, 0x0c60, 0x0c60, 0x0c60, 0x0e40, 0x0a10, 0x0a22, 0x0a30,
                0x0c10, 0x0c20, 0x0e90, 0x0d40, 0x0d40, 0x0e40, 0x0d60, 0x0f11, 0x0f11, 0x0d60,
                0x0d60, 0x0e60, 0x0d60, 0x0e10, 0x0d60, 0x0c30, 0x0c40, 0x0e70, 0x0f31, 0x0f21,
                0x0e60, 0x0d60, 0x0f21, 0x0f31, 0x0d60, 0x0f21, 0x0b11, 0x0d60, 0x0e10, 0x0d60,
                0x0b71, 0x0b11, 0x0e70, 0x0f11, 0x0f31, 0x0e60, 0x0e20, 0x0e20, 0x0e20, 0x0e20,
                0x0e20, 0x0d50, 0x0d60, 0x0b61, 0x0e50, 0x0d60, 0x0d60, 0x0d70, 0x0e20, 0x0e20,
                0x0d50, 0x0d40, 0x0d40, 0x0b11, 0x0b71, 0x0d40, 0x0d30, 0x0d60, 0x0e10, 0x0e50,
                0x0d60, 0x0e90, 0x0b11, 0x0b61, 0x0d60, 0x0d60, 0x0f31, 0x0f21, 0x0d60, 0x0d60,
                0x0f41, 0x0b11, 0x0d60, 0x0e10, 0x0e50, 0x0b11, 0x0b71, 0x0d30, 0x0d60, 0x0b21,
                0x0b31, 0x0d60, 0x0d60, 0x0d90, 0x0d60, 0x0d60, 0x0e60, 0x0d60, 0x0b11, 0x0d60,
                0x0d60, 0x0e90, 0x0d40, 0x0d40, 0x0d40, 0x0e40, 0x0d60, 0x0d60, 0x0f31, 0x0f11,
                0x0ea0, 0x0d50, 0x0b61, 0x0b61, 0x0b61, 0x0d60, 0x0e70, 0x0f31, 0x0f41, 0x0d60,
                0x0e60, 0x0d60, 0x0d60, 0x0f21, 0x0f11, 0x0d60, 0x0c10, 0x0c20, 0x0b61, 0x0d60,
                0x0d60, 0x0e70, 0x0f11, 0x0f31, 0x0d30, 0x0e60, 0x0b51, 0x0c50, 0x0c50, 0x0c50,
                0x0d50, 0x0c30, 0x0c40, 0x0e10, 0x0d60, 0x0e50, 0x0d70, 0x0c50, 0x0c50, 0x0c50,
                0x0b71, 0x0d40, 0x0b61, 0x0c60, 0x0c60, 0x0c60, 0x0b11, 0x0d60, 0x0e10, 0x0d60,
                0x0b11, 0x0c60, 0x0c60, 0x0c60, 0x0b11, 0x0c60, 0x0d30, 0x0f31, 0x0d60, 0x0f41,
                0x0f21, 0x0e60, 0x0b71, 0x0e10, 0x0b61, 0x0e70, 0x0f21, 0x0f31, 0x0d60, 0x0f31,
                0x0d90, 0x0d60, 0x0f11, 0x0d60, 0x0d60, 0x0d60, 0x0e60, 0x0d30, 0x0e10, 0x0d60,
                0x0e70, 0x0d30, 0x0d60, 0x0d60, 0x0f11, 0x0d60, 0x0d60, 0x0d60, 0x0d30, 0x0d90,
                0x0f11, 0x0e60, 0x0d60, 0x0b71, 0x0d90, 0x0e70, 0x0f41, 0x0d60, 0x0d60, 0x0d60,
                0x0d60, 0x0d90, 0x0d60, 0x0d60, 0x0b71, 0x0d60, 0x0e60, 0x0d60, 0x0d30, 0x0d30,
                0x0e70, 0x0d60, 0x0f21, 0x0d60, 0x0d60, 0x0d30, 0x0b10, 0x0b10, 0x0b10, 0x0b40,
                0x0b10, 0x0b10, 0x0a10, 0x0a22, 0x0a30, 0x0b10, 0x0b10, 0x0b10, 0x0b40, 0x0b50,
                0x0c41, 0x0b10, 0x0b10, 0x0c41, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b50,
                0x0b10, 0x0c61, 0x0c71, 0x0b10, 0x0b10, 0x0c51, 0x0b10, 0x0b50, 0x0c51, 0x0c61,
                0x0c71, 0x0b30, 0x0b20, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0c11,
                0x0b10, 0x0b20, 0x0b10, 0x0b10, 0x0b40, 0x0b10, 0x0b30, 0x0b20, 0x0c11, 0x0b10,
                0x0b10, 0x0b10, 0x0b10, 0x0b40, 0x0b10, 0x0b10, 0x0b20, 0x0c11, 0x0b10, 0x0b10,
                0x0b10, 0x0b10, 0x0b10, 0x0b30, 0x0c11, 0x0b10, 0x0b50, 0x0c61, 0x0c71, 0x0b10,
                0x0b10, 0x0b20, 0x0b10, 0x0b10, 0x0c11, 0x0b10, 0x0c61, 0x0c71, 0x0b30, 0x0b20,
                0x0b10, 0x0b10, 0x0b10, 0x0c11, 0x0b10, 0x0b50, 0x0b20, 0x0b10, 0x0b10, 0x0b10,
                0x0b40, 0x0b10, 0x0b10, 0x0b30, 0x0b20, 0x0c11, 0x0b10, 0x0b10, 0x0c61, 0x0c71,
                0x0b40, 0x0c81, 0x0c61, 0x0c71, 0x0b50, 0x0b10, 0x0b10, 0x0b30, 0x0b40, 0x0b20,
                0x0c41, 0x0b10, 0x0b30, 0x0b20, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b10,
                0x0b10, 0x0b10, 0x0c11, 0x0b10, 0x0b10, 0x0c11, 0x0b50, 0x0b30, 0x0b20, 0x0b10,
                0x0c11, 0x0b10, 0x0b10, 0x0b30, 0x0b20, 0x0c11, 0x0b10, 0x0b10, 0x0b10, 0x0b10,
                0x0b40, 0x0b10, 0x0b30, 0x0b20, 0x0b10, 0x0b30, 0x0b10, 0x0c41, 0x0b30, 0x0b20,
                0x0c61, 0x0c71, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0c61, 0x0c71, 0x0b10,
                0x0b30, 0x0b40, 0x0c51, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b40, 0x0c11,
                0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b30, 0x0b10, 0x0b10, 0x0b10, 0x0b10,
                0x0b10, 0x0b10, 0x0b10, 0x0c11, 0x0b20, 0x0b10, 0x0b10, 0x0b10, 0x0b40, 0x0b10,
                0x0b30, 0x0b10, 0x0b10, 0x0c61, 0x0c71, 0x0b40, 0x0b10, 0x0b10, 0x0b30, 0x0b20,
                0x0b10, 0x0c61, 0x0c71, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0c11, 0x0b10, 0x0b10,
                0x0b10, 0x0b50, 0x0b10, 0x0b30, 0x0b20, 0x0b10, 0x0b40, 0x0b10, 0x0b10, 0x0b40,
                0x0b10, 0x0b10, 0x0b30, 0x0b20, 0x0b10, 0x0b50, 0x0b10, 0x0a10, 0x0a22, 0x0a30,
                0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b30, 0x0b20, 0x0c61, 0x0c71, 0x0b20, 0x0b10,
                0x0c11, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0c81, 0x0b10, 0x0b10, 0x0b10,
                0x0b30, 0x0b40, 0x0b10, 0x0b20, 0x0b10, 0x0b10, 0x0b10, 0x0c81, 0x0b10, 0x0b10,
                0x0b10, 0x0b10, 0x0c11, 0x0c61, 0x0c71, 0x0b30, 0x0b10, 0x0c61, 0x0c71, 0x0c11,
                0x0b40, 0x0b10, 0x0c41, 0x0b10, 0x0c21, 0x0b10, 0x0b50, 0x0b10, 0x0b10, 0x0b10,
                0x0b30, 0x0b20, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0c51, 0x0b10, 0x0b10,
                0x0c41, 0x0b10, 0x0b10, 0x0c11, 0x0b10, 0x0b30, 0x0b20, 0x0b10, 0x0b10, 0x0c11,
                0x0b10, 0x0b50, 0x0b10, 0x0b10, 0x0b10, 0x0c51, 0x0b10, 0x0b10, 0x0b10, 0x0c61,
                0x0c71, 0x0b20, 0x0b50, 0x0c21, 0x0b10, 0x0b10, 0x0b10, 0x0c11, 0x0b10, 0x0b50,
                0x0b10, 0x0c81, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b10,
                0x0b10, 0x0c11, 0x0b10, 0x0c21, 0x0b40, 0x0b30, 0x0b20, 0x0b10, 0x0b10, 0x0b40,
                0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b40, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b10,
                0x0b30, 0x0b20, 0x0c61, 0x0c71, 0x0b10, 0x0b10, 0x0b40, 0x0c61, 0x0c71, 0x0b10,
                0x0b10, 0x0c11, 0x0b10, 0x0b10, 0x0c81, 0x0b30, 0x0b20, 0x0c61, 0x0c71, 0x0b10,
                0x0b30, 0x0b10, 0x0c61, 0x0c71, 0x0b10, 0x0b10, 0x0b10, 0x0c61, 0x0c71, 0x0b10,
                0x0b30, 0x0b20, 0x0b10, 0x0b10, 0x0b50, 0x0b30, 0x0b10, 0x0b10, 0x0b10, 0x0b50,
                0x0b10, 0x0b30, 0x0b20, 0x0b10, 0x0b10, 0x0b30, 0x0b10, 0x0c11, 0x0b10, 0x0b10,
                0x0b30, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0c41, 0x0b30, 0x0b20, 0x0c21, 0x0b10,
                0x0b10, 0x0c81, 0x0c41, 0x0b10, 0x0b10, 0x0b30, 0x0b10, 0x0c21, 0x0b10, 0x0c11,
                0x0c51, 0x0b30, 0x0b20, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0c51, 0x0b10, 0x0c61,
                0x0c71, 0x0b40, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b30, 0x0b20, 0x0b10, 0x0b40,
                0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b50,
                0x0b10, 0x0b10, 0x0a10, 0x0a22, 0x0a30, 0x0b10, 0x0b10, 0x0b40, 0x0b10, 0x0b30,
                0x0b20, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b40, 0x0b10, 0x0b40, 0x0b10,
                0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b30, 0x0b20, 0x0c81, 0x0c61, 0x0c71, 0x0b20,
                0x0b40, 0x0b20, 0x0b10, 0x0b30, 0x0c61, 0x0c71, 0x0c81, 0x0b10, 0x0b10, 0x0b10,
                0x0b10, 0x0b10, 0x0c21, 0x0b10, 0x0b40, 0x0b10, 0x0c21, 0x0b10, 0x0b50, 0x0b40,
                0x0c31, 0x0b40, 0x0b10, 0x0b10, 0x0c21, 0x0b10, 0x0b20, 0x0b10, 0x0b10, 0x0b10,
                0x0c61, 0x0c71, 0x0c21, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0c61, 0x0c71,
                0x0c21, 0x0b20, 0x0b40, 0x0b10, 0x0b10, 0x0b10, 0x0b20, 0x0b10, 0x0b10, 0x0b10,
                0x0b40, 0x0b10, 0x0b10, 0x0b10, 0x0b50, 0x0b10, 0x0b10, 0x0b10, 0x0c41, 0x0b10,
                0x0b30, 0x0b20, 0x0c21, 0x0c31, 0x0c21, 0x0b10, 0x0b10, 0x0b40, 0x0b10, 0x0b50,
                0x0b10, 0x0b50, 0x0c41, 0x0c51, 0x0b10, 0x0b30, 0x0b20, 0x0b10, 0x0b10, 0x0b10,
                0x0b40, 0x0c21, 0x0c21, 0x0b10, 0x0b10, 0x0b40, 0x0b40, 0x0c51, 0x0b10, 0x0b10,
                0x0c21, 0x0c41, 0x0b40, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b30, 0x0c61, 0x0c71,
                0x0b10, 0x0b10, 0x0b10, 0x0b40, 0x0b10, 0x0b20, 0x0c51, 0x0c61, 0x0c71, 0x0b10,
                0x0b10, 0x0b50, 0x0b30, 0x0b20, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b10,
                0x0b20, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0c11, 0x0b20, 0x0b10,
                0x0b30, 0x0b10, 0x0b10, 0x0c11, 0x0b40, 0x0b20, 0x0b10, 0x0b10, 0x0b50, 0x0c21,
                0x0c71, 0x0b10, 0x0b10, 0x0c11, 0x0b10, 0x0b30, 0x0b10, 0x0c11, 0x0b10, 0x0b30,
                0x0b20, 0x0b10, 0x0c21, 0x0c71, 0x0b40, 0x0b20, 0x0b10, 0x0b10, 0x0b10, 0x0c21,
                0x0b30, 0x0b10, 0x0b50, 0x0b10, 0x0b30, 0x0c61, 0x0c71, 0x0b10, 0x0b20, 0x0b10,
                0x0b50, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b30, 0x0b10, 0x0b10, 0x0b10, 0x0b30,
                0x0b20, 0x0b10, 0x0b30, 0x0b20, 0x0b10, 0x0b10, 0x0b10, 0x0b10, 0x0b40, 0x0b10,
                0x0b10, 0x0d10, 0x0d30, 0x0d40, 0x0d10, 0x0d20, 0x0d20, 0x0a10, 0x0a22, 0x0a30,
                0x0d10, 0x0d10, 0x0db0, 0x0d70, 0x0d80, 0x0d10, 0x0db0, 0x0d50, 0x0d60, 0x0b61,
                0x0c11, 0x0d10, 0x0d30, 0x0d40, 0x0d10, 0x0d20, 0x0b41, 0x0b51, 0x0d90, 0x0da0,
                0x0dc0, 0x0b51, 0x0d10, 0x0d30, 0x0d40, 0x0b11, 0x0d20, 0x0d50, 0x0d60, 0x0d10,
                0x0d10, 0x0c11, 0x0db0, 0x0d10, 0x0d20, 0x0c21, 0x0c11, 0x0d20, 0x0d50, 0x0d60,
                0x0db0, 0x0d10, 0x0b71, 0x0b81, 0x0b11, 0x0d30, 0x0d40, 0x0d20, 0x0d30, 0x0d40,
                0x0c11, 0x0d20, 0x0dc0, 0x0d10, 0x0d20, 0x0dc0, 0x0d20, 0x0db0, 0x0d10, 0x0dc0,
                0x0d50, 0x0d60, 0x0d10, 0x0d50, 0x0d60, 0x0d10, 0x0d30, 0x0d40, 0x0b21, 0x0d10,
                0x0b51, 0x0d10, 0x0d30, 0x0d40, 0x0d10, 0x0db0, 0x0b41, 0x0d10, 0x0b11, 0x0d30,
                0x0d40, 0x0d50, 0x0d60, 0x0b31, 0x0d30, 0x0d40, 0x0b41, 0x0d50, 0x0d60, 0x0d10,
                0x0b51, 0x0d10, 0x0d20, 0x0c21, 0x0d50, 0x0d60, 0x0d20, 0x0d30, 0x0d40, 0x0d50,
                0x0d60, 0x0d10, 0x0b51, 0x0b71, 0x0b81, 0x0d10, 0x0dc0, 0x0db0, 0x0d30, 0x0d40,
                0x0d10, 0x0b21, 0x0d50, 0x0d60, 0x0d10, 0x0d20, 0x0db0, 0x0d10, 0x0d70, 0x0d80,
                0x0db0, 0x0d20, 0x0d10, 0x0d50, 0x0d60, 0x0c21, 0x0b31, 0x0d10, 0x0d10, 0x0c11,
                0x0db0, 0x0c21, 0x0d20, 0x0d90, 0x0da0, 0x0c11, 0x0d10, 0x0b51, 0x0d10, 0x0d20,
                0x0b11, 0x0d30, 0x0d40, 0x0d70, 0x0d80, 0x0c21, 0x0d30, 0x0d40, 0x0d10, 0x0d10,
                0x0db0, 0x0b61, 0x0d10, 0x0dc0, 0x0d70, 0x0d80, 0x0d50, 0x0d60, 0x0d90, 0x0da0,
                0x0dc0, 0x0d50, 0x0d60, 0x0b51, 0x0d20, 0x0d10, 0x0d30, 0x0d40, 0x0d10, 0x0d90,
                0x0da0, 0x0d10, 0x0d10, 0x0c11, 0x0d10, 0x0d10, 0x0d10, 0x0d10, 0x0c11, 0x0d30,
                0x0d40, 0x0d50, 0x0d60, 0x0c21, 0x0db0, 0x0d10, 0x0dc0, 0x0c21, 0x0db0, 0x0d30,
                0x0d40, 0x0d10, 0x0d70, 0x0d80, 0x0d50, 0x0d60, 0x0d10, 0x0d70, 0x0d80, 0x0b41,
                0x0d20, 0x0db0, 0x0d10, 0x0d10, 0x0d50, 0x0d60, 0x0d10, 0x0d90, 0x0da0, 0x0d10,
                0x0d10, 0x0d10, 0x0d90, 0x0da0, 0x0d10, 0x0d10, 0x0d10, 0x0d20, 0x0d10, 0x0d20,
                0x0d70, 0x0d80, 0x0a10, 0x0a22, 0x0a30, 0x0d20, 0x0d20, 0x0d10, 0x0d10, 0x0d30,
                0x0d40, 0x0d10, 0x0d10, 0x0d20, 0x0d10, 0x0d90, 0x0da0, 0x0d70, 0x0d80, 0x0d10,
                0x0d70, 0x0d80, 0x0d20, 0x0d20, 0x0d50, 0x0d60, 0x0d10, 0x0c11, 0x0d70, 0x0d80,
                0x0d10, 0x0d10, 0x0d90, 0x0da0, 0x0d20, 0x0d90, 0x0da0, 0x0d30, 0x0d40, 0x0b41,
                0x0d10, 0x0d70, 0x0d80, 0x0d90, 0x0da0, 0x0d10, 0x0d20, 0x0d10, 0x0c11, 0x0d10,
                0x0d70, 0x0d80, 0x0d50, 0x0d60, 0x0d70, 0x0d80, 0x0d90, 0x0da0, 0x0d10, 0x0b11,
                0x0d70, 0x0d80, 0x0c11, 0x0d10, 0x0b51, 0x0d90, 0x0da0, 0x0b11, 0x0db0, 0x0d90,
                0x0da0, 0x0d10, 0x0db0, 0x0d20, 0x0d20, 0x0d90, 0x0da0, 0x0d20, 0x0d20, 0x0d10,
                0x0d10, 0x0d10, 0x0d70, 0x0d80, 0x0d10, 0x0d10, 0x0d70, 0x0d80, 0x0d10, 0x0d30,
                0x0d40, 0x0b61, 0x0d70, 0x0d80, 0x0d20, 0x0c11, 0x0d20, 0x0d90, 0x0da0, 0x0d30,
                0x0d40, 0x0d90, 0x0da0, 0x0b41, 0x0d50, 0x0d60, 0x0d10, 0x0d90, 0x0da0, 0x0d10,
                0x0db0, 0x0d10, 0x0d10, 0x0b21, 0x0d50, 0x0d60, 0x0d10, 0x0b11, 0x0c21, 0x0c11,
                0x0d70, 0x0d90, 0x0d10, 0x0b11, 0x0db0, 0x0d70, 0x0d80, 0x0b41, 0x0b31, 0x0b11,
                0x0d10, 0x0d10, 0x0d20, 0x0d70, 0x0d80, 0x0d90, 0x0da0, 0x0d10, 0x0d70, 0x0d80,
                0x0d90, 0x0da0, 0x0d10, 0x0d10, 0x0d70, 0x0d80, 0x0d20, 0x0d10, 0x0d90, 0x0da0,
                0x0d10, 0x0c11, 0x0d10, 0x0d90, 0x0da0, 0x0b11, 0x0db0, 0x0d30, 0x0d40, 0x0d90,
                0x0da0, 0x0d20, 0x0b11, 0x0d10, 0x0d20, 0x0d30, 0x0d40, 0x0d10, 0x0d10, 0x0d10,
                0x0d10, 0x0d20, 0x0d50, 0x0d60, 0x0c21, 0x0d10, 0x0b41, 0x0b21, 0x0d10, 0x0b51,
                0x0d50, 0x0d60, 0x0b11, 0x0d10, 0x0b41, 0x0d10, 0x0d10, 0x0b11, 0x0d10, 0x0c11,
                0x0c11, 0x0d10, 0x0b31, 0x0d10, 0x0d10, 0x0d70, 0x0d80, 0x0d10, 0x0b51, 0x0d70,
                0x0d80, 0x0d10, 0x0d70, 0x0d80, 0x0b61, 0x0d20, 0x0d20, 0x0d10, 0x0d20, 0x0d20,
                0x0d90, 0x0da0, 0x0d20, 0x0d10, 0x0d90, 0x0da0, 0x0d10, 0x0d90, 0x0da0, 0x0d20,
                0x0d10, 0x0d30, 0x0d40, 0x0dc0, 0x0d20, 0x0d10, 0x0d20, 0x0a10, 0x0a22, 0x0a30,
                0x0d30, 0x0d40, 0x0d10, 0x0d10, 0x0d10, 0x0d10, 0x0d50, 0x0d60, 0x0d20, 0x0d20,
                0x0d20, 0x0d10, 0x0d20, 0x0d20, 0x0dc0, 0x0d50, 0x0d60, 0x0d20, 0x0b21, 0x0d10,
                0x0d20, 0x0d30, 0x0d40, 0x0d10, 0x0b21, 0x0d20, 0x0d10, 0x0d10, 0x0d20, 0x0d30,
                0x0d40, 0x0d10, 0x0b11, 0x0b31, 0x0b11, 0x0d10, 0x0d50, 0x0d60, 0x0b11, 0x0b31,
                0x0b11, 0x0d10, 0x0d20, 0x0d10, 0x0d50, 0x0d60, 0x0d70, 0x0d80, 0x0dc0, 0x0db0,
                0x0d20, 0x0d30, 0x0d40, 0x0d30, 0x0d40, 0x0d20, 0x0d10, 0x0d70, 0x0d80, 0x0d10,
                0x0b21, 0x0d90, 0x0da0, 0x0d30, 0x0d40, 0x0d10, 0x0d50, 0x0d60, 0x0d50, 0x0d60,
                0x0d10, 0x0d10, 0x0d90, 0x0da0, 0x0b11, 0x0b31, 0x0b11, 0x0d10, 0x0d50, 0x0d60,
                0x0b21, 0x0d10, 0x0dc0, 0x0d70, 0x0d80, 0x0c21, 0x0d10, 0x0d20, 0x0d10, 0x0d30,
                0x0d40, 0x0dc0, 0x0d10, 0x0dc0, 0x0b11, 0x0b31, 0x0d20, 0x0b21, 0x0d90, 0x0da0,
                0x0d10, 0x0d10, 0x0d30, 0x0d40, 0x0d50, 0x0d60, 0x0d10, 0x0d20, 0x0d10, 0x0dc0,
                0x0db0, 0x0b11, 0x0b31, 0x0b41, 0x0d20, 0x0dc0, 0x0d10, 0x0d50, 0x0d60, 0x0d10,
                0x0d10, 0x0b21, 0x0d10, 0x0d10, 0x0d30, 0x0d40, 0x0d10, 0x0d20, 0x0d10, 0x0d20,
                0x0d10, 0x0b21, 0x0d10, 0x0d20, 0x0d20, 0x0b41, 0x0b31, 0x0b11, 0x0d10, 0x0d50,
                0x0d60, 0x0d20, 0x0dc0, 0x0d30, 0x0d40, 0x0b11, 0x0b31, 0x0b51, 0x0d30, 0x0d40,
                0x0d10, 0x0d10, 0x0d30, 0x0d40, 0x0d10, 0x0dc0, 0x0d10, 0x0d10, 0x0d50, 0x0d60,
                0x0d10, 0x0d10, 0x0dc0, 0x0d50, 0x0d60, 0x0db0, 0x0d10, 0x0d50, 0x0d60, 0x0d20,
                0x0d10, 0x0d20, 0x0b21, 0x0b11, 0x0d30, 0x0d40, 0x0dc0, 0x0d10, 0x0d10, 0x0dc0,
                0x0d10, 0x0db0, 0x0d20, 0x0b21, 0x0d10, 0x0d20, 0x0d20, 0x0b31, 0x0d10, 0x0d50,
                0x0d60, 0x0d10, 0x0b11, 0x0b11, 0x0d30, 0x0d40, 0x0d10, 0x0b11, 0x0b31, 0x0d10,
                0x0d10, 0x0d10, 0x0d20, 0x0d10, 0x0dc0, 0x0d10, 0x0d10, 0x0d20, 0x0d10, 0x0d50,
                0x0d60, 0x0d10, 0x0d20, 0x0db0, 0x0dc0, 0x0d20
            };

            // Same Tank instance as owner; quit and notifyDestroyed are called through this field.
            this.midlet = midlet;
            // Small monospace font, set on the Graphics at the start of each paint.
            font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

            state[6] = 1;
            state[0] = getWidth();
            state[1] = getHeight();

            // Centers the fixed 128 x 128 play area. For example, a 176 x 208 screen gives offsets
            // 24 and 40. A screen smaller than 128 gets offset 0, and the area runs past its right
            // or bottom edge.
            state[2] = (state[0] - 128) / 2;
            state[3] = (state[1] - 128) / 2;

            if (state[2] < 0) {
                state[2] = 0;
            }
            if (state[3] < 0) {
                state[3] = 0;
            }
        }

        /**
         * Draws the screen for the current stage, state[4]. Most stages draw only when state[6] is
         * 1 and draw nothing otherwise. The flag is cleared at the end, so the next paint does no
         * full redraw unless run sets it again.
         */
        protected void paint(Graphics g) {
            canvasGraphics = g;
            // Moves the origin to the corner of the centered play area, so every stage below works
            // in play-area coordinates.
            canvasGraphics.translate(state[2], state[3]);
            canvasGraphics.setFont(font);
            if (state[6] == 1) {
                canvasGraphics.setColor(0xFF, 0xFF, 0xFF);
                canvasGraphics.fillRect(0, 0, state[0], state[1]);
            }
            switch (state[4]) {
                case 0:
                    // run raises the redraw flag while state[9], after its increment, is 1 to 11
                    // or 21. So montImage is drawn on eleven frames and logoImage on one, both
                    // centered at 64, 64.
                    if (state[6] == 1 & state[9] > 0 & state[9] < 30) {
                        canvasGraphics.setColor(0xFF, 0xFF, 0xFF);
                        canvasGraphics.fillRect(0, 0, state[0], state[1]);
                        if (state[9] < 15){
                            if (montImage == null)
                                try{
                                    montImage = Image.createImage("/mont40.png");
                                }catch (Exception e) {
                                    System.out.println("load LOGO err" + e);
                                }
                            canvasGraphics.drawImage(montImage, 64, 64, Graphics.VCENTER | Graphics.HCENTER);
                        }
                        else if (state[9] < 30){
                            canvasGraphics.drawImage(logoImage, 64, 64, Graphics.VCENTER | Graphics.HCENTER);
                        }
                    }
                    break;
                // Redrawn every frame whatever the flag. It releases the splash images and draws a
                // bar filled state[9] * 80 / 33 px wide, 33 being the number of images. For
                // example, after 13 images the bar is 31 px. state[9] keeps counting across the
                // three packs, so the bar never resets.
                case 1:
                    canvasGraphics.setColor(0xFF, 0xFF, 0xFF);
                    canvasGraphics.fillRect(0, 0, state[0], state[1]);
                    canvasGraphics.setColor(0, 0, 0);
                    montImage = null;
                    logoImage = null;
                    System.gc();
                    canvasGraphics.drawString("请稍候...", 64, 90, Graphics.BOTTOM | Graphics.HCENTER);
                    canvasGraphics.drawRect(24, 105, 82, 7);
                    canvasGraphics.setColor(200, 0xff, 0xff);
                    canvasGraphics.fillRect(25, 106, state[9] * 80 / 33, 6);
                    break;
                // Title screen: images[0] at 16, 16 and images[4] in the soft-key row at y 116.
                case 3:
                    if (state[6] == 1) {
                    	canvasGraphics.setColor(0x00,0x00,0x00);
                    	canvasGraphics.fillRect(0,0,state[0],state[1]);
                    	drawSprite(0,16,16);
                        drawSprite(4,0,116);
                    }
                    break;
                // Five menu rows 20 px apart from y 32. images[1] is drawn beside row state[8] at
                // y 24 + 20 * row, which the chain below spells out row by row.
                case 4:
                    if (state[6] == 1) {
                        canvasGraphics.setColor(0x00,0x00,0x00);
                    	canvasGraphics.fillRect(0,0,state[0],state[1]);
                        canvasGraphics.setColor(0xFF,0xFF,0xFF);
                        
                        canvasGraphics.drawString("开始游戏", 64, 32, Graphics.BOTTOM | Graphics.HCENTER);
                        canvasGraphics.drawString("游戏设定", 64, 52, Graphics.BOTTOM | Graphics.HCENTER);
                        canvasGraphics.drawString("游戏纪录", 64, 72, Graphics.BOTTOM | Graphics.HCENTER);
                        canvasGraphics.drawString("帮    助", 64, 92, Graphics.BOTTOM | Graphics.HCENTER);
                        canvasGraphics.drawString("退    出", 64, 112, Graphics.BOTTOM | Graphics.HCENTER);

                        if (state[8] == 0) {
                            drawSprite(1,19,24);
                        } else if (state[8] == 1) {
                            drawSprite(1,19,44);
                        } else if (state[8] == 2) {
                            drawSprite(1,19,64);
                        } else if (state[8] == 3) {
                            drawSprite(1,19,84);
                        } else if (state[8] == 4) {
                            drawSprite(1,19,104);
                        }

                        drawSprite(5,0,116);
                    }
                    break;
                // The labels and colored bars are drawn only on a full redraw. The three black
                // rectangles and the tanks are drawn every frame. Each rectangle starts at 89 +
                // state[9] and is 30 - state[9] wide, so as run raises state[9] by 5 from 0 to 25
                // it uncovers the bars from the left.
                case 5:
                    if (state[6] == 1) {
                    	canvasGraphics.setColor(0x00,0x00,0x00);
                    	canvasGraphics.fillRect(0,0,state[0],state[1]);
                        canvasGraphics.setColor(0xFF,0xFF,0xFF);
                        //draw tanks
                        canvasGraphics.setColor(0xFF,0xFF,0x00);
                        canvasGraphics.drawString("选择你的战车", 64, 16, Graphics.BOTTOM | Graphics.HCENTER);
                        canvasGraphics.setColor(0xFF,0xFF,0xFF);
                        canvasGraphics.drawString("均衡型", 30 + 4, 16 + 8, Graphics.TOP | Graphics.HCENTER);
                        canvasGraphics.drawString("重  型", 30 + 4, 16 + 8 + 35, Graphics.TOP | Graphics.HCENTER);
                        canvasGraphics.drawString("轻  型", 30 + 4, 16 + 8 + 70, Graphics.TOP | Graphics.HCENTER);

                        for (int i = - 1; i < 2; i ++) {
                            canvasGraphics.drawString("攻击:", 74, 64 + 35 * i - 5, Graphics.TOP | Graphics.HCENTER);
                            canvasGraphics.drawString("速度:", 74, 64 + 35 * i - 5 + 15, Graphics.TOP | Graphics.HCENTER);
                        }

                        canvasGraphics.setColor(0xFF,0xFF,0x00);
                        canvasGraphics.fillRect(94, 24, 20, 10);
                        canvasGraphics.fillRect(94, 24 + 15, 20, 10);

                        canvasGraphics.setColor(0xFF,0x00,0x00);
                        canvasGraphics.fillRect(94, 24 + 35, 25, 10);
                        canvasGraphics.setColor(0x00,0xFF,0xFF);
                        canvasGraphics.fillRect(94, 24 + 35 + 15, 15, 10);

                        canvasGraphics.setColor(0x00,0xFF,0xFF);
                        canvasGraphics.fillRect(94, 24 + 70, 15, 10);
                        canvasGraphics.setColor(0xFF,0x00,0x00);
                        canvasGraphics.fillRect(94, 24 + 70 + 15, 25, 10);

                        drawSprite(5,0,116);
                    }

                    canvasGraphics.setColor(0x00,0x00,0x00);
                    canvasGraphics.fillRect(89 + state[9], 14, 30 - state[9], 40);
                    canvasGraphics.fillRect(89 + state[9], 14 + 35, 30 - state[9], 40);
                    canvasGraphics.fillRect(89 + state[9], 14 + 70, 30 - state[9], 40);
                    // The selected row's tank is drawn with kinds 3 to 5, which drawUnit always
                    // animates. The other rows use kinds 0 to 2, which stay still here because
                    // state[17] is -1 on this screen.
                    if (state[8] == 0) {
                        drawSprite(1,9,16 + 8 + 13);
                        drawUnit(25 + 4,35 + 4, 3, 3);
                        drawUnit(25 + 4,70 + 4, 2, 3);
                        drawUnit(25 + 4,105 + 4, 1, 3);
                    } else if (state[8] == 1) {
                        drawSprite(1,9,16 + 8 + 13 + 35);
                        drawUnit(25 + 4,35 + 4, 0, 3);
                        drawUnit(25 + 4,70 + 4, 5, 3);
                        drawUnit(25 + 4,105 + 4, 1, 3);
                    } else if (state[8] == 2) {
                        drawSprite(1,9,16 + 8 + 13 + 70);
                        drawUnit(25 + 4,35 + 4, 0, 3);
                        drawUnit(25 + 4,70 + 4, 2, 3);
                        drawUnit(25 + 4,105 + 4, 4, 3);
                    }
                    break;
                case 7:
                    if (state[6] == 1) {
                    	canvasGraphics.setColor(0x00,0x00,0x00);
                    	canvasGraphics.fillRect(0,0,state[0],state[1]);
                        // Nine columns and eight rows of 16 px cover the 128 x 112 view plus one
                        // partial tile whenever the camera is not on a tile edge. Each tile is
                        // drawn at its offset minus camera % 16. For example, with camera x 20,
                        // column 0 is drawn at x -4 and shows map column 1.
                        for (int y = 0; y < 8; y ++) {
                            for (int x = 0; x < 9; x ++) {
                                int tile = terrainHigh(x*16 + state[21], y*16 + state[22]);
                                drawTile(x*16 - state[21] % 16, y*16 - state[22] % 16, tile);
                            }
                        }

                        // state[29] becomes nonzero once all the level's enemies are finished.
                        // From then on the backdrop is drawn over the top row at world x 96. Above
                        // 2 it shows its second 48 px frame, the same threshold at which
                        // updateGame starts its end-of-level test. drawHint at screen 56, 8 is
                        // added only while the player's y + 8 is above 56.
                        if (state[29] >= 1) {
                            canvasGraphics.setClip(96 - state[21],0 - state[22],48,16);
                            int f = 0;
                            if (state[29] > 2) {
                                f = 48;
                            }
                            canvasGraphics.drawImage(images[stageBackdrops[state[30] / 3]], 96 - state[21] - f, 0 - state[22], Graphics.TOP | Graphics.LEFT);
                            canvasGraphics.setClip(0,0,128,128);
                            if (state[20] + 8 > 56) {
                                drawHint(56, 8, 0);
                            }
                        }

                        // Pickups are drawn first, so tanks, wrecks and shells cover them. Each
                        // blinks: it is visible 5 of every 6 frames while more than 10 frames of
                        // its life remain, and every other frame after that.
                        for (int i = listHeads[2]; i != -1; i = prevUnit[i]) {
                            switch (unitType[i]) {
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                    if ((unitDir[i] <= 10 && state[10] % 2 == 0) || (unitDir[i] > 10 && state[10] % 6 < 5)) {
                                        drawPellet(unitX[i] - state[21], unitY[i] - state[22], unitType[i] - 5);
                                    }
                                    break;
                            }
                        }

                        // Enemy kind k is drawn as sprite kind k + 3. Kinds 0 and 2 start with
                        // more than 1 hit point and get the drawShield overlay once damaged; kind
                        // 1 has only 1 to lose.
                        for (int i = listHeads[2]; i != -1; i = prevUnit[i]) {
                            switch (unitType[i]) {
                                case 0:
                                    drawUnit(unitX[i] - state[21], unitY[i] - state[22], 3, unitDir[i]);
                                    if (unitHp[i] < unitHealth[0]) {
                                        drawShield(unitX[i] - state[21], unitY[i] - state[22], unitDir[i]);
                                    }
                                    break;
                                case 1:
                                    drawUnit(unitX[i] - state[21], unitY[i] - state[22], 4, unitDir[i]);
                                    break;
                                case 2:
                                    drawUnit(unitX[i] - state[21], unitY[i] - state[22], 5, unitDir[i]);
                                    if (unitHp[i] < unitHealth[2]) {
                                        drawShield(unitX[i] - state[21], unitY[i] - state[22], unitDir[i]);
                                    }
                                    break;
                                case 3:
                                    drawWreck(unitX[i] - state[21], unitY[i] - state[22], unitDir[i]);
                                    break;
                                case 4:
                                    // Enemy shells use shot frame 0, with their own heading as the
                                    // orientation.
                                    drawBullet(unitX[i] - state[21], unitY[i] - state[22], 0, unitDir[i]);
                                    break;
                            }
                        }

                        // Each case passes bulletState / 4 as the shot kind and bulletState % 4 as
                        // the heading. An empty slot, -1, matches no case and draws nothing.
                        for (int i = 2; i >= 0; i --) {
                            switch (bulletState[i]) {
                                case 0:
                                    drawBullet(bulletX[i] - state[21], bulletY[i] - state[22], 0, 0);
                                    break;
                                case 1:
                                    drawBullet(bulletX[i] - state[21], bulletY[i] - state[22], 0, 1);
                                    break;
                                case 2:
                                    drawBullet(bulletX[i] - state[21], bulletY[i] - state[22], 0, 2);
                                    break;
                                case 3:
                                    drawBullet(bulletX[i] - state[21], bulletY[i] - state[22], 0, 3);
                                    break;
                                case 4:
                                    drawBullet(bulletX[i] - state[21], bulletY[i] - state[22], 1, 0);
                                    break;
                                case 5:
                                    drawBullet(bulletX[i] - state[21], bulletY[i] - state[22], 1, 1);
                                    break;
                                case 6:
                                    drawBullet(bulletX[i] - state[21], bulletY[i] - state[22], 1, 2);
                                    break;
                                case 7:
                                    drawBullet(bulletX[i] - state[21], bulletY[i] - state[22], 1, 3);
                                    break;
                                case 8:
                                    drawBullet(bulletX[i] - state[21], bulletY[i] - state[22], 2, 0);
                                    break;
                                case 9:
                                    drawBullet(bulletX[i] - state[21], bulletY[i] - state[22], 2, 1);
                                    break;
                                case 10:
                                    drawBullet(bulletX[i] - state[21], bulletY[i] - state[22], 2, 2);
                                    break;
                                case 11:
                                    drawBullet(bulletX[i] - state[21], bulletY[i] - state[22], 2, 3);
                                    break;
                                case 12:
                                    drawBullet(bulletX[i] - state[21], bulletY[i] - state[22], 3, 0);
                                    break;
                                case 13:
                                    drawBullet(bulletX[i] - state[21], bulletY[i] - state[22], 3, 1);
                                    break;
                                case 14:
                                    drawBullet(bulletX[i] - state[21], bulletY[i] - state[22], 3, 2);
                                    break;
                                case 15:
                                    drawBullet(bulletX[i] - state[21], bulletY[i] - state[22], 3, 3);
                                    break;
                            }
                        }

                        // While immortal, drawBeam draws under the player sprite; both are placed
                        // at the player's world position minus the camera.
                        if (state[27] > 0) {
                            drawBeam(state[19] - state[21], state[20] - state[22], state[15]);
                        }
                        // state[23] is the death countdown, and the player is hidden while it
                        // runs.
                        if (state[23] == 0) {
                            drawUnit(state[19] - state[21], state[20] - state[22], state[14], state[15]);
                        }

                        // Immortal timer at the top right: a pickup icon and the seconds left,
                        // state[27] / 10, since a frame is 100 ms. For example, 200 frames shows
                        // 20. In the last 20 frames the icon blinks every other frame.
                        if (state[27] > 0) {
                            if (state[27] > 20 || state[10] % 2 == 0) {
                                drawPellet(103, 5, 4);
                            }
                            drawNumber(state[27] / 10, 123, 7, 8);
                        }

                        // Slow-down timer, drawn the same way and moved 18 px lower when the
                        // immortal timer holds the first place. drawPellet maps kinds 3 and 4 to
                        // the same image columns as pickup types 8 and 9, so these icons match the
                        // pickups.
                        if (state[26] > 0) {
                            int d = 0;
                            if (state[27] > 0) {
                                d += 18;
                            }
                            if (state[26] > 20 || state[10] % 2 == 0) {
                                drawPellet(103, 5 + d, 3);
                            }
                            drawNumber(state[26] / 10, 123, 7 + d, 8);
                        }

                        canvasGraphics.setColor(0,0,0);
                        canvasGraphics.fillRect(0,0,state[0],0);
                        canvasGraphics.fillRect(0,0,0,112);
                        canvasGraphics.fillRect(128,0,0,112);
                        // Blanks the 17 px strip below the 112 px view before drawHud paints its
                        // box over part of it.
                        canvasGraphics.fillRect(0,112,state[0],17);

                        drawHud();

                        
                        // Dialogue overlay. state[13] picks the dialogue and state[12] its phase,
                        // and state[9] drives each phase as run advances it. On level 0 the view
                        // behind the box is blacked out.
                        if (state[11] == 4) {
                            if (state[30] == 0) {
                                canvasGraphics.setColor(0,0,0);
                                canvasGraphics.fillRect(0, 0, 128, 112);
                            }
                            int f = 0;

                            // Dialogue 5 shares portrait image 32 with dialogue 4, but its frames
                            // are read 64 px further along.
                            if (state[13] == 5) {
                                f = 64;
                            }
                            switch (state[12]) {
                                case 0:
                                    // The box opens from its middle. The clip spans 60 - state[9]
                                    // to 60 + state[9], so at state[9] 25 it covers rows 35 to 84,
                                    // the whole box.
                                    canvasGraphics.setClip(0, 60 - state[9], 128, state[9] * 2);
                                    canvasGraphics.setColor(0,0,0);
                                    canvasGraphics.fillRect(0, 35, 128, 50);
                                    canvasGraphics.setColor(255,255,255);
                                    canvasGraphics.drawRect(0, 60 - state[9], 128 - 1, state[9] * 2 - 1);
                                    canvasGraphics.setClip(0,0,128,128);
                                    break;
                                case 1:
                                    canvasGraphics.setColor(0,0,0);
                                    canvasGraphics.fillRect(0, 35, 128, 50);
                                    canvasGraphics.setColor(255,255,255);
                                    canvasGraphics.drawRect(0, 35, 128 - 1, 50 - 1);

                                    // The portrait is placed at 2 - 32 - f inside a 32 px clip, so
                                    // its second 32 px frame shows. The black rect covers from 2 +
                                    // state[9] to the right edge of the clip, so the portrait is
                                    // uncovered left to right as state[9] rises by 10.
                                    canvasGraphics.setClip(2, 43, 32, 32);

                                    drawSprite(portraitIds[state[13] - 1],2 - 32 - f, 43);

                                    canvasGraphics.setColor(0,0,0);
                                    canvasGraphics.fillRect(2 + state[9], 43, 32 - state[9], 32);
                                    canvasGraphics.setClip(0,0,128,128);
                                    break;
                                case 2:
                                    canvasGraphics.setColor(0,0,0);
                                    canvasGraphics.fillRect(0, 35, 128, 50);
                                    canvasGraphics.setColor(255,255,255);
                                    canvasGraphics.drawRect(0, 35, 128 - 1, 50 - 1);

                                    canvasGraphics.setClip(2, 43, 32, 32);
                                    // While text is still being uncovered (state[9] > 0), the
                                    // portrait alternates between its first and second frame on
                                    // each frame. After that it holds the second.
                                    if (state[9] > 0) {
                                        drawSprite(portraitIds[state[13] - 1],2 - (state[10] % 2) * 32 - f, 43);
                                    } else {
                                        drawSprite(portraitIds[state[13] - 1],2 - 32 - f, 43);
                                    }
                                    canvasGraphics.setClip(0,0,128,128);
                                    canvasGraphics.setColor(0xFF,0xFF,0xFF);
                                    // textLine is the index of the line being uncovered. With 4
                                    // lines, state[9] 300 gives 3 - 3 = 0 and 100 gives 2. From
                                    // textLine 2 on the box scrolls and shows lines textLine - 1
                                    // and textLine. When state[9] is between -86 and 0, integer
                                    // division gives 0 and textLine stays on the last line.
                                    int textLine = stageText[state[13] - 1].length - 1 - state[9] / 87;
                                    for (int i = 0; i < 2; i ++) {
                                        if (textLine < 2) {
                                            canvasGraphics.drawString(stageText[state[13] - 1][i], 40, 45 + i * 15, Graphics.TOP | Graphics.LEFT);
                                        } else
                                            canvasGraphics.drawString(stageText[state[13] - 1][textLine - 2 + 1 + i], 40, 45 + i * 15, Graphics.TOP | Graphics.LEFT);
                                    }

                                    canvasGraphics.setColor(0x0,0x0,0);
                                    if (textLine < 2) {
                                        // A black bar as wide as state[9] % 87 covers the part of
                                        // line textLine not yet uncovered, shrinking from the
                                        // right. Lines after textLine are blanked whole.
                                        canvasGraphics.fillRect(128 - 1 - state[9] % 87, 45 + textLine * 15, state[9] % 87, 15);
                                        for (int i = textLine + 1 ; i < 2; i ++) {
                                                canvasGraphics.fillRect(40, 45 + i * 15, 87, 15);
                                        }
                                    } else {
                                        // Once the box scrolls, the line being uncovered is always
                                        // the lower row at y 60, so only that row gets the
                                        // covering bar.
                                        canvasGraphics.fillRect(128 - 1 - state[9] % 87, 45 + 15, state[9] % 87, 15);
                                    }
                                    break;
                            }
                        }

                        // Game over (state[11] 2) blacks out the view and centers images[11] on
                        // it.
                        if (state[11] == 2) {
                            canvasGraphics.setColor(0,0,0);
                            canvasGraphics.fillRect(0, 0, 128, 112);
                            canvasGraphics.drawImage(images[11], 64, 56, Graphics.VCENTER | Graphics.HCENTER);

                        }
                        // Victory (state[11] 1) blacks out the view and writes one red line at its
                        // center.
                        if (state[11] == 1) {
                            canvasGraphics.setColor(0,0,0);
                            canvasGraphics.fillRect(0, 0, 128, 112);
                            canvasGraphics.setColor(255,0,0);
                            canvasGraphics.drawString("游戏胜利", 64, 56, Graphics.BOTTOM | Graphics.HCENTER);
                        }
                        // Level card and opening. While state[9] is under 100 the view is grey and
                        // shows level / 3 + 1 and level % 3 + 1; level 4, for example, shows 2 and
                        // 2. From 100 on, grey bars of height 56 - (state[9] - 100) cover the top
                        // and bottom, so the view opens from the middle as state[9] grows.
                        if (state[11] == 3) {
                            canvasGraphics.setColor(100,100,100);
                            if (state[9] < 100) {
                                canvasGraphics.fillRect(0, 0, 128, 112);
                                // Narrows the clip to a 4 x 6 window at 63, 56 for the images[12]
                                // draw between the two numbers. drawNumber then sets and resets
                                // its own clip.
                                canvasGraphics.setClip(64 - 1, 56, 4, 6);
                                canvasGraphics.drawImage(images[12], 64 - 11, 50, Graphics.TOP | Graphics.LEFT);
                                drawNumber(state[30] / 3 + 1, 64 - 9, 54, 8);
                                drawNumber(state[30] % 3 + 1, 64 + 7, 54, 8);
                            } else {
                                canvasGraphics.fillRect(0, 0, 128, 56 - (state[9] - 100));
                                canvasGraphics.fillRect(0, 56 + (state[9] - 100), 128, 56 - (state[9] - 100));
                            }
                        }

                        // Soft-key images for the play screen: images[4] at the left and images[3]
                        // at the right.
                        drawSprite(4,0,116);
                        drawSprite(3,103,116);
                    }

                    break;
                // Help pages. Every page but the last ends with a next-page label, and the last
                // ends with a first-page label. images[2] marks the right soft key.
                case 8:
                    if (state[6] == 1) {
                    	canvasGraphics.setColor(0x00,0x00,0x00);
                    	canvasGraphics.fillRect(0,0,state[0],state[1]);
                    	canvasGraphics.setColor(255,255,255);
                        if (state[8] == 0) {
                            for (int i = 0; i < 7; i ++) {
                                canvasGraphics.drawString(helpLines[i], 4, 16 + i * 16, Graphics.BOTTOM | Graphics.LEFT);
                            }
                            canvasGraphics.setColor(255,255,0);
                            canvasGraphics.drawString("下一页", 2, 127, Graphics.BOTTOM | Graphics.LEFT);
                        }
                        else if (state[8] == 1) {
                            for (int i = 0; i < 7; i ++) {
                                canvasGraphics.drawString(helpLines[7 + i], 4, 16 + i * 16, Graphics.BOTTOM | Graphics.LEFT);
                            }
                            canvasGraphics.setColor(255,255,0);
                            canvasGraphics.drawString("下一页", 2, 127, Graphics.BOTTOM | Graphics.LEFT);
                        } else if (state[8] == 2) {
                            for (int i = 0; i < 7; i ++) {
                                canvasGraphics.drawString(helpLines[14 + i], 4, 16 + i * 16, Graphics.BOTTOM | Graphics.LEFT);
                            }
                            canvasGraphics.setColor(255,255,0);
                            canvasGraphics.drawString("下一页", 2, 127, Graphics.BOTTOM | Graphics.LEFT);
                        } else if (state[8] == 3) {
                            for (int i = 0; i < 7; i ++) {
                                canvasGraphics.drawString(helpLines[21 + i], 4, 16 + i * 16, Graphics.BOTTOM | Graphics.LEFT);
                            }
                            canvasGraphics.setColor(255,255,0);
                            canvasGraphics.drawString("下一页", 2, 127, Graphics.BOTTOM | Graphics.LEFT);
                        } else if (state[8] == 4) {
                            for (int i = 0; i < 7; i ++) {
                                canvasGraphics.drawString(helpLines[28 + i], 4, 16 + i * 16, Graphics.BOTTOM | Graphics.LEFT);
                            }
                            canvasGraphics.setColor(255,255,0);
                            canvasGraphics.drawString("下一页", 2, 127, Graphics.BOTTOM | Graphics.LEFT);
                        } else if (state[8] == 5) {
                            for (int i = 0; i < 7; i ++) {
                                canvasGraphics.drawString(helpLines[35 + i], 4, 16 + i * 16, Graphics.BOTTOM | Graphics.LEFT);
                            }
                            canvasGraphics.setColor(255,255,0);
                            canvasGraphics.drawString("下一页", 2, 127, Graphics.BOTTOM | Graphics.LEFT);
                        } else if (state[8] == 6) {
                            // The last page shows 5 lines, so helpLines needs at least 47
                            // entries: 6 pages of 7 plus 5.
                            for (int i = 0; i < 5; i ++) {
                                canvasGraphics.drawString(helpLines[42 + i], 4, 16 + i * 16, Graphics.BOTTOM | Graphics.LEFT);
                            }
                            canvasGraphics.setColor(255,255,0);
                            canvasGraphics.drawString("第一页", 2, 127, Graphics.BOTTOM | Graphics.LEFT);
                        }
                        drawSprite(2,103,116);
                    }
                    break;
                // Lists the five stored names and scores 18 px apart from y 38.
                case 9:
                    if (state[6] == 1) {
                    	canvasGraphics.setColor(0x00,0x00,0x00);
                    	canvasGraphics.fillRect(0,0,state[0],state[1]);

                        canvasGraphics.setColor(255,255,0);
                        canvasGraphics.drawString("游戏纪录", 64, 18, Graphics.BOTTOM | Graphics.HCENTER);

                        canvasGraphics.setColor(255,255,255);
                        for (int i = 0; i < 5; i ++) {
                            canvasGraphics.drawString(names[i], 10, 38 + i * 18, Graphics.BOTTOM | Graphics.LEFT);
                            canvasGraphics.drawString("得分：" + (scores[i]), 54, 38 + i * 18, Graphics.BOTTOM | Graphics.LEFT);
                        }
                        drawSprite(2,103,116);
                    }
                    break;
                // Vibration setting. Row 0 turns it on and row 1 off. run places the cursor at 1 -
                // state[7] on entry, so it starts on the current value.
                case 11:
                    if (state[6] == 1) {
                    	canvasGraphics.setColor(0x00,0x00,0x00);
                    	canvasGraphics.fillRect(0,0,state[0],state[1]);

                        canvasGraphics.setColor(255,255,0);
                        canvasGraphics.drawString("振动设定", 64, 32, Graphics.BOTTOM | Graphics.HCENTER);

                        canvasGraphics.setColor(255,255,255);

                        canvasGraphics.drawString("开启", 64, 54, Graphics.TOP | Graphics.HCENTER);
                        canvasGraphics.drawString("关闭", 64, 54 + 20, Graphics.TOP | Graphics.HCENTER);

                        canvasGraphics.setColor(0, 0, 0xFF);
                        if (state[8] == 0) {
                           drawSprite(1,29,58);
                        } else if (state[8] == 1) {
                        drawSprite(1,29, 58 + 20);
                        }

                        drawSprite(5,0,116);
                        drawSprite(2,103,116);
                    }
                    break;
                // Pause menu with three rows 20 px apart. run maps them to resume, vibration
                // setting and help.
                case 12:
                    if (state[6] == 1) {
                    	canvasGraphics.setColor(0x00,0x00,0x00);
                    	canvasGraphics.fillRect(0,0,state[0],state[1]);

                        canvasGraphics.setColor(255,255,0);
                        canvasGraphics.drawString("选项", 64, 32, Graphics.BOTTOM | Graphics.HCENTER);

                        canvasGraphics.setColor(255,255,255);
                        canvasGraphics.drawString("继续", 64, 44, Graphics.TOP | Graphics.HCENTER);
                        canvasGraphics.drawString("振动设定", 64, 44 + 20, Graphics.TOP | Graphics.HCENTER);
                        canvasGraphics.drawString("帮助", 64, 44 + 40, Graphics.TOP | Graphics.HCENTER);

                        if (state[8] == 0) {
                           drawSprite(1,29, 44 + 4);
                        } else if (state[8] == 1) {
                        drawSprite(1,19, 44 + 4 + 20);
                        } else if (state[8] == 2) {
                        drawSprite(1,29, 44 + 4 + 40);
                        }

                        drawSprite(5,0,116);
                        drawSprite(3,103,116);
                    }
                    break;
                // Quit confirmation. run takes the left soft key as yes, going to the main menu,
                // and the right as no, going back to state[5].
                case 13:
                    if (state[6] == 1) {
                    	canvasGraphics.setColor(0x00,0x00,0x00);
                    	canvasGraphics.fillRect(0,0,state[0],state[1]);

                        canvasGraphics.setColor(255,0,0);
                        canvasGraphics.drawString("即将退出游戏", 64, 54, Graphics.BOTTOM | Graphics.HCENTER);
                        canvasGraphics.drawString("您是否确认?", 64, 74, Graphics.BOTTOM | Graphics.HCENTER);
                        drawSprite(5,0,116);
                        drawSprite(2,103,116);
                    }
                    break;
            }

            // On a full redraw, the margins outside the 128 x 128 area are painted white. The clip
            // is first widened to the whole screen in translated coordinates, then the bands
            // above, below, left and right are filled.
            if (state[6] == 1) {
                canvasGraphics.setClip(-state[2], -state[3], state[0], state[1]);
                canvasGraphics.setColor(0xFF, 0xFF, 0xFF);
                canvasGraphics.fillRect(-state[2], -state[3], state[0], state[3]);
                canvasGraphics.fillRect(-state[2], 128, state[0], state[1] + state[3] - 128);

                canvasGraphics.fillRect(-state[2], 0, state[2], 128);
                canvasGraphics.fillRect(128, 0, state[2], 128);
            }
            // Cleared here, so the next paint draws only the parts its stage draws unconditionally
            // unless run raises the flag again.
            state[6] = 0;
        }

        /**
         * Creates and records a new thread on each call. Any older thread leaves its loop on its
         * next check, because it is no longer the recorded one.
         */
        synchronized void start() {
            thread = new Thread(this);
            thread.start();
        }

        synchronized void stop() {
            thread = null;
        }

        public void reset() {
        }

        /**
         * The frame loop. It copies input, advances the 0 to 299 counter, runs the current stage,
         * repaints, waits for paint and then sleeps 100 ms, giving about ten frames a second. A
         * stage changes by writing state[4], and the new stage runs on the next pass.
         */
        public void run() {
            System.out.println("Tank (Ver.[master][0.6.0])");

            System.gc(); // free useless objs
            
            // The loop continues only while this thread is the one recorded in thread; stop or a
            // later start ends it.
            Thread current = Thread.currentThread();
            while (current == thread) {
                // keys[0]: key states held now
                // keys[1]: key states held in the last frame
                // keys[2]: keys newly pressed in this frame
                // keys[3]: raw key states from the key events
                keys[1] = keys[0];
                // keys[3] is read once per frame, so the whole stage sees one fixed key set.
                // keys[2] holds the bits set now but not last frame: for example, keys[1] 0x20 and
                // keys[0] 0x1020 give 0x1000.
                keys[0] = keys[3];
                keys[2] = keys[0] & ~keys[1];
                
                // Wraps at 300 frames, 30 s. Animation uses its parity and residues such as % 3
                // and % 6, and enemy firing uses % 10, % 15 and % 40.
                state[10] = (state[10] + 1) % 300;
                
                switch(state[4]){
                    case 0:
                        // Both splash images are loaded only on the first splash frame.
                        if(state[9] == 0)
                            try{
                                montImage = Image.createImage("/mont40.png");
                                logoImage = Image.createImage("/logo40.png");
                            }catch (Exception e) {
                                System.out.println("load LOGO err" + e);
                            }
                        // Since | evaluates both sides and state[9] <= 10 already includes 0, a
                        // redraw is requested for state[9] 0 to 10 and for 20.
                        if (state[9] == 0 | state[9] <= 10 | state[9] == 20)
                            state[6] = 1;
            
                        state[9] ++;
                        // After 30 frames, 3 s, the splash images are released and loading starts
                        // on pack 0 (state[8] 0) at image 0.
                        if (state[9] >= 30) {
                            logoImage = null;
                            montImage = null;
                            System.gc();
                            
                            state[4] = 1;
                            state[9] = 0;
                            state[8] = 0;
                        }
                        break;
                    case 1:                                         // draw loading
                        if (state[8] == 0) {                        // images 0..12
                            System.gc();
                            // Each pack is read on the first image of its group. Every later frame
                            // copies out one entry and decodes it, one image per frame, so the
                            // progress bar advances between images.
                            if (state[9] == 0) {
                                loadResource("a.o");
                            }
                            try {
                                byte[] img = getImageBytes(state[9]);
                                // Image 0 is decoded from /title.png; the entry copied from the
                                // pack for it is not used.
                                if (state[9] != 0) {
                                    images[state[9]] = Image.createImage(img, 0, img.length);
                                } else {
                                    images[state[9]] = Image.createImage("/title.png");
                                }
                            } catch (Exception e) {
                                // A failed decode is only printed and its slot stays null, so
                                // loading always moves on.
                                System.out.println("img[" + state[9] + "] err");
                            }

                            state[9] ++;
                            // After 13 images the first pack is released and the second begins at
                            // image 13.
                            if (state[9] == 13) {
                                resourceData = null;
                                state[8] = 1;

                                System.gc();
                            }
                        } else if (state[8] == 1) {                 // images 13..23
                            System.gc();
                            int packStart = 13;
                            if (state[9] == packStart) {
                                loadResource("b.o");
                            }
                            try {
                                // state[9] counts images across all packs, so subtracting
                                // packStart gives the entry inside this pack. For example, image
                                // 20 is entry 7 of the second pack.
                                byte[] img = getImageBytes(state[9] - packStart);
                                images[state[9]] = Image.createImage(img, 0, img.length);
                            } catch (Exception e) {
                                System.out.println("img[" + state[9] + "] err");
                            }

                            state[9] ++;
                            if (state[9] == packStart + 11) {
                                resourceData = null;
                                state[8] = 2;

                                System.gc();
                            }
                        } else if (state[8] == 2) {                 // images 24..32
                            System.gc();
                            int packStart = 13 + 11;
                            if (state[9] == packStart) {
                                loadResource("c.o");
                            }
                            try {
                                byte[] img = getImageBytes(state[9] - packStart);
                                images[state[9]] = Image.createImage(img, 0, img.length);
                            } catch (Exception e) {
                                System.out.println("img[" + state[9] + "] err");
                            }

                            state[9] ++;
                            // Image 32 is the last one. Stage 2 follows with counters reset.
                            if (state[9] == packStart + 9) {
                                resourceData = null;

                                state[4] = 2;
                                state[9] = 0;                   
                                state[8] = 0;

                                System.gc();
                            }
                        }
                        break;
                    // One-frame setup: it moves to the title (stage 3), turns vibration on, fills
                    // default records and then reads the saved ones over them.
                    case 2:
                        state[4] = 3;
                        state[7] = 1;
                        state[13] = 0;

                        // init names and scores
                        for (int i = 0; i < 5; i ++) {
                            scores[i] = 0;
                            names[i] = "新玩家";
                        }
                        // If reading fails partway, the slots not yet read keep their defaults.
                        // The checks below then clear scores outside 0 to 999990 and replace null
                        // names.
                        loadScores();
                        for (int i = 0; i < 5; i ++) {
                            if (scores[i] > 999990 | scores[i] < 0) {
                                scores[i] = 0;
                            }
                            if (names[i] == null) {
                                names[i] = "新玩家";
                            }
                        }

                        state[8] = 0;
                        
                        state[6] = 1;
                        break;
                    case 3:         // waiting for press
                        // Throughout run, select means FIRE, key 5 or the left soft key (0x10000,
                        // 0x20, 0x20000).
                        if (keyState(0x10000) == 1 || keyState(0x20) == 1 || keyState(0x20000) == 1) {
                            state[4] = 4;
                            state[8] = 0;
                            
                            state[6] = 1;
                        }
                        break;
                    case 4:
                        // Up is key 2 or the up action (0x4, 0x1000), and down is key 8 or the
                        // down action (0x100, 0x8000). The cursor wraps: up from row 0 goes to row
                        // 4.
                        if (keyState(0x4) == 1 || keyState(0x1000) == 1) {
                            if (state[8] > 0)
                                state[8] --;
                            else
                                state[8] = 4;

                            state[6] = 1;
                        }
                        if (keyState(0x100) == 1 || keyState(0x8000) == 1) {
                            if (state[8] < 4)
                                state[8] ++;
                            else
                                state[8] = 0;

                            state[6] = 1;
                        }
                        if (keyState(0x10000) == 1 || keyState(0x20) == 1 || keyState(0x20000) == 1) {
                            // New game at level 0 with 5 lives and a score of 0. state[17] -1
                            // keeps the unselected tanks on the next screen still.
                            if (state[8] == 0) {            // play the game
                                state[4] = 5;
                                state[17] = -1;
                                state[8] = 0;
                                state[6] = 1;

                                state[9] = 0;
                                state[30] = 0;
                                state[31] = 5;
                                state[32] = 0;
                            } else if (state[8] == 1) {     // settings
                                // state[5] records where settings and help return to; the settings
                                // cursor starts on the row for the current vibration value.
                                state[5] = 4;
                                state[4] = 11;
                                state[8] = 1 - state[7];
                                state[6] = 1;
                            } else if (state[8] == 2) {     // history
                                state[4] = 9;
                                state[8] = 0;
                                state[6] = 1;
                            } else if (state[8] == 3) {     // help
                                state[5] = 4;
                                state[4] = 8;
                                state[8] = 0;
                                state[6] = 1;
                            } else if (state[8] == 4) {     // quit
                                // quit ends the loop, and this frame's repaint is its last.
                                state[4] = 1;
                                state[9] = 0;
                                state[8] = 0;
                                midlet.quit();
                            }
                        }

                        break;
                    case 5:
                        // Moving the cursor resets state[9] to 0, so the new row's bars are
                        // uncovered again. Selection is accepted only once state[9] has climbed
                        // back to 25 in steps of 5.
                        if (keyState(0x4) == 1 || keyState(0x1000) == 1) {
                            if (state[8] > 0)
                                state[8] --;
                            else
                                state[8] = 2;

                            state[6] = 1;
                            state[9] = 0;
                        }
                        if (keyState(0x100) == 1 || keyState(0x8000) == 1) {
                            if (state[8] < 2)
                                state[8] ++;
                            else
                                state[8] = 0;

                            state[6] = 1;
                            state[9] = 0;
                        }

                        if (state[9] < 25) {
                            state[6] = 1;
                            state[9] += 5;
                        }
                        if (keyState(0x10000) == 1 || keyState(0x20) == 1 || keyState(0x20000) == 1) {
                            if (state[9] >= 25) {
                                // Row 0 gives kind 0, row 1 kind 2 and row 2 kind 1. Kind 2 has 3
                                // hit points and speed 2, and kind 1 has 1 hit point and speed 6,
                                // which matches the bar lengths drawn for those rows.
                                if (state[8] == 0) {
                                    state[14] = 0;
                                } else if (state[8] == 1) {
                                    state[14] = 2;
                                } else if (state[8] == 2) {
                                    state[14] = 1;
                                }

                                state[6] = 0;
                                state[9] = 0;
                                state[4] = 6;
                                // state[13] 1 queues the first dialogue. Stage 7 opens it after
                                // one update frame.
                                state[13] = 1;
                            }
                        }
                        break;
                    // Level setup, entered for a new game, after a cleared level and after each
                    // lost life, so every attempt restarts the level with full enemy counts. The
                    // player starts at world 112, 224 and the camera at 56, 128, the clamped
                    // values updateGame would compute for that position.
                    case 6:
                        state[9] = 0;
                        state[21] = 56;
                        state[22] = 128;
                        state[19] = 112;
                        state[20] = 224;
                        state[18] = 0;
                        state[17] = -1;
                        state[15] = 0;
                        state[4] = 7;
                        // A new game (state[13] 1) skips the level card so its dialogue starts at
                        // once; every other entry shows the card first (state[11] 3).
                        if (state[13] == 1) {
                            state[11] = 0;                      // game states
                            state[6] = 0;
                        } else {
                            state[11] = 3;
                            state[6] = 1;
                        }

                        state[29] = 0;
                        state[23] = 0;

                        // specials
                        state[26] = 0;
                        state[27] = 0;

                        // Rebuilds the pool: free list 0, 1, ... 48 and an empty live list. Units
                        // left from the previous attempt are dropped by this relink.
                        listHeads[0] = 0;
                        listHeads[1] = -1;
                        listHeads[2] = -1;
                        for (int i = 0; i < 48; i ++) {
                            nextFree[i] = i + 1;
                        }
                        nextFree[48] = -1;
                        for (int i = 0; i < 3; i ++) {
                            // Reserve per kind comes from this level's triple in stageWaveSizes,
                            // and the alive counts restart at 0.
                            waveState[i][0] = stageWaveSizes[3 * state[30] + i];
                            waveState[i][1] = 0;
                        }

                        //init tanks
                        state[28] = waveState[0][0] + waveState[1][0] + waveState[2][0];
                        // state[28] counts enemies not yet finished on this level, 28 on level 0.
                        // It drops only when an enemy wreck ends.
                        int[] taken = new int[state[28]];
                        for (int i = 0; i < taken.length; i ++) {
                            taken[i] = 0;
                        }
                        // Draws five distinct values by retrying any already taken. With at least
                        // 26 enemies on every level, the retry loop always ends.
                        for (int i = 0; i < 5; i ++) {
                            do {
                                spawnSlots[i] = Math.abs(random.nextInt()) % state[28];
                            } while (taken[spawnSlots[i]] == 1);
                            taken[spawnSlots[i]] = 1;
                        }
                        
                        // init bullets
                        for (int i = 0; i < 3; i ++) {
                            // All three shot slots start empty, at the player's position plus 7.
                            bulletX[i] = state[19] + 7;
                            bulletY[i] = state[20] + 7;
                            bulletState[i] = -1;
                        }

                        // state[35] 1 together with state[36], which updateGame clears every
                        // frame, makes their sum 1 as the firing code requires. state[34] 0 drops
                        // any special shot kind at each restart.
                        state[35] = 1;
                        state[34] = 0;
                        System.gc();
                        break;
                    case 7:{
                        // Play redraws the whole screen every frame.
                        state[6] = 1;
                        switch (state[11]) {
                            case 0: {
                                updateGame();
                                // The score is capped at 999990 after each update, the same bound
                                // stage 2 uses to check saved scores.
                                if (state[32] > 999990) {
                                    state[32] = 999990;
                                }

                                // Any dialogue queued in state[13] opens here, starting from phase
                                // 0 with its counter at 0.
                                if (state[13] > 0) {
                                    state[11] = 4;
                                    state[12] = 0;
                                    state[9] = 0;
                                }
                            }
                            break;
                            case 1: {
                                // On select, the score's place is the first stored score it
                                // strictly beats. If it beats none, the game returns to the main
                                // menu; otherwise NameForm asks for a name. With records 500, 300,
                                // 0, 0, 0 a score of 300 takes place 2.
                                if (keyState(0x10000) == 1 || keyState(0x20) == 1 || keyState(0x20000) == 1) {
                                    int i = 0;
                                    for (i = 0; i < 5; i ++) {
                                        if (state[32] > scores[i]) {
                                            state[33] = i;
                                            break;
                                        }
                                    }
                                    if (i == 5) {
                                        state[4] = 4;
                                        state[8] = 0;
                                        state[6] = 1;
                                        // This break leaves the switch on state[11] and skips the
                                        // form.
                                        break;
                                    }
                                    // The canvas thread keeps looping while the form is current.
                                    // NameForm later switches back and sets stage 10, which does
                                    // the insertion.
                                    owner.display.setCurrent(new NameForm(this));
                                }
                            }
                            break;
                            case 2: {
                                if (keyState(0x10000) == 1 || keyState(0x20) == 1 || keyState(0x20000) == 1) {
                                    int i = 0;
                                    for (i = 0; i < 5; i ++) {
                                        if (state[32] > scores[i]) {
                                            state[33] = i;
                                            break;
                                        }
                                    }
                                    if (i == 5) {
                                        state[4] = 4;
                                        state[8] = 0;
                                        state[6] = 1;
                                        break;
                                    }
                                    owner.display.setCurrent(new NameForm(this));
                                }
                            }
                            break;
                            // Each frame adds 1 then 11 while state[9] is under 100, and 11 after
                            // that. So paint sees 12, 24, ... 96 on eight card frames and 108 to
                            // 163 while the view opens; the frame after 163 starts play.
                            case 3: {
                                if (state[9] < 100) {
                                        state[9] ++;
                                    }
                                    if (state[9] < 156) {
                                        state[9] += 11;
                                    } else {
                                        state[11] = 0;
                                    }
                            }
                            break;
                            case 4: {
                                // Select (FIRE or key 5) jumps straight to phase 2 with state[9]
                                // -10. That fails both tests in phase 2 below, so the dialogue
                                // finishes in this same frame.
                                if (keyState(0x10000) == 1 || keyState(0x20) == 1) {
                                    state[12] = 2;
                                    state[9] = -10;
                                }

                                if (state[12] == 0) {
                                    // Phase 0 opens the box in five steps, 0 to 25 by 5. Phase 1
                                    // uncovers the portrait, 0 to 40 by 10. Phase 2 starts at 87
                                    // per text line (4 lines give 348), counts down by 10, then by
                                    // 1 from just below 0 to -10, and then finishes.
                                    if (state[9] < 25) {
                                        state[9] += 5;
                                    } else {
                                        state[12] = 1;
                                        state[9] = 0;
                                    }
                                } else if (state[12] == 1) {
                                    if (state[9] < 32) {
                                        state[9] += 10;
                                    } else {
                                        state[12] = 2;
                                        state[9] = stageText[state[13] - 1].length * 87;
                                    }
                                } else if (state[12] == 2) {
                                    if (state[9] > 0) {
                                        state[9] -= 10;
                                    } else if (state[9] > - 10) {
                                        state[9] -= 1;
                                    } else {
                                        // What follows depends on the level. Level 0 shows the
                                        // level card. Levels 2 and 5 go to setup for the next
                                        // level. On level 8, dialogue 4 resumes play and dialogue
                                        // 5 shows victory.
                                        switch (state[30]) {
                                            case 0:
                                                state[11] = 3;
                                                break;
                                            case 2: case 5:
                                                state[6] = 0;
                                                // The % 9 wraps 8 to 0, although only levels 2 and 5
                                                // reach this line.
                                                state[30] = (state[30] + 1) % 9;
                                                state[4] = 6;
                                                break;
                                            case 8:
                                                if (state[13] == 4) {
                                                    state[11] = 0;
                                                } else if (state[13] == 5) {
                                                    state[6] = 1;
                                                    state[11] = 1;
                                                }
                                                break;
                                        }
                                        state[9] = 0;
                                        // Clearing state[13] stops stage 7's play branch from
                                        // opening the dialogue again.
                                        state[13] = 0;
                                    }
                                }

                            }
                            break;
                        }
                        
                        // The left soft key opens the options menu, unless this frame already left
                        // stage 7, and the right soft key asks to quit. Both return to stage 7
                        // through state[5].
                        if (state[4] == 7 && keyState(0x20000) == 1) {
                            onStageEnter();
                            state[5] = 7;
                            state[4] = 12;
                            state[8] = 0;
                            state[6] = 1;
                        }
                        
                        if (keyState(0x40000) == 1) {
                            onStageEnter();
                            state[5] = 7;
                            state[4] = 13;
                            state[8] = 0;
                            state[6] = 1;
                        }
                    }
                    break;
                    case 8:
                        if (keyState(0x10000) == 1 || keyState(0x20) == 1 || keyState(0x20000) == 1) {
                            // Select turns the page from 0 to 6 and wraps. The right soft key
                            // returns to state[5], either the main menu or the pause menu.
                            state[8] = (state[8] + 1) % 7;
                            state[6] = 1;
                        }
                        
                        if (keyState(0x40000) == 1) {
                            state[4] = state[5];
                            state[8] = 0;
                            state[6] = 1;
                        }

                        break;
                    case 9:
                        // The records screen redraws every frame until the right soft key returns
                        // to the main menu.
                        state[6] = 1;
                        if (keyState(0x40000) == 1) {
                            state[4] = 4;
                            state[8] = 0;
                            state[6] = 1;
                        }

                        break;
                    // Reached from NameForm. Entries below state[33] move down one and the last is
                    // dropped; the name and score go into state[33], and all five are saved.
                    // Inserting at 1, for example, moves 3 to 4, 2 to 3 and 1 to 2.
                    case 10:
                        for (int i = 5 - 1; i > state[33]; i --) {
                            names[i] = names[i-1];
                            scores[i] = scores[i-1];
                        }
                        // A null name from the form falls back to the default name.
                        if (owner.playerName == null)
                            owner.playerName = "新玩家";
                        names[state[33]] = owner.playerName;
                        scores[state[33]] = state[32];
                        saveScores();
                        
                        state[4] = 9;
                        state[8] = 0;
                        state[6] = 1;
                        break;
                    case 11:
                        // Two rows that wrap in both directions.
                        if (keyState(0x4) == 1 || keyState(0x1000) == 1) {
                            if (state[8] > 0)
                                state[8] --;
                            else
                                state[8] = 1;

                            state[6] = 1;
                        }
                        if (keyState(0x100) == 1 || keyState(0x8000) == 1) {
                            if (state[8] < 1)
                                state[8] ++;
                            else
                                state[8] = 0;

                            state[6] = 1;
                        }
                        if (keyState(0x10000) == 1 || keyState(0x20) == 1 || keyState(0x20000) == 1) {
                            // Select stores row 0 as vibration on (1) and row 1 as off (0), then
                            // returns to state[5].
                            if (state[8] == 0) {
                                state[7] = 1;
                            } else if (state[8] == 1) {
                                state[7] = 0;
                            }

                            state[4] = state[5];
                            state[8] = 0;
                            state[6] = 1;
                        }
                        if (keyState(0x40000) == 1) {
                            state[4] = state[5];
                            state[8] = 0;
                            state[6] = 1;
                        }

                        break;
                    case 12:
                        if (keyState(0x4) == 1 || keyState(0x1000) == 1) {
                            if (state[8] > 0)
                                state[8] --;
                            else
                                state[8] = 2;

                            state[6] = 1;
                        }
                        if (keyState(0x100) == 1 || keyState(0x8000) == 1) {
                            if (state[8] < 2)
                                state[8] ++;
                            else
                                state[8] = 0;

                            state[6] = 1;
                        }
                        if (keyState(0x10000) == 1 || keyState(0x20) == 1 || keyState(0x20000) == 1) {
                            if (state[8] == 0) {
                                state[4] = 7;
                                // Resuming clears the raw key bits, so the game starts with no key
                                // seen as held from the menu.
                                keys[3] = 0;
                            } else if (state[8] == 1) {
                                // state[5] 12 makes settings, help and the quit screen return to
                                // this pause menu.
                                state[5] = 12;
                                state[4] = 11;
                                state[8] = 1 - state[7];
                            } else if (state[8] == 2) {
                                state[5] = 12;
                                state[4] = 8;
                                state[8] = 0;
                                state[6] = 1;
                            }

                            state[6] = 1;
                        }
                        // The right soft key opens the quit confirmation, whose no answer returns
                        // here.
                        if (keyState(0x40000) == 1) {
                            state[5] = 12;
                            state[4] = 13;
                            state[8] = 0;
                            state[6] = 1;
                        }
                        break;
                    case 13:
                        // Yes goes to the main menu and drops the game in progress; no returns to
                        // state[5].
                        if (keyState(0x20000) == 1) {
                            state[4] = 4;
                            state[8] = 0;
                            state[6] = 1;
                        }
                        if (keyState(0x40000) == 1) {
                            state[4] = state[5];
                            state[8] = 0;
                            state[6] = 1;
                        }

                }

                // serviceRepaints waits until the pending paint has run, so each paint draws a
                // finished frame before the next update begins.
                repaint();
                serviceRepaints();
                try {
                    // 100 ms per frame, so timers counted in frames, such as 200 for the slow-down
                    // and immortal pickups, last 20 s.
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                }
            }
        }

        /**
         * One play frame: timers, enemy spawning, every live unit in list order, then the player
         * (death countdown or movement, level-end test, camera, firing), and finally the player's
         * shots. Units move before the player, so their collision tests use the player position
         * from the previous frame.
         */
        private void updateGame() {
            // state[37] is the fire cooldown. Firing sets it to 1; the next frame raises it to 2,
            // and the frame after raises it to 3 and resets it to 0 before firing is tested. So a
            // shot can leave every other frame.
            if (state[37] > 0) {
                state[37] ++;
            }
            if (state[37] > 2) {
                state[37] = 0;
            }
            // The slow-down and immortal timers lose one frame each.
            if (state[26] > 0) {
                state[26] --;
            }
            if (state[27] > 0) {
                state[27] --;
            }

            // When every enemy of the level is finished, state[29] starts at 1. The player branch
            // raises it each frame, and from 3 on the level-end test runs.
            if (state[28] <= 0 && state[29] == 0) {
                state[29] = 1;
            }

            // At most one enemy spawns per frame, while fewer than 9 are alive and some remain in
            // reserve. A random kind is tried first, then the following kinds in turn; the reserve
            // sum is positive, so the loop finds one.
            if (waveState[0][1] + waveState[1][1] + waveState[2][1] < 9 && waveState[0][0] + waveState[1][0] + waveState[2][0] > 0) {
                int type = Math.abs(random.nextInt()) % 3;
                for (;;) {
                    if (waveState[type][0] > 0) {
                        waveState[type][0] --;
                        waveState[type][1] ++;

                        int x = 0;
                        int y = 0;
                        // Positions are whole tiles. A tile is drawn again while it lies inside or
                        // on the edge of the 128 x 112 view or its terrain is not 0, so enemies
                        // appear off-screen on open ground.
                        do {
                            x = Math.abs(random.nextInt()) % 15 * 16;
                            y = Math.abs(random.nextInt()) % 15 * 16;
                        } while ((x >= state[21] && x <= state[21] + 128 && y >= state[22] && y <= state[22] + 112) || terrainAt(x, y) != 0);
                        spawnUnit(x, y, type, Math.abs(random.nextInt()) % 4, unitHealth[type]);
                        break;
                    }
                    type = (type + 1) % 3;
                }
            }

            // update unit list
            for (int i = listHeads[2]; i != -1; i = prevUnit[i]) {
                int blocker = -1;
                switch (unitType[i]) {
                    case 0:
                    case 1:
                    case 2:
                        // The slow-down cuts every tank's step to 1 px.
                        if (state[26] > 0) {
                            unitStep[i] = 1;
                        } else {
                            unitStep[i] = unitSpeeds[unitType[i]];
                        }
                        boolean needsChange = false;
                        // For each heading the step is cut in turn: by blocking terrain at the two
                        // leading corners (to reach the tile edge), by the player (to touch it)
                        // and by another tank ahead (to touch it). Any cut sets needsChange. For
                        // example, heading up at y 37 with blocking terrain ahead gives step 37 %
                        // 16 = 5, stopping at 32.
                        switch (unitDir[i]) {
                            case 0:
                                if (terrainAt(unitX[i],(unitY[i] - unitStep[i])) != 1 && terrainAt((unitX[i] + 16 - 1),(unitY[i] - unitStep[i])) != 1) {
                                    if (overlaps(unitX[i], unitY[i] - unitStep[i], state[19], state[20], 16, 16, 16, 16)) {
                                        unitStep[i] = unitY[i] - (state[20] + 16);
                                        needsChange = true;
                                    }
                                } else {
                                    unitStep[i] = unitY[i] % 16;
                                    needsChange = true;
                                }
                                blocker = findAdjacentUnit(i, unitDir[i], unitStep[i]);
                                if (blocker >= 0) {
                                    unitStep[i] = unitY[i] - (unitY[blocker] + 16);
                                    needsChange = true;
                                }
                                unitY[i] -= unitStep[i];
                                break;
                            case 1:
                                if (terrainAt((unitX[i]),(unitY[i] + 16 + unitStep[i])) != 1 && terrainAt((unitX[i] + 16 - 1),(unitY[i] + 16 + unitStep[i])) != 1) {
                                    if (overlaps(unitX[i], unitY[i] + unitStep[i], state[19], state[20], 16, 16, 16, 16)) {
                                        unitStep[i] = state[20] - (unitY[i] + 16);
                                        needsChange = true;
                                    }
                                } else {
                                    // (16 - y % 16) % 16 is the gap to the next tile edge below,
                                    // and 0 when already on one. For example, y 37 gives 11 and
                                    // ends at 48.
                                    unitStep[i] = (16 - unitY[i] % 16) % 16;
                                    needsChange = true;
                                }
                                blocker = findAdjacentUnit(i, unitDir[i], unitStep[i]);
                                if (blocker >= 0) {
                                    unitStep[i] = unitY[blocker] - (unitY[i] + 16);
                                    needsChange = true;
                                }
                                unitY[i] += unitStep[i];
                                break;
                            case 2:
                                if (terrainAt((unitX[i] - unitStep[i]),(unitY[i])) != 1 && terrainAt((unitX[i] - unitStep[i]),(unitY[i] + 16 - 1)) != 1) {
                                    if (overlaps(unitX[i] - unitStep[i], unitY[i], state[19], state[20], 16, 16, 16, 16)) {
                                        unitStep[i] = unitX[i] - (state[19] + 16);
                                        needsChange = true;
                                    }
                                } else {
                                    unitStep[i] = unitX[i] % 16;
                                    needsChange = true;
                                }
                                blocker = findAdjacentUnit(i, unitDir[i], unitStep[i]);
                                if (blocker >= 0) {
                                    unitStep[i] = unitX[i] - (unitX[blocker] + 16);
                                    needsChange = true;
                                }
                                unitX[i] -= unitStep[i];
                                break;
                            case 3:
                                if (terrainAt((unitX[i] + 16 + unitStep[i]),(unitY[i])) != 1 && terrainAt((unitX[i] + 16 + unitStep[i]),(unitY[i] + 16 - 1)) != 1) {
                                    if (overlaps(unitX[i] + unitStep[i], unitY[i], state[19], state[20], 16, 16, 16, 16)) {
                                        unitStep[i] = state[19] - (unitX[i] + 16);
                                        needsChange = true;
                                    }
                                } else {
                                    unitStep[i] = (16 - unitX[i] % 16) % 16;
                                    needsChange = true;
                                }
                                blocker = findAdjacentUnit(i, unitDir[i], unitStep[i]);
                                if (blocker >= 0) {
                                    unitStep[i] = unitX[blocker] - (unitX[i] + 16);
                                    needsChange = true;
                                }
                                unitX[i] += unitStep[i];
                                break;
                        }
                        // Only tanks wholly inside the view aim and fire.
                        if (unitX[i] >= state[21] && unitX[i] + 16 <= state[21] + 128 && unitY[i] >= state[22] && unitY[i] + 16 <= state[22] + 112) {
                            int toPlayer = -1;
                            // toPlayer is the heading toward the player when the two share a
                            // column or row within 16 pixels. The row test runs second and wins
                            // when both match.
                            if (Math.abs(unitX[i] - state[19]) < 16) {
                                if (unitY[i] < state[20]) {
                                    toPlayer = 1;
                                } else if (unitY[i] > state[20]) {
                                    toPlayer = 0;
                                }
                            }
                            if (Math.abs(unitY[i] - state[20]) < 16) {
                                if (unitX[i] < state[19]) {
                                    toPlayer = 3;
                                } else if (unitX[i] > state[19]) {
                                    toPlayer = 2;
                                }
                            }

                            // A tank facing the player fires when (counter + slot) % 10 is 0,
                            // about once a second, with the slot number spreading tanks apart.
                            // Otherwise it turns toward an aligned player on frames where the
                            // counter % 40 is 0, and it fires ahead every 15 frames.
                            if (unitDir[i] == toPlayer) {
                                if ((state[10] + i) % 10 == 0) {
                                    // Shells start at the tank's position plus 7 and have 1 hit
                                    // point, so any player shot destroys them.
                                    spawnUnit(unitX[i] + 7, unitY[i] + 7, 4, toPlayer, 1);
                                }
                            } else {
                                if (toPlayer >= 0 && state[10] % 40 < 1) {
                                    unitDir[i] = toPlayer;
                                    unitStep[i] = 0;
                                }
                                if ((state[10] + i) % 15 == 0) {
                                    spawnUnit(unitX[i] + 7, unitY[i] + 7, 4, unitDir[i], 1);
                                }
                            }
                        }
                        // After any cut the tank takes a random heading for the next frame; the
                        // new heading may be the same as the old one.
                        if (needsChange) {
                            unitDir[i] = Math.abs(random.nextInt()) % 4;
                            unitStep[i] = 0;
                        }

                        // Clamped to 0 to 224, the map's 240 px less a tank's 16.
                        if (unitX[i] < 0) {
                            unitX[i] = 0;
                        }
                        if (unitX[i] > 224) {
                            unitX[i] = 224;
                        }
                        if (unitY[i] < 0) {
                            unitY[i] = 0;
                        }
                        if (unitY[i] > 224) {
                            unitY[i] = 224;
                        }
                        // Tests this tank against the player and the player's shots; a kill scores
                        // unitScores for its kind.
                        projectileHit(unitX[i], unitY[i], 16, 16, i, unitScores[unitType[i]]);
                        break;
                    // A wreck's unitDir counts down from 4, so it lasts five frames, and drawWreck
                    // picks its frame from the count. Only enemy wrecks carry unitHp 1 and lower
                    // the remaining count; the player's wreck is spawned with 0.
                    case 3:
                        unitDir[i] --;
                        if (unitDir[i] < 0) {
                            if (unitHp[i] == 1) {
                                state[28] --;
                                // When the remaining count reaches one of the five drawn
                                // spawnSlots and the matching dropFlags entry is 1, pickup kind 5
                                // + n appears at the wreck. Its unitDir of 100 is its lifetime in
                                // frames. Each level has five dropFlags entries.
                                for (int n = 0; n < 5; n ++) {                                      // spawn specials
                                    if (spawnSlots[n] == state[28] && dropFlags[state[30] * 5 + n] == 1) {
                                        spawnUnit(unitX[i] + 2, unitY[i] + 2, 5 + n, 100, 1);
                                    }
                                }
                            }
                            // removeUnit leaves prevUnit[i] in place, so the loop still steps on
                            // to the next newer unit, including any pickup just spawned.
                            removeUnit(i);
                        }
                        break;
                    // Shells fly 15 px per frame and are removed once past the view edge or on
                    // blocking terrain. For hit tests a shell is 2 x 3 when vertical and 3 x 2
                    // when horizontal.
                    case 4:
                        int w = 2;
                        int h = 3;
                        boolean needRemove = false;
                        switch (unitDir[i]) {
                            case 0:
                                unitY[i] -= 15;
                                if (unitY[i] + 3 < state[22]) {
                                    needRemove = true;
                                }
                                break;
                            case 1:
                                unitY[i] += 15;
                                if (unitY[i] > 112 + state[22]) {
                                    needRemove = true;
                                }
                                break;
                            case 2:
                                unitX[i] -= 15;
                                w = 3;
                                h = 2;
                                if (unitX[i] + 3 < state[21]) {
                                    needRemove = true;
                                }
                                break;
                            case 3:
                                unitX[i] += 15;
                                w = 3;
                                h = 2;
                                if (unitX[i] > 128 + state[21]) {
                                    needRemove = true;
                                }
                                break;
                        }

                        if (terrainAt((unitX[i]),(unitY[i])) == 1) {
                            needRemove = true;
                        }
                        if (needRemove) {
                            removeUnit(i);
                        } else {
                            // A shell touching the player costs the player a life unless immortal.
                            // A player shot destroys the shell for score 0.
                            projectileHit(unitX[i], unitY[i], w, h, i, 0);
                        }
                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        // A pickup lives 100 frames (10 s); checkPickup collects it while the
                        // player overlaps it.
                        unitDir[i] --;
                        if (unitDir[i] < 0) {
                            removeUnit(i);
                        } else {
                            checkPickup(unitX[i], unitY[i], i);
                        }
                        break;
                }
            }

            // After a death, state[23] counts 20 frames with the player parked off the map at -16,
            // -16, where no tank box overlaps it. On the frame it reaches 1, a remaining life
            // restarts the level through stage 6; otherwise the game is over.
            if (state[23] >= 1) {
                state[19] = -16;
                state[20] = -16;
                if (state[23] == 1) {
                    if (state[31] > 0) {
                        state[6] = 0;
                        state[4] = 6;
                    } else {
                        state[6] = 1;
                        state[11] = 2;
                    }
                }
                state[23] --;
            } else {
                state[36] = 0;

                int blocker = -1;
                // state[18] is this frame's step, state[17] the turn direction or -1, and
                // state[16] the heading before input.
                state[18] = 0;
                state[17] = -1;
                state[16] = state[15];

                // A key pressed this frame sets both the turn and the heading. Keys are checked
                // left, right, up, down, so when several are pressed at once the last of these
                // wins.
                if (keyState(0x2000) == 1 || keyState(0x10) == 1) {
                    state[17] = 2;
                    state[15] = 2;
                }
                if (keyState(0x4000) == 1 || keyState(0x40) == 1) {
                    state[17] = 3;
                    state[15] = 3;
                }
                if (keyState(0x1000) == 1 || keyState(0x4) == 1) {
                    state[17] = 0;
                    state[15] = 0;
                }
                if (keyState(0x8000) == 1 || keyState(0x100) == 1) {
                    state[17] = 1;
                    state[15] = 1;
                }

                // Each block runs for a fresh press or a held key of its direction. Turning from a
                // vertical heading rounds y to the nearest tile row (37 to 32, 45 to 48, an offset
                // of exactly 8 unchanged), so the 16 px tank lines up between tiles. The step is
                // the kind's speed, cut to touch a tank found ahead along state[15], the heading
                // actually moved.
                if (state[17] == 2 || keyState(0x2000) == 2 || keyState(0x10) == 2) {
                    // snap to the grid when turning
                    if (state[16] == 0 || state[16] == 1) {
                        if (state[20] % 16 < 8) {
                            state[20] -= state[20] % 16;
                        } else if (state[20] % 16 > 8) {
                            state[20] += (16 - state[20] % 16) % 16;
                        }
                    }
                    state[18] = unitSpeeds[state[14]];
                    if ((blocker = findUnitAhead(state[15], state[18])) >= 0) {
                        state[18] = state[19] - (unitX[blocker] + 16);
                    }
                }
                if (state[17] == 3 || keyState(0x4000) == 2 || keyState(0x40) == 2) {
                    // snap to the grid when turning
                    if (state[16] == 0 || state[16] == 1) {
                        if (state[20] % 16 < 8) {
                            state[20] -= state[20] % 16;
                        } else if (state[20] % 16 > 8) {
                            state[20] += (16 - state[20] % 16) % 16;
                        }
                    }
                    state[18] = unitSpeeds[state[14]];
                    if ((blocker = findUnitAhead(state[15], state[18])) >= 0) {
                        state[18] = unitX[blocker] - (state[19] + 16);
                    }
                }
                if (state[17] == 0 || keyState(0x1000) == 2 || keyState(0x4) == 2) {
                    // snap to the grid when turning
                    if (state[16] == 2 || state[16] == 3) {
                        if (state[19] % 16 < 8) {
                            state[19] -= state[19] % 16;
                        } else if (state[19] % 16 > 8) {
                            state[19] += (16 - state[19] % 16) % 16;
                        }
                    }
                    state[18] = unitSpeeds[state[14]];
                    if ((blocker = findUnitAhead(state[15], state[18])) >= 0) {
                        state[18] = state[20] - (unitY[blocker] + 16);
                    }
                }
                if (state[17] == 1 || keyState(0x8000) == 2 || keyState(0x100) == 2) {
                    // snap to the grid when turning
                    if (state[16] == 2 || state[16] == 3) {
                        if (state[19] % 16 < 8) {
                            state[19] -= state[19] % 16;
                        } else if (state[19] % 16 > 8) {
                            state[19] += (16 - state[19] % 16) % 16;
                        }
                    }
                    state[18] = unitSpeeds[state[14]];
                    if ((blocker = findUnitAhead(state[15], state[18])) >= 0) {
                        state[18] = unitY[blocker] - (state[20] + 16);
                    }
                }

                // Any positive step marks the player as moving, which drawUnit uses to animate the
                // player sprite.
                if (state[18] > 0) {
                    state[17] = 1;
                }

                // Blocking terrain at either leading corner cuts the step to the tile edge, as for
                // enemies. For example, moving up from y 50 at speed 4 with y 46 blocked gives 50
                // % 16 = 2 and stops at 48.
                switch (state[15]) {                                // move player
                    case 0:
                        if (terrainAt((state[19]),(state[20] - state[18])) == 1 || terrainAt((state[19] + 16 - 1),(state[20] - state[18])) == 1) {
                            state[18] = state[20] % 16;
                        }
                        state[20] -= state[18];
                        break;
                    case 1:
                        if (terrainAt((state[19]),(state[20] + 16 + state[18])) == 1 || terrainAt((state[19] + 16 - 1),(state[20] + 16 + state[18])) == 1) {
                            state[18] = (16 - state[20] % 16) % 16;
                        }
                        state[20] += state[18];
                        break;
                    case 2:
                        if (terrainAt((state[19] - state[18]),(state[20])) == 1 || terrainAt((state[19] - state[18]),(state[20] + 16 - 1)) == 1) {
                            state[18] = state[19] % 16;
                        }
                        state[19] -= state[18];
                        break;
                    case 3:
                        if (terrainAt((state[19] + 16 + state[18]),(state[20])) == 1 || terrainAt((state[19] + 16 + state[18]),(state[20] + 16 - 1)) == 1) {
                            state[18] = (16 - state[19] % 16) % 16;
                        }
                        state[19] += state[18];
                        break;
                }

                // Once the count has run, both bottom corners on terrain kind 2 end the level.
                // After levels 2, 5 and 8 a dialogue plays first. After level 7, setup queues
                // dialogue 4 for level 8. Other levels go straight to the next level's setup.
                if (state[29] >= 3) {
                    if (terrainAt((state[19]),(state[20] + 16 - 1)) == 2 && terrainAt((state[19] + 16 - 1),(state[20] + 16 - 1)) == 2) {
                        state[6] = 0;
                        onStageEnter();

                        switch(state[30]){
                            case 2:
                                state[13] = 2;
                                state[11] = 4;
                                state[12] = 0;
                                state[9] = 0;
                            break;
                            case 5:
                                state[13] = 3;
                                state[11] = 4;
                                state[12] = 0;
                                state[9] = 0;
                            break;
                            case 7:
                                state[30] = (state[30] + 1) % 9;
                                state[4] = 6;
                                state[13] = 4;
                            break;
                            case 8:
                                state[13] = 5;
                                state[11] = 4;
                                state[12] = 0;
                                state[9] = 0;
                            break;
                            default:
                                state[30] = (state[30] + 1) % 9;
                                state[4] = 6;
                                break;
                        }
                    }
                } else if (state[29] > 0) {
                    state[29] ++;

                }
                if (state[19] < 0) {
                    state[19] = 0;
                }
                if (state[19] > 224) {
                    state[19] = 224;
                }
                if (state[20] < 0) {
                    state[20] = 0;
                }
                if (state[20] > 224) {
                    state[20] = 224;
                }
                // The camera keeps the player at view position 56, 48, clamped to 0 to 112 and 0
                // to 128, the 240 px map less the 128 x 112 view. For example, player x 200 gives
                // 144, clamped to 112.
                state[21] = state[19] - 56;
                state[22] = state[20] - 48;
                if (state[19] < 56) {
                    state[21] = 0;
                } else if (state[21] > 112) {
                    state[21] = 112;
                }
                if (state[20] < 48) {
                    state[22] = 0;
                } else if (state[22] > 128) {
                    state[22] = 128;
                }

                // With the cooldown at 0, a shot of the current kind and heading goes into a free
                // slot: plain shots and special 3 use only slot 0, special 1 the first free of
                // slots 0 and 1, and special 2 any of the three. The cooldown is set even when no
                // slot is free.
                if (state[37] == 0) {
                    state[37] = 1;
                    if (state[34] == 0 & state[36] + state[35] == 1) {
                        if (bulletState[0] < 0) {
                            bulletX[0] = state[19] + 7;
                            bulletY[0] = state[20] + 7;
                            bulletState[0] = 0 + state[15];
                        }
                    } else if (state[34] == 1 & state[36] + state[35] == 1) {
                        for (int i = 0; i < 2; i ++) {
                            if (bulletState[i] < 0) {
                                if (state[15] == 0 || state[15] == 1) {
                                    bulletX[i] = state[19] + 7;
                                    bulletY[i] = state[20] + 7;
                                } else {
                                    bulletX[i] = state[19] + 7;
                                    bulletY[i] = state[20] + 7;
                                }
                                bulletState[i] = 4 + state[15];
                                break;
                            }
                        }
                    } else if (state[34] == 2 & state[36] + state[35] == 1) {
                        for (int i = 0; i < 3; i ++) {
                            if (bulletState[i] < 0) {
                                if (state[15] == 0 || state[15] == 1) {
                                    bulletX[i] = state[19] + 7;
                                    bulletY[i] = state[20] + 7;
                                } else {
                                    bulletX[i] = state[19] + 7;
                                    bulletY[i] = state[20] + 7;
                                }
                                bulletState[i] = 8 + state[15];
                                break;
                            }
                        }
                    } else if (state[34] == 3 & state[36] + state[35] == 1) {
                        if (bulletState[0] < 0) {
                            bulletX[0] = state[19] + 7;
                            bulletY[0] = state[20] + 7;
                            bulletState[0] = 12 + state[15];
                        }
                    }
                }
            }

            // update bullets
            for (int i = 2; i >= 0; i --) {
                switch (bulletState[i]) {
                    case 0:
                    case 4:
                    case 8:
                    case 12:
                        bulletY[i] -= 15;
                        if (bulletY[i] + 3 < state[22]) {
                            bulletState[i] = -1;
                            continue;
                        }
                        break;
                    case 1:
                    case 5:
                    case 9:
                    case 13:
                        bulletY[i] += 15;
                        if (bulletY[i] > 112 + state[22]) {
                            bulletState[i] = -1;
                            continue;
                        }
                        break;
                    case 2:
                    case 6:
                    case 10:
                    case 14:
                        bulletX[i] -= 15;
                        if (bulletX[i] + 3 < state[21]) {
                            bulletState[i] = -1;
                            continue;
                        }
                        break;
                    case 3:
                    case 7:
                    case 11:
                    case 15:
                        bulletX[i] += 15;
                        if (bulletX[i] > 128 + state[21]) {
                            bulletState[i] = -1;
                            continue;
                        }
                        break;
                }
                if (terrainAt((bulletX[i]),(bulletY[i])) == 1 && bulletState[i] < 12) {
                    bulletState[i] = -1;
                }
            }
        }

        /**
         * Returns 1 if the key was pressed in this frame, 2 if it is held, 0 otherwise.
         */
        public int keyState(int mask) {
            // A key that is both new and held reports 1, so tests for 2 see only keys held since
            // an earlier frame.
            if ((keys[2] & mask) != 0) {
                return 1;
            }
            if ((keys[0] & mask) != 0) {
                return 2;
            }
            return 0;
        }

        /**
         * Key callbacks run on the UI thread. Both go through handleKey, which only sets or clears
         * bits in keys[3].
         */
        protected void keyPressed(int keyCode) {
            handleKey(0, keyCode);
        }

        protected void keyReleased(int keyCode) {
            handleKey(1, keyCode);
        }

        public void commandAction(Command command, Displayable d) {}

        /**
         * Synchronized so press and release updates of keys[3] do not interleave. Positive codes
         * map 10 and 11 to 0x400 and 0x800 and digit n to 1 << n. Other codes go through
         * getGameAction to 0x1000 to 0x10000. The soft keys -6 and -7 are matched on the raw code
         * as well.
         */
        private synchronized void handleKey(int type, int key) {
            switch (type) {
                case 0:
                    if (key > 0) {
                        switch (key) {
                            case 10:
                                keys[3] |= 0x400;
                                break;
                            case 11:
                                keys[3] |= 0x800;
                                break;
                            case KEY_NUM0:
                                keys[3] |= 0x1;
                                break;
                            case KEY_NUM1:
                                keys[3] |= 0x2;
                                break;
                            case KEY_NUM2:
                                keys[3] |= 0x4;
                                break;
                            case KEY_NUM3:
                                keys[3] |= 0x8;
                                break;
                            case KEY_NUM4:
                                keys[3] |= 0x10;
                                break;
                            case KEY_NUM5:
                                keys[3] |= 0x20;
                                break;
                            case KEY_NUM6:
                                keys[3] |= 0x40;
                                break;
                            case KEY_NUM7:
                                keys[3] |= 0x80;
                                break;
                            case KEY_NUM8:
                                keys[3] |= 0x100;
                                break;
                            case KEY_NUM9:
                                keys[3] |= 0x200;
                                break;
                        }
                    } else {
                        switch (getGameAction(key)) {
                            case UP:
                                keys[3] |= 0x1000;
                                break;
                            case LEFT:
                                keys[3] |= 0x2000;
                                break;
                            case RIGHT:
                                keys[3] |= 0x4000;
                                break;
                            case DOWN:
                                keys[3] |= 0x8000;
                                break;
                            case FIRE:
                                keys[3] |= 0x10000;
                                break;
                        }
                    }
                    switch (key) {
                        case -7: // right soft key
                            keys[3] |= 0x40000;
                            break;
                        case -6: // left soft key
                            keys[3] |= 0x20000;
                            break;
                    }
                    break;
                // Release clears the same bit that the matching press set.
                case 1:
                    if (key > 0) {
                        switch (key) {
                            case 10:
                                keys[3] &= ~0x400;
                                break;
                            case 11:
                                keys[3] &= ~0x800;
                                break;
                            case KEY_NUM0:
                                keys[3] &= ~0x1;
                                break;
                            case KEY_NUM1:
                                keys[3] &= ~0x2;
                                break;
                            case KEY_NUM2:
                                keys[3] &= ~0x4;
                                break;
                            case KEY_NUM3:
                                keys[3] &= ~0x8;
                                break;
                            case KEY_NUM4:
                                keys[3] &= ~0x10;
                                break;
                            case KEY_NUM5:
                                keys[3] &= ~0x20;
                                break;
                            case KEY_NUM6:
                                keys[3] &= ~0x40;
                                break;
                            case KEY_NUM7:
                                keys[3] &= ~0x80;
                                break;
                            case KEY_NUM8:
                                keys[3] &= ~0x100;
                                break;
                            case KEY_NUM9:
                                keys[3] &= ~0x200;
                                break;
                        }
                    } else {
                        switch (getGameAction(key)) {
                            case UP:
                                keys[3] &= ~0x1000;
                                break;
                            case LEFT:
                                keys[3] &= ~0x2000;
                                break;
                            case RIGHT:
                                keys[3] &= ~0x4000;
                                break;
                            case DOWN:
                                keys[3] &= ~0x8000;
                                break;
                            case FIRE:
                                keys[3] &= ~0x10000;
                                break;
                        }
                    }
                    switch (key) {
                        case -7: // right soft key
                            keys[3] &= ~0x40000;
                            break;
                        case -6: // left soft key
                            keys[3] &= ~0x20000;
                            break;
                    }
                    break;
            }
        }

        /**
         * Loads a packed image resource: "g0" header, data length, entry count,
         * entry lengths, then the data.
         */
        public void loadResource(String fileName) {
            DataInputStream in = null;
            try {
                // The previous pack is released before reading, so two packs are never held at
                // once.
                resourceData = null;
                System.gc();
                in = new DataInputStream(this.getClass().getResourceAsStream(fileName));
                if (in.read() != 'g') {
                    midlet.notifyDestroyed();
                }
                if (in.read() != '0') {
                    midlet.notifyDestroyed();
                }

                // The data length sizes the buffer. Each entry's offset is the sum of the lengths
                // before it: lengths 120, 80, 300 give offsets 0, 120, 200. readChar reads each
                // count and length as an unsigned 16-bit value.
                resourceData = new byte[in.readInt()];
                resourceCount = in.readChar();
                resourceIndex = new int[resourceCount][2];
                int offset = 0;
                for (int i = 0; i < resourceCount; i ++) {
                    resourceIndex[i][0] = offset;
                    resourceIndex[i][1] = in.readChar();
                    offset += resourceIndex[i][1];
                }
                // readFully reads exactly the buffer's length or throws, and the catch below
                // prints the failure.
                in.readFully(resourceData);
            } catch (Exception e) {
                System.out.println("initResource [" + fileName + "] err: " + e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            }

            System.gc();
        }

        /**
         * Gets a image's bytes with a index, startting at 0 and ends at
         * resourceCount - 1.
         */
        public byte[] getImageBytes(int i) {
            byte[] b = null;
            // Indexes outside 0 to resourceCount - 1 return null; the loading stage catches the
            // exception that createImage then raises.
            if (i >= 0 && i < resourceCount) {

                b = new byte[resourceIndex[i][1]];
                System.arraycopy(resourceData,resourceIndex[i][0], b, 0, b.length);
            }
            return b;
        }

        /**
         * Draws a whole image at its top-left corner. A failing draw, such as of a slot that never
         * loaded, is printed and skipped.
         */
        private void drawSprite(int id,int x,int y){
            try{
                canvasGraphics.drawImage(images[id], x, y, Graphics.TOP | Graphics.LEFT);
            }catch (Exception e){
                System.out.println("drawImage [" + id + "] ERR: " + e);
            }
        }

        /**
         * Draws number right to left, one digit per 5 x 8 window, with the ones digit at x and
         * each further digit s px to the left. Digit d's glyph is taken from image column 18 + d *
         * s and rows 4 to 11. For example, 305 with s 8 puts 5 at x, 0 at x - 8 and 3 at x - 16.
         * Zero or less draws a single 0.
         */
        private void drawNumber(int number,int x,int y,int s){
            int c = 0;
            if (number <= 0) {
                canvasGraphics.setClip(x, y, 5, 8);
                drawSprite(12,x - 18,y - 8 + 4);
                canvasGraphics.setClip(0,0,128,128);
            }
            while (number > 0){
                canvasGraphics.setClip(x - c, y, 5, 8);
                drawSprite(12,x - 18 - c - (number % 10) * s,y - 8 + 4);
                number = number / 10;
                c += s;
                canvasGraphics.setClip(0,0,128,128);
            }
        }

        /**
         * Unit frames are 16 x 16 in images[6], two per kind, with kind k's frames starting at 32
         * k. The second frame is used on odd counter values when the player is moving (state[17]
         * >= 0), or always for kinds 3 and up. Headings 0 and 1 draw the frame and its vertical
         * flip. Headings 2 and 3 rotate the sheet 270 degrees, with 2 also flipped, so the frame
         * offset moves to y. Units off the view are skipped.
         */
        private void drawUnit(int x, int y, int kind, int dir) { // drawImage   unit
            if (x <= 128 && x >= -16 && y <= 112 && y >= -16) {
                int xo = kind * 16 * 2;
                if (state[17] >= 0 || kind >= 3) {
                    xo += state[10] % 2 * 16;
                }
                canvasGraphics.setClip(x,y,16,16);

                DirectGraphics dg = DirectUtils.getDirectGraphics(canvasGraphics);

                if (dir == 0) {
                    canvasGraphics.drawImage(images[6], x - xo, y, Graphics.TOP | Graphics.LEFT);
                } else if (dir == 1) {
                    dg.drawImage(images[6], x - xo, y, Graphics.TOP | Graphics.LEFT,
                        DirectGraphics.FLIP_VERTICAL);
                } else if (dir == 2) {
                    dg.drawImage(images[6], x, y - xo, Graphics.TOP | Graphics.LEFT,
                    DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270);
                } else if (dir == 3) {
                    dg.drawImage(images[6], x, y - xo, Graphics.TOP | Graphics.LEFT,
                    DirectGraphics.ROTATE_270);
                }
                canvasGraphics.setClip(0,0,128,128);
            }
        }

        /**
         * Alternates between columns 4 and 5 of images[10] every 3 frames; only kind 0 draws
         * anything.
         */
        private void drawHint(int x, int y, int kind) {
                int xo = 64;
                xo += (state[10] % 6 < 3 ? 1 : 0) * 16;
                canvasGraphics.setClip(x,y,16,16);
                if (kind == 0) {
                    canvasGraphics.drawImage(images[10], x - xo, y, Graphics.TOP | Graphics.LEFT);
                }
                canvasGraphics.setClip(0,0,128,128);
        }

        /**
         * num is the map entry shifted right by 4. Its upper part picks an image of the level's
         * tile set, tileImageBase[level / 3] + upper - 10. Its low 4 bits pick a 16 pixel column,
         * counted from 1. For example, num 0xd5 uses image base + 3 at column 4 (x offset 64).
         */
        private void drawTile(int x, int y, int num) {
            canvasGraphics.setClip(x, y, 16, 16);
            canvasGraphics.drawImage(images[tileImageBase[state[30] / 3] + (num >> 4) - 10], x - ((num & 0xf) - 1) * 16, y, Graphics.TOP | Graphics.LEFT);
            canvasGraphics.setClip(0,0,128,128);
        }

        /**
         * Shot frames are 2 x 3 side by side in images[8], with kind k at x 2k. Kind 3 cycles
         * through the first three frames, one per frame. Horizontal headings use the rotated
         * image, a 3 x 2 clip and the offset on y.
         */
        private void drawBullet(int x, int y, int kind, int dir) {
            if (x <= 128 && x >= -3 && y <= 112 && y >= -3) {
                int xo = kind * 2;
                if (kind == 3) {
                    xo = (state[10] % 3) * 2;
                }
                DirectGraphics dg = DirectUtils.getDirectGraphics(canvasGraphics);
                if (dir == 0) {
                    canvasGraphics.setClip(x, y, 2, 3);
                    canvasGraphics.drawImage(images[8], x - xo, y, Graphics.TOP | Graphics.LEFT);
                } else if (dir == 1) {
                    canvasGraphics.setClip(x, y, 2, 3);
                    dg.drawImage(images[8], x - xo, y, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
                } else if (dir == 2) {
                    canvasGraphics.setClip(x, y, 3, 2);
                    dg.drawImage(images[8], x, y - xo, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270);
                } else if (dir == 3) {
                    canvasGraphics.setClip(x, y, 3, 2);
                    dg.drawImage(images[8], x, y - xo, Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_270);
                }
                canvasGraphics.setClip(0,0,128,128);
            }
        }

        /**
         * The wreck's countdown picks the frame offset, (3 - dir) * 16 px into images[9].
         */
        private void drawWreck(int x, int y, int dir) {
            if (x <= 128 && x >= -16 && y <= 112 && y >= -16) {
                canvasGraphics.setClip(x, y, 16, 16);
                canvasGraphics.drawImage(images[9], x - (3 - dir) * 16 , y, Graphics.TOP | Graphics.LEFT);
                canvasGraphics.setClip(0,0,128,128);
            }
        }

        /**
         * Offset from the unit by heading, then alternates between the first two 16 px columns of
         * images[10] every 3 frames.
         */
        private void drawShield(int x, int y, int dir) {
            if (dir == 0) {
                x += 4;
            } else if (dir == 1) {
                x += 4;
                y -= 10;
            } else if (dir == 2) {
                x += 8;
                y -= 8;
            } else if (dir == 3) {
                x -= 2;
                y -= 8;
            }
            if (x <= 128 && x >= -16 && y <= 112 && y >= -16) {
                canvasGraphics.setClip(x, y, 16, 16);
                int xo = (state[10] % 6 < 3 ? 1 : 0);
                canvasGraphics.drawImage(images[10], x - xo * 16, y, Graphics.TOP | Graphics.LEFT);
                canvasGraphics.setClip(0,0,128,128);
            }
        }

        /**
         * Alternates between columns 2 and 3 of images[10] every 3 frames, clipped to the player's
         * 16 x 16 box.
         */
        private void drawBeam(int x, int y, int kind) {
            if (x <= 128 && x >= -16 && y <= 112 && y >= -16) {
                canvasGraphics.setClip(x, y, 16, 16);
                int xo = (state[10] % 6 < 3 ? 1 : 0);
                canvasGraphics.drawImage(images[10], x - (2 + xo) * 16, y, Graphics.TOP | Graphics.LEFT);
                canvasGraphics.setClip(0,0,128,128);
            }
        }

        /**
         * 12 x 12 frames in images[7]. Kinds 3 and 4 read columns 4 and 5.
         */
        private void drawPellet(int x, int y, int kind) {
            if (x <= 128 && x >= -16 && y <= 112 && y >= -16) {
                canvasGraphics.setClip(x, y, 12, 12);
                if (kind >= 3) kind ++;
                canvasGraphics.drawImage(images[7], x - kind * 12, y, Graphics.TOP | Graphics.LEFT);
                canvasGraphics.setClip(0,0,128,128);
            }
        }

        /**
         * Paints the strip from y 112 to 127 between the soft-key images: a box with light top and
         * left lines and dark bottom and right lines, split at x 56 to 57. It adds two labels cut
         * from images[12], the lives right-aligned at x 46 and the score at x 96.
         */
        private void drawHud() {
            canvasGraphics.setColor(0xc6, 0xb0, 0x80);
            canvasGraphics.fillRect(25, 112, 78, 16);
            canvasGraphics.setColor(0xe5, 0xdb, 0xa9);
            canvasGraphics.drawLine(25, 112, 102, 112);
            canvasGraphics.drawLine(25, 112, 25, 128);
            canvasGraphics.drawLine(57, 112, 57, 128);
            canvasGraphics.setColor(0x88, 0x78, 0x57);
            canvasGraphics.drawLine(26, 127, 101, 127);
            canvasGraphics.drawLine(102, 113, 102, 127);
            canvasGraphics.drawLine(56, 112, 56, 128);
            canvasGraphics.drawLine(55, 117, 55, 122);

            canvasGraphics.setClip(29, 116, 14, 9);
            canvasGraphics.drawImage(images[12], 29, 112, Graphics.TOP | Graphics.LEFT);

            canvasGraphics.setClip(60, 117, 11, 8);
            canvasGraphics.drawImage(images[12], -64 + 27, 112 + 1, Graphics.TOP | Graphics.LEFT);

            drawNumber(state[31], 46, 117, 8);
            drawNumber(state[32], 96, 117, 8);
            
            canvasGraphics.setClip(0,0,128,128);
        }

        /**
         * Returns the drawing part of the tile under world pixel lx, ly on the current level, or
         * -1 outside the 240 x 240 map.
         */
        private int terrainHigh(int lx, int ly) {
            if (lx >= 240 || lx < 0 || ly >= 240 || ly < 0) {
                return -1;
            } else {
                return mapData[state[30] * 15 * 15 + (ly / 16) * 15 + (lx / 16)] >> 4;
            }
        }

        /**
         * Returns the tile's low 4 bits. Outside the map it reports 1, so the map edges behave as
         * blocking terrain for tanks, shells and shots.
         */
        private int terrainAt(int lx, int ly) {
            if (lx >= 240 || lx < 0 || ly >= 240 || ly < 0) {
                return 1;
            } else {
                return mapData[state[30] * 15 * 15 + (ly / 16) * 15 + (lx / 16)] & 0xf;
            }
        }

        /**
         * True when the w x h box at x, y and the w2 x h2 box at x2, y2 share at least one pixel.
         * Boxes that only touch do not overlap: two 16 px boxes at x 0 and x 16, for example.
         */
        public boolean overlaps(int x, int y, int x2, int y2, int w, int h, int w2, int h2) {
            if (((x >= x2 && Math.abs(x - x2) < w2 || x <= x2 && Math.abs(x - x2) < w) && (y >= y2 && Math.abs(y - y2) < h2 || y <= y2 && Math.abs(y - y2) < h))) {
                return true;
            }
            return false;
        }

        /**
         * Returns the first tank (types 0 to 2) other than id that would overlap id after it moves
         * step px along dir, walking from the oldest unit; -1 if there is none.
         */
        private int findAdjacentUnit(int id, int dir, int step) {
            int xl = 0;
            int yl = 0;
            switch (dir) {
                case 0:
                    yl = -step;
                    break;
                case 1:
                    yl = step;
                    break;
                case 2:
                    xl = -step;
                    break;
                case 3:
                    xl = step;
                    break;
            }
            for (int i = listHeads[2]; i != -1; i = prevUnit[i]) {
                if (unitType[i] <= 2 && i != id) {
                    if (overlaps(unitX[i], unitY[i], unitX[id] + xl, unitY[id] + yl, 16, 16, 16, 16)) {
                        return i;
                    }
                }
            }
            return -1;
        }

        /**
         * Same test for the player's box at state[19], state[20], looking along dir by step px.
         */
        private int findUnitAhead(int dir, int step) {
            int xl = 0;
            int yl = 0;
            switch (dir) {
                case 0:
                    yl = -step;
                    break;
                case 1:
                    yl = step;
                    break;
                case 2:
                    xl = -step;
                    break;
                case 3:
                    xl = step;
                    break;
            }
            for (int i = listHeads[2]; i != -1; i = prevUnit[i]) {
                if (unitType[i] <= 2) {
                    if (overlaps(unitX[i], unitY[i], state[19] + xl, state[20] + yl, 16, 16, 16, 16)) {
                        return i;
                    }
                }
            }
            return -1;
        }

        /**
         * Takes the head of the free list and links it as the newest live unit; it does nothing
         * when the pool is empty. A walk in progress reaches the new unit, because walks go from
         * oldest to newest.
         */
        private void spawnUnit(int x, int y, int kind, int dir, int hp) {
            int id = listHeads[0];
            if (id == -1) {
                return;
            }

            listHeads[0] = nextFree[id];
            prevUnit[id] = -1;
            nextFree[id] = listHeads[1];
            if (listHeads[1] != -1) {
                prevUnit[listHeads[1]] = id;
            } else {
                listHeads[2] = id;
            }
            listHeads[1] = id;

            unitX[id] = x;
            unitY[id] = y;
            unitType[id] = kind;
            unitDir[id] = dir;
            unitHp[id] = hp;
        }

        /**
         * Unlinks a node from the live list and pushes it onto the free list. Only the links
         * around it and nextFree[id] are rewritten. The unit's own fields and prevUnit[id] keep
         * their values until spawnUnit hands the slot out again, which is why the update walk can
         * still step on from a removed id through prevUnit.
         */
        private void removeUnit(int id) {
            int pre = prevUnit[id];
            int next = nextFree[id];

            // pre is the newer neighbour and next the older one. A missing neighbour means id was
            // at that end, so the matching list head moves instead.
            if (pre != -1) {
                nextFree[pre] = next;
            } else {
                listHeads[1] = next;
            }
            if (next != -1) {
                prevUnit[next] = pre;
            } else {
                listHeads[2] = pre;
            }

            nextFree[id] = listHeads[0];
            listHeads[0] = id;
        }

        /**
         * First tests the player against the box: contact costs the unit one hit point and the
         * player a life unless immortal. Then every live player shot that overlaps the box is
         * spent and deals unitHealth of the player's kind (3 for kind 2) whatever the shot kind.
         * Reaching 0 hit points destroys the unit and returns true.
         */
        private boolean projectileHit(int x, int y, int w, int h, int id, int score) {
            if (overlaps(state[19], state[20], x, y, 16, 16, w, h)) {
                unitHp[id] --;
                if (state[27] <= 0) {
                    playerDestroyed();
                }
            }

            for (int i = 0; i < 3; i ++) {
                if (bulletState[i] != -1) {
                    int tw = 0;
                    int th = 0;
                    int damage = unitHealth[state[14]] - 1;
                    switch (bulletState[i]) {
                        case 0:
                        case 1:
                        case 4:
                        case 5:
                        case 8:
                        case 9:
                        case 12:
                        case 13:
                            tw = 2;
                            th = 3;
                            damage = damage + 1;
                            break;
                        case 2:
                        case 3:
                        case 6:
                        case 7:
                        case 10:
                        case 11:
                        case 14:
                        case 15:
                            tw = 3;
                            th = 2;
                            damage = damage + 1;
                            break;
                    }
                    if (overlaps(bulletX[i], bulletY[i], x, y, tw , th , w, h)) {
                        bulletState[i] = -1;
                        unitHp[id] -= damage;
                        if (unitHp[id] <= 0) {
                            return destroyUnit(x, y, id, score);
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Collects pickup id when the player's box overlaps its 12 x 12 box. Types 5 to 7 set shot
         * kind 1 to 3, and types 8 and 9 set the slow-down or immortal timer to 200 frames. Every
         * pickup scores 100.
         */
        private void checkPickup(int x, int y, int id) {
            if (overlaps(state[19], state[20], x, y, 16, 16, 12, 12)) {
                if (unitType[id] == 5) {
                    state[34] = 1;      // flame shell
                }
                if (unitType[id] == 6) {
                    state[34] = 2;      // laser
                }
                if (unitType[id] == 7) {
                    state[34] = 3;      // penetrate bullet
                }
                if (unitType[id] == 8) {
                    state[26] = 200;    // slow down
                }
                if (unitType[id] == 9) {
                    state[27] = 200;    // immortal
                }

                destroyUnit(x, y, id, 100);
            }
        }

        /**
         * For a tank, frees one alive slot of its kind, leaves an enemy wreck (countdown 4, unitHp
         * 1) and vibrates for 500 ms if enabled. The wreck is spawned before id is removed, so it
         * does not reuse id's slot, and the removed unit's prevUnit link stays valid for the
         * update walk.
         */
        private boolean destroyUnit(int x, int y, int id, int score) {
            if (unitType[id] != 4 && unitType[id] <= 2) {
                waveState[unitType[id]][1] --;
                spawnUnit(x, y, 3, 4, 1);
                if (state[7] == 1) {
                    try {
                        DeviceControl.startVibra(1, 500);
                    } catch (Exception e) {
                        System.out.println("startVibra ERR: " + e);
                    }
                }
            }

            state[32] += score;
            removeUnit(id);

            return true;
        }

        /**
         * Leaves a wreck at the player's position with unitHp 0, so it does not count as an enemy,
         * and vibrates if enabled. While a life remains, it takes one and starts the 20-frame
         * death countdown.
         */
        private void playerDestroyed() {
            spawnUnit(state[19], state[20], 3, 4, 0);
            if (state[7] == 1) {
                try {
                    DeviceControl.startVibra(1, 500);
                } catch (Exception e) {
                    System.out.println("startVibra ERR: " + e);
                }
            }

            if (state[31] > 0) {
                state[31] --;
                state[23] = 20;
            }
        }
        

        private void onStageEnter() {
        }


        /**
         * Stores data as record 1 of the named store, adding it when the store is empty. It
         * returns false if any step, including the close, fails.
         */
        private final boolean writeRecord(String key, byte[] data, int length) {
            RecordStore r = null;
            boolean written = false;
            try {
                r = RecordStore.openRecordStore(key, true);
                if (r.getNumRecords() == 0) {
                    r.addRecord(data, 0, length);
                } else {
                    r.setRecord(1, data, 0, length);
                }
                written = true;
            } catch (Exception re) {
                written = false;
            } finally {
                try {
                    if (r != null) {
                        r.closeRecordStore();
                    }
                } catch (Exception rex) {
                    written = false;
                }
            }
            return written;
        }

        /**
         * Returns record 1 of the named store, creating the store if it is missing; returns null
         * when the record cannot be read.
         */
        private final byte[] readRecord(String key) {
            RecordStore r = null;
            byte[] data = null;
            try {
                r = RecordStore.openRecordStore(key, true);
                data = r.getRecord(1);
            } catch (Exception re) {
            } finally {
                try {
                    if (r != null) {
                        r.closeRecordStore();
                    }
                } catch (Exception rex) {
                }
            }

            return data;
        }

        /**
         * Writes the five entries as writeUTF name followed by writeInt score, the layout
         * loadScores reads back.
         */
        private final void saveScores() {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                for (int i = 0; i < 5; i ++) {
                    dos.writeUTF(names[i]);
                    dos.writeInt(scores[i]);
                }
                byte[] data = bos.toByteArray();
                writeRecord("Tank", data, data.length);
                bos.close();
                dos.close();
                System.gc();
            } catch (Exception e) {System.out.println("RMS Save Err: " + e.toString());}
        }

        /**
         * With no saved record, readRecord returns null and the ByteArrayInputStream constructor
         * throws. The catch prints it, and every default stays. It returns true in every case.
         */
        private boolean loadScores() {
            try {
                byte[] data = readRecord("Tank");

                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bis);
                for (int i = 0; i < 5; i ++) {
                    names[i] = new String(dis.readUTF());
                    scores[i] = dis.readInt();
                }
                bis.close();
                dis.close();
                System.gc();
            } catch (Exception e) {
                System.out.println("RMS Load Err: " + e.toString());
            }

            return true;
        }
        
        /**
         * Form shown for a new high score, with a text field of at most 10 characters.
         */
        private static class NameForm extends Form implements CommandListener {
            
            TextField nameField;
            private final GameCanvas canvas;
            
            NameForm(GameCanvas game) {
                super("新纪录诞生");
                this.canvas = game;
                nameField = new TextField("请输入您的大名:", "", 10, TextField.ANY);
                this.append(nameField);
                addCommand(new Command("确定", Command.SCREEN, 1));
                setCommandListener(this);
            }
            
            /**
             * On the confirm command, stores the typed name, switches back to the canvas and
             * clears the raw key bits. It then moves the loop to stage 10, which inserts the
             * entry. The one command is recognized by its label.
             */
            public void commandAction(Command c, Displayable d) {
                if (c.getLabel().equals("确定")){
                    canvas.owner.playerName = nameField.getString();
                    canvas.owner.display.setCurrent(canvas.owner.game);
                    canvas.keys[3] = 0;
                    canvas.state[4] = 10;
                    canvas.state[8] = 0;
                    canvas.state[6] = 0;
                }
            }
        }
    }

}
