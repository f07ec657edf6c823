/*
 * Checks the rules the jobs rest on, one at a time. Most tests build a level with Phone, park the
 * loop at stage -1 so that its frames only read keys and count, and then call canvas methods such
 * as updateGame, projectileHit or terrainAt by reflection before checking the state array and unit
 * pool. hold is where key input and frames meet: the parked loop reads the keys, then one
 * updateGame runs after each of its frames. All tests share Phone's single emulator and in-memory
 * record store, so the record tests delete or rewrite the store themselves.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The rules that the jobs rest on. Most run the game's own methods one frame at a time while its
 * loop is parked, so that no frame of the loop's own interleaves.
 */
public class RulesTest {

    /**
     * Set again after each level build, because a restart brings a new canvas with its own state
     * array.
     */
    private static int[] s;

    /**
     * Builds a level with no enemy tanks left to spawn.
     */
    private static void level(int level) {
        Phone.level(level);
        Phone.noEnemies();
        s = Phone.state();
    }

    /**
     * One call of updateGame is one play frame, run on the test thread while the loop is parked.
     */
    private static void frame() {
        Phone.call("updateGame");
    }

    /** Runs frames of play, one after each frame of the loop, with the key held down. */
    private static void hold(int code, int frames) {
        // The first tick lines the press up with a frame boundary, so the first play frame sees
        // the key as new (1) and later ones see it as held (2).
        Phone.tick();
        Phone.game.keyPressed(code);
        for (int i = 0; i < frames; i++) {
            Phone.tick();
            frame();
        }
        // The release is followed by a tick so the loop reads the key as up before the test goes
        // on.
        Phone.game.keyReleased(code);
        Phone.tick();
    }

    @Test
    public void keyIsNewInItsFirstFrameThenHeldAndSoftKeysHaveTheirOwnBits() {
        Phone.menu();
        Phone.park();
        Tank.GameCanvas game = Phone.game;
        Phone.tick();
        game.keyPressed(Canvas.KEY_NUM2);
        Phone.tick();
        // keyState for KEY_NUM2's bit 0x4 is 1 in the first frame after the press, 2 while held,
        // and 0 once a frame has run after the release.
        assertEquals(1, game.keyState(0x4));
        Phone.tick();
        assertEquals(2, game.keyState(0x4));
        game.keyReleased(Canvas.KEY_NUM2);
        Phone.tick();
        assertEquals(0, game.keyState(0x4));

        int[] codes = {Phone.key(Canvas.UP), Phone.fire(), Phone.LEFT_SOFT, Phone.RIGHT_SOFT};
        for (int c : codes) {
            game.keyPressed(c);
        }
        // keys[3] takes the bits at once in keyPressed, without waiting for a frame, and loses
        // them in keyReleased. Each of the four keys has its own bit.
        assertEquals(0x1000 | 0x10000 | 0x20000 | 0x40000, Phone.keys()[3]);
        for (int c : codes) {
            game.keyReleased(c);
        }
        assertEquals(0, Phone.keys()[3]);
    }

    @Test
    public void boxesOverlapOnlyWhenTheyShareMoreThanAnEdge() {
        Phone.title();
        Tank.GameCanvas game = Phone.game;
        // The arguments are two positions and then two sizes. Boxes of width 16 at x 0 and 15
        // share a column and overlap; at 0 and 16 they only touch, which does not count.
        assertTrue(game.overlaps(0, 0, 15, 0, 16, 16, 16, 16));
        assertTrue(game.overlaps(15, 0, 0, 0, 16, 16, 16, 16));
        assertFalse(game.overlaps(0, 0, 16, 0, 16, 16, 16, 16));
        assertFalse(game.overlaps(16, 0, 0, 0, 16, 16, 16, 16));
        assertFalse(game.overlaps(0, 16, 0, 0, 16, 16, 16, 16));
        // Sizes may differ: a 2 by 3 box at 15,15 reaches into the 16 by 16 box at 0,0, but a 2 by
        // 3 box at 0,0 ends where the box at x 2 begins.
        assertTrue(game.overlaps(15, 15, 0, 0, 2, 3, 16, 16));
        assertFalse(game.overlaps(0, 0, 2, 0, 2, 3, 16, 16));
    }

    @Test
    public void terrainOutsideTheMapBlocksAndEachLevelReadsItsOwnTiles() {
        Phone.menu();
        Phone.park();
        s = Phone.state();
        s[30] = 0;
        // Past any side of the 240 by 240 map, terrainAt returns 1, the value that blocks; 239 is
        // still inside.
        assertEquals(1, Phone.call("terrainAt", -1, 0));
        assertEquals(1, Phone.call("terrainAt", 240, 0));
        assertEquals(1, Phone.call("terrainAt", 0, -1));
        assertEquals(1, Phone.call("terrainAt", 0, 240));
        assertEquals(0, Phone.call("terrainAt", 239, 0));
        assertEquals(2, Phone.call("terrainAt", 112, 0));
        // terrainHigh returns -1 off the map.
        assertEquals(-1, Phone.call("terrainHigh", 240, 0));
        assertEquals(0xd5, Phone.call("terrainHigh", 0, 0));
        // The same point, 16,48, reads 0 on level 0 and 1 on level 1, so each level reads its own
        // tiles by index 30.
        assertEquals(0, Phone.call("terrainAt", 16, 48));
        s[30] = 1;
        assertEquals(1, Phone.call("terrainAt", 16, 48));
    }

    @Test
    public void unitPoolKeepsAgeOrderReusesFreedSlotsAndDropsWhenFull() {
        level(0);
        // spawn returns listHeads[1], the newest slot. live walks back from listHeads[2] through
        // prevUnit, oldest first.
        int a = Phone.spawn(0, 0, 0, 0, 1);
        int b = Phone.spawn(16, 0, 1, 0, 1);
        int c = Phone.spawn(32, 0, 2, 0, 1);
        assertEquals(Arrays.asList(a, b, c), Phone.live());
        Phone.call("removeUnit", b);
        assertEquals(Arrays.asList(a, c), Phone.live());
        int d = Phone.spawn(48, 0, 3, 4, 1);
        // The slot freed from b is the next one handed out, and it joins the list as the newest.
        assertEquals(b, d);
        assertEquals(Arrays.asList(a, c, d), Phone.live());
        Phone.call("removeUnit", a);
        Phone.call("removeUnit", d);
        assertEquals(Arrays.asList(c), Phone.live());
        // With one unit left, 48 more make 49 live units. listHeads[0] is then -1, so no slot is
        // free and the next spawn is dropped.
        for (int i = 0; i < 48; i++) {
            Phone.spawn(0, 0, 4, 0, 1);
        }
        assertEquals(49, Phone.live().size());
        assertEquals(-1, Phone.ints("listHeads")[0]);
        Phone.spawn(0, 0, 4, 0, 1);
        assertEquals(49, Phone.live().size());
    }

    @Test
    public void shotDamageFollowsThePlayersKind() {
        level(0);
        int[][] wave = (int[][]) Phone.get("waveState");
        wave[2][1] = 1;
        // A heavy unit, type 2, with 3 hp; the alive count of 1 lets the kill count it down.
        int heavy = Phone.spawn(96, 96, 2, 0, 3);
        // With kind 1 one shot takes one hp. The heavy is left with 2, projectileHit returns
        // false, the shot slot is cleared and nothing is scored.
        s[14] = 1;
        Phone.shootAt(96, 96);
        assertEquals(false, Phone.call("projectileHit", 96, 96, 16, 16, heavy, 45));
        assertEquals(2, Phone.ints("unitHp")[heavy]);
        assertEquals(-1, Phone.ints("bulletState")[0]);
        assertEquals(0, s[32]);

        // With kind 2 the shot destroys the heavy at its remaining 2 hp. A type 3 wreck with hp 1
        // takes its place, the 45 passed in is scored, and alive drops to 0.
        s[14] = 2;
        Phone.shootAt(96, 96);
        assertEquals(true, Phone.call("projectileHit", 96, 96, 16, 16, heavy, 45));
        assertTrue(Phone.live(2).isEmpty());
        int wreck = Phone.live(3).get(0);
        assertEquals(96, Phone.ints("unitX")[wreck]);
        assertEquals(1, Phone.ints("unitHp")[wreck]);
        assertEquals(45, s[32]);
        assertEquals(0, wave[2][1]);
    }

    @Test
    public void viewKeepsPlayerAt56x48ClampedToTheMap() {
        level(0);
        s[35] = 0;
        // Each case is player x, y and then the expected view x, y: x minus 56 and y minus 48,
        // clamped to 0..112 and 0..128. For example, 100,150 gives 44,102, and 200 would give 144,
        // clamped to 112.
        int[][] cases = {{200, 16, 112, 0}, {100, 150, 44, 102}, {30, 224, 0, 128}};
        for (int[] c : cases) {
            s[19] = c[0];
            s[20] = c[1];
            frame();
            assertEquals(c[2], s[21]);
            assertEquals(c[3], s[22]);
        }
    }

    @Test
    public void playerSnapsWhenTurningAndStopsAtWallsMapEdgeAndTanks() {
        level(0);
        s[27] = 10000;
        int left = Phone.key(Canvas.LEFT);
        s[19] = 112;
        s[20] = 213;
        // Turning from direction 0 to left, direction 2, snaps y to the nearest multiple of 16
        // (213 becomes 208 and 221 becomes 224) before x moves 4.
        s[15] = 0;
        hold(left, 1);
        assertEquals(2, s[15]);
        assertEquals(208, s[20]);
        assertEquals(108, s[19]);
        s[20] = 221;
        s[15] = 0;
        hold(left, 1);
        assertEquals(224, s[20]);

        // the wall at column 3 of row 13
        s[19] = 70;
        s[20] = 208;
        hold(left, 3);
        assertEquals(64, s[19]);

        // From x 4, the second frame would go past the map's left edge, so x stays at 0.
        s[19] = 4;
        s[20] = 0;
        hold(left, 2);
        assertEquals(0, s[19]);

        // a tank against the map's edge, facing it, does not move
        Phone.spawn(0, 208, 0, 2, 2);
        s[19] = 18;
        s[20] = 208;
        hold(left, 1);
        assertEquals(16, s[19]);
    }

    @Test
    public void shotsLeaveEverySecondFrameIntoTheSlotsOfTheirKind() {
        level(0);
        s[19] = 0;
        s[20] = 128;
        // The player faces direction 3 from the left edge. Index 37 is zeroed so that both runs
        // start alike.
        s[15] = 3;
        int[] bullets = Phone.ints("bulletState");
        s[34] = 2;
        s[37] = 0;
        // With index 34 at 2 one shot leaves every second frame until three are out; with 1 the
        // count stops at two.
        assertArrayEquals(new int[] {1, 1, 2, 2, 3}, shotCounts(bullets));
        Arrays.fill(bullets, -1);
        s[34] = 1;
        s[37] = 0;
        assertArrayEquals(new int[] {1, 1, 2, 2, 2}, shotCounts(bullets));
    }

    /**
     * Counts the live shot slots after each of five frames.
     */
    private static int[] shotCounts(int[] bullets) {
        int[] counts = new int[5];
        for (int f = 0; f < 5; f++) {
            frame();
            for (int b : bullets) {
                counts[f] += b >= 0 ? 1 : 0;
            }
        }
        return counts;
    }

    @Test
    public void atMostNineEnemiesAreAlive() {
        // Enemies are kept here, so level is called without noEnemies.
        Phone.level(0);
        s = Phone.state();
        s[27] = 10000;
        s[35] = 0;
        int[][] wave = (int[][]) Phone.get("waveState");
        for (int f = 0; f < 12; f++) {
            frame();
            // One enemy comes in per frame until nine are alive. The stocks, 28 in all, then hold
            // 19.
            assertEquals(Math.min(f + 1, 9), wave[0][1] + wave[1][1] + wave[2][1]);
        }
        assertEquals(28 - 9, wave[0][0] + wave[1][0] + wave[2][0]);
        assertEquals(9, Phone.live(0).size() + Phone.live(1).size() + Phone.live(2).size());
    }

    @Test
    public void wreckDropsNothingWhereFlagIsZeroAndPlayersWreckIsNotCounted() {
        level(0);
        // Level 0's entry in spawnSlots is 0, so the counted wreck lowers index 28 to 9 and
        // vanishes without a drop.
        s[28] = 10;
        System.arraycopy(new int[] {0, 9, 1, 2, 3}, 0, Phone.ints("spawnSlots"), 0, 5);
        Phone.spawn(96, 96, 3, 0, 1);
        frame();
        assertEquals(9, s[28]);
        assertTrue(Phone.live().isEmpty());
        // A wreck with hp 0, the player's kind, leaves the count at 9.
        Phone.spawn(96, 96, 3, 0, 0);
        frame();
        assertEquals(9, s[28]);
    }

    @Test
    public void pickupsGiveTheirEffectAndPointsAndExpire() {
        level(0);
        // Each row is the state index and the value that pickup types 5 to 9 set. Each pickup adds
        // 100 points, so after type t the score is 100 × (t − 4).
        int[][] effects = {{34, 1}, {34, 2}, {34, 3}, {26, 200}, {27, 200}};
        for (int type = 5; type <= 9; type++) {
            // The pickup is placed at 114,226, inside the player's box at 112,224.
            int id = Phone.spawn(114, 226, type, 100, 1);
            Phone.call("checkPickup", 114, 226, id);
            assertTrue(Phone.live().isEmpty());
            assertEquals(effects[type - 5][1], s[effects[type - 5][0]]);
            assertEquals(100 * (type - 4), s[32]);
        }

        // Spawned with 0 in the direction argument instead of 100, away from the player, the
        // pickup is gone after one frame and index 34 stays 3.
        Phone.spawn(16, 16, 5, 0, 1);
        frame();
        assertTrue(Phone.live().isEmpty());
        assertEquals(3, s[34]);
    }

    @Test
    public void penetratingShotsPassWallsAndSlowDownHoldsEnemiesToOnePixel() {
        level(0);
        s[35] = 0;
        int[] bullets = Phone.ints("bulletState");
        // the wall at column 7 of row 10, above the player
        Phone.ints("bulletX")[0] = 119;
        Phone.ints("bulletY")[0] = 180;
        bullets[0] = 12;
        frame();
        assertEquals(12, bullets[0]);
        Phone.ints("bulletY")[0] = 180;
        bullets[0] = 0;
        frame();
        assertEquals(-1, bullets[0]);

        // With index 26 set, a light enemy in direction 3 moves 1 pixel per frame, from 96 to 97.
        s[26] = 100;
        int light = Phone.spawn(96, 96, 1, 3, 1);
        frame();
        assertEquals(97, Phone.ints("unitX")[light]);
    }

    @Test
    public void immortalPlayerKeepsLivesAndLosingTheLastOneEndsTheGame() {
        level(0);
        // While index 27 is above 0 the hit takes no life and leaves index 23 at 0.
        s[31] = 1;
        s[27] = 200;
        int shot = Phone.spawn(119, 229, 4, 1, 1);
        Phone.call("projectileHit", 119, 229, 2, 3, shot, 0);
        assertEquals(1, s[31]);
        assertEquals(0, s[23]);

        // Unguarded, the last life goes. Index 23 starts at 20, and a player's wreck with hp 0
        // appears at 112.
        s[27] = 0;
        Phone.call("projectileHit", 119, 229, 2, 3, shot, 0);
        assertEquals(0, s[31]);
        assertEquals(20, s[23]);
        int wreck = Phone.live(3).get(0);
        assertEquals(0, Phone.ints("unitHp")[wreck]);
        assertEquals(112, Phone.ints("unitX")[wreck]);
        // Twenty frames later sub-state 2, game over, is set, while the stage stays at the parked
        // -1.
        for (int f = 0; f < 20; f++) {
            frame();
        }
        assertEquals(2, s[11]);
        assertEquals(-1, s[4]);
    }

    /**
     * Puts the player on the exit of a level with nothing left to destroy and lets the loop run.
     */
    private static void clearAndExit(int level) {
        level(level);
        s[28] = 0;
        s[19] = 112;
        s[20] = 0;
        Phone.play();
    }

    @Test
    public void dialoguesFollowLevelsTwoAndEightAndOpenLevelEight() {
        // Level 2 is followed by dialogue 2 and then level 3's intro. Level 7 leads to level 8's
        // intro and then dialogue 4 before play. Level 8 ends with dialogue 5 and then the victory
        // sub-state 1, with index 30 still 8.
        clearAndExit(2);
        Phone.until("dialogue 2", () -> s[11] == 4 && s[13] == 2);
        Phone.press(Phone.fire());
        Phone.until("level 3's intro", () -> s[30] == 3 && s[4] == 7 && s[11] == 3);

        clearAndExit(7);
        Phone.until("level 8's intro", () -> s[30] == 8 && s[4] == 7 && s[11] == 3);
        Phone.until("dialogue 4", () -> s[11] == 4 && s[13] == 4);
        Phone.press(Phone.fire());
        Phone.until("play on level 8", () -> s[11] == 0);

        clearAndExit(8);
        Phone.until("dialogue 5", () -> s[11] == 4 && s[13] == 5);
        Phone.press(Phone.fire());
        Phone.until("the victory screen", () -> s[11] == 1);
        assertEquals(8, s[30]);
    }

    @Test
    public void aScoreMustBeatARankToEnterAndATieDoesNot() {
        level(0);
        int[] scores = Phone.ints("scores");
        // A score of 300 ties rank 2 and enters below it, at rank 3 (index 33). A score of 100
        // ties the last rank, so FIRE goes straight to the menu.
        System.arraycopy(new int[] {500, 400, 300, 200, 100}, 0, scores, 0, 5);
        s[32] = 300;
        s[11] = 1;
        s[4] = 7;
        Phone.press(Phone.fire());
        Phone.until("the name form", () -> Phone.display().getCurrent() instanceof Form);
        assertEquals(3, s[33]);

        // The canvas is shown again directly, leaving the form unanswered.
        Phone.display().setCurrent(Phone.game);
        s[32] = 100;
        Phone.press(Phone.fire());
        assertEquals(4, s[4]);
        assertTrue(Phone.display().getCurrent() instanceof Tank.GameCanvas);
    }

    @Test
    public void scoreRecordIsWrittenOverAndReadBack() throws Exception {
        Phone.menu();
        Phone.park();
        String[] names = (String[]) Phone.get("names");
        int[] scores = Phone.ints("scores");
        String[] saved = {"Z", "B", "C", "D", "E"};
        int[] savedScores = {50, 40, 30, 20, 10};
        System.arraycopy(saved, 0, names, 0, 5);
        System.arraycopy(savedScores, 0, scores, 0, 5);
        // Two saves with different first names check that the second save overwrites the single
        // record instead of adding a new one.
        names[0] = "A";
        Phone.call("saveScores");
        names[0] = "Z";
        Phone.call("saveScores");
        RecordStore store = RecordStore.openRecordStore("Tank", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        // The arrays are cleared first, so the values checked after loading can only come from the
        // store.
        Arrays.fill(names, null);
        Arrays.fill(scores, 0);
        Phone.call("loadScores");
        assertArrayEquals(saved, names);
        assertArrayEquals(savedScores, scores);
    }

    @Test
    public void loadScoresKeepsDefaultsWhereTheRecordIsMissingOrShort() throws Exception {
        Phone.menu();
        Phone.park();
        String[] names = (String[]) Phone.get("names");
        int[] scores = Phone.ints("scores");
        try {
            RecordStore.deleteRecordStore("Tank");
        } catch (RecordStoreNotFoundException none) {
        }
        // With no store at all, loadScores leaves both arrays as they were.
        Arrays.fill(names, "x");
        Arrays.fill(scores, 7);
        Phone.call("loadScores");
        assertArrayEquals(new String[] {"x", "x", "x", "x", "x"}, names);
        assertArrayEquals(new int[] {7, 7, 7, 7, 7}, scores);

        // A record with only two pairs fills ranks 0 and 1 and keeps the earlier values in the
        // other three.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("Ann");
        out.writeInt(90);
        out.writeUTF("Bo");
        out.writeInt(80);
        RecordStore store = RecordStore.openRecordStore("Tank", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        Phone.call("loadScores");
        assertArrayEquals(new String[] {"Ann", "Bo", "x", "x", "x"}, names);
        assertArrayEquals(new int[] {90, 80, 7, 7, 7}, scores);
    }

    @Test
    public void packWithBadHeaderDestroysTheMidlet() {
        Phone.menu();
        Phone.park();
        // loadResource rejects the header of the pack bad.o and then destroys the MIDlet.
        Phone.call("loadResource", "bad.o");
        Phone.until("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
    }

    @Test
    public void optionsSubscreensReturnToTheOptions() {
        level(0);
        s[27] = 10000;
        Phone.play();
        // From play, entry 1 of the options opens the settings with 12 kept at index 5, so
        // RIGHT_SOFT returns to the options.
        Phone.press(Phone.LEFT_SOFT);
        int down = Phone.key(Canvas.DOWN);
        Phone.press(down);
        Phone.press(Phone.fire());
        assertEquals(11, s[4]);
        assertEquals(12, s[5]);
        int vibra = s[7];
        // The cursor opens on 1 minus the vibration flag. DOWN and then RIGHT_SOFT leave without
        // choosing, so the flag keeps its value.
        assertEquals(1 - vibra, s[8]);
        Phone.press(down);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(12, s[4]);
        assertEquals(vibra, s[7]);

        // Two more DOWN presses reach the help, which also returns to the options.
        Phone.press(down);
        Phone.press(down);
        Phone.press(Phone.fire());
        assertEquals(8, s[4]);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(12, s[4]);

        // RIGHT_SOFT in the options asks to quit, still with 12 at index 5.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(13, s[4]);
        assertEquals(12, s[5]);
    }
}
