/*
 * Plays each job end to end on the emulated phone. Every test brings the game to a known screen
 * through Phone, presses keys that the game's own loop reads, and waits with Phone.until for
 * values in the shared state array to change. One emulator and one in-memory record store serve
 * the whole run, so tests that need a fresh MIDlet or an empty store call Phone.start or delete
 * the store first. Index 4 of the state array is read as the stage, and index 10 as the frame
 * count that Phone.tick waits on.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each job in JOBS.md, driven through keys and the game's own loop. */
public class JobsTest {

    @Test
    public void startShowsSplashThenLoadsAllImagesThenTitle() {
        // The mark is taken before the start, so printedSince covers everything the loading
        // prints.
        int mark = Phone.mark();
        Phone.start();
        int[] s = Phone.state();
        // The lambda rereads the live state array on each poll, so it sees the loop's writes; both
        // splash images must be loaded while stage 0 holds.
        Phone.until("the splash", () -> s[4] == 0 && Phone.game.montImage != null && Phone.game.logoImage != null);
        Phone.until("the loading bar", () -> s[4] == 1);
        // Index 10 counts frames, so once stage 1 begins at least 30 frames have run.
        assertTrue("the splash lasts 30 frames", s[10] >= 30);
        Phone.until("the title screen", () -> s[4] == 3);
        Image[] images = (Image[]) Phone.get("images");
        assertEquals(33, images.length);
        for (int i = 0; i < images.length; i++) {
            assertNotNull("image " + i, images[i]);
        }
        // None of the three load error messages may appear in the output since the mark.
        String printed = Phone.printedSince(mark);
        assertFalse(printed, printed.contains("load LOGO err"));
        assertFalse(printed, printed.contains("initResource"));
        assertFalse(printed, printed.contains("img["));
    }

    @Test
    public void menuOpensFromTitleAndCursorWraps() {
        Phone.title();
        int[] s = Phone.state();
        // FIRE on the title opens the menu, stage 4, with the cursor at index 8 on entry 0.
        Phone.press(Phone.fire());
        assertEquals(4, s[4]);
        assertEquals(0, s[8]);
        // UP from entry 0 wraps to entry 4, and DOWN from 4 wraps back to 0, so the menu has five
        // entries.
        Phone.press(Phone.key(Canvas.UP));
        assertEquals(4, s[8]);
        Phone.press(Phone.key(Canvas.DOWN));
        assertEquals(0, s[8]);
    }

    @Test
    public void choosingTankWaitsForBarsThenStartsLevelZeroWithDialogue() {
        Phone.menu();
        int[] s = Phone.state();
        // FIRE on entry 0 opens the tank choice, stage 5.
        Phone.press(Phone.fire());
        assertEquals(5, s[4]);
        // Moving to the heavy row restarts the bars, so FIRE in the same frame is not taken.
        Phone.press(Phone.key(Canvas.DOWN), Phone.fire());
        assertEquals(5, s[4]);
        assertEquals(1, s[8]);
        // FIRE is only taken once the bars value at index 9 reaches 25.
        Phone.until("the bars", () -> s[9] >= 25);
        Phone.press(Phone.fire());
        // The choice starts level 0 in play stage 7 with sub-state 4. The checks below are kind 2
        // from the second row, level 0, 5 lives, score 0 and dialogue 1.
        Phone.until("the first dialogue", () -> s[4] == 7 && s[11] == 4);
        assertEquals(2, s[14]);
        assertEquals(0, s[30]);
        assertEquals(5, s[31]);
        assertEquals(0, s[32]);
        assertEquals(1, s[13]);
    }

    @Test
    public void playerMovesViewFollowsEnemiesAppearAndShotsLeave() {
        Phone.level(0);
        int[] s = Phone.state();
        // A large index 27 keeps the player from being hurt while enemies come in.
        s[27] = 10000;
        Phone.play();
        int left = Phone.key(Canvas.LEFT);
        // Left is held by calling keyPressed directly, because press would let it go after two
        // frames.
        Phone.game.keyPressed(left);
        Phone.frames(5);
        Phone.game.keyReleased(left);
        // The loop is parked once slot 0 of bulletState holds a shot, so the values checked below
        // stop changing.
        Phone.until("a shot", () -> Phone.ints("bulletState")[0] >= 0);
        Phone.park();
        assertEquals(2, s[15]);
        assertEquals(224, s[20]);
        // From x 112 each frame moves 4 pixels left. Up to 8 steps are allowed because the loop
        // may read the held key for more frames than the five ticks.
        assertTrue("x " + s[19], s[19] < 112 && s[19] >= 112 - 4 * 8 && s[19] % 4 == 0);
        // The view keeps the player 56 pixels from its left edge. At y 224 its top clamps to 128.
        assertEquals(s[19] - 56, s[21]);
        assertEquals(128, s[22]);
        int[][] wave = (int[][]) Phone.get("waveState");
        // Each waveState row is one enemy type, holding {left to spawn, alive}.
        int alive = wave[0][1] + wave[1][1] + wave[2][1];
        assertTrue("alive " + alive, alive > 0 && alive <= 9);
        assertEquals(alive, Phone.live(0).size() + Phone.live(1).size() + Phone.live(2).size());
    }

    @Test
    public void wreckAtDrawnCountDropsLevelsPickupWhichGivesLaserAndPoints() {
        Phone.level(1);
        Phone.noEnemies();
        int[] s = Phone.state();
        // Index 28 goes from 10 to 9 when the wreck is counted. Entry 1 of spawnSlots is 9, which
        // is when the test expects level 1's pickup to drop.
        s[28] = 10;
        System.arraycopy(new int[] {0, 9, 1, 2, 3}, 0, Phone.ints("spawnSlots"), 0, 5);
        s[19] = 96;
        s[20] = 96;
        // Hp 1 marks an enemy's wreck. RulesTest shows that a wreck with hp 0 is not counted.
        Phone.spawn(96, 96, 3, 0, 1);
        Phone.play();
        // The player stands on the drop at 96,96. Picking it up sets index 34 to 2 and scores 100.
        Phone.until("the laser", () -> s[34] == 2);
        assertEquals(9, s[28]);
        assertEquals(100, s[32]);
    }

    @Test
    public void exitOfClearedLevelLeadsToNextLevelsIntro() {
        Phone.level(0);
        Phone.noEnemies();
        int[] s = Phone.state();
        // With nothing left to destroy, the player at 112,0 is on level 0's exit.
        s[28] = 0;
        s[19] = 112;
        s[20] = 0;
        Phone.play();
        Phone.until("level 1", () -> s[30] == 1);
        Phone.until("its intro", () -> s[4] == 7 && s[11] == 3);
        assertEquals(112, s[19]);
        // The next level starts with the player back at 112,224.
        assertEquals(224, s[20]);
    }

    @Test
    public void enemyShotTakesLifeThenLevelStartsAgainWithFullStock() {
        Phone.level(0);
        Phone.noEnemies();
        int[] s = Phone.state();
        s[31] = 2;
        s[28] = 3;
        // A type 4 unit in direction 1 is placed 7 right of and 10 above the player's corner, so
        // it reaches the player within a few frames.
        Phone.spawn(112 + 7, 224 - 10, 4, 1, 1);
        Phone.play();
        Phone.until("a life lost", () -> s[31] == 1);
        // The hit sets index 23 to 20. The delta of 2 allows for frames that run before the check.
        assertEquals(20, s[23], 2);
        // The restart refills index 28 with the three wave stocks, 16+8+4 = 28.
        Phone.until("the level again", () -> s[28] == 16 + 8 + 4);
        int[][] wave = (int[][]) Phone.get("waveState");
        assertArrayEquals(new int[] {16, 0}, wave[0]);
        assertArrayEquals(new int[] {8, 0}, wave[1]);
        assertArrayEquals(new int[] {4, 0}, wave[2]);
        assertEquals(1, s[31]);
        assertEquals(224, s[20]);
    }

    @Test
    public void highScoreOnGameOverIsNamedShiftedInAndSaved() throws Exception {
        Phone.level(0);
        int[] s = Phone.state();
        String[] names = (String[]) Phone.get("names");
        int[] scores = Phone.ints("scores");
        for (int i = 0; i < 5; i++) {
            names[i] = "P" + i;
            scores[i] = 500 - 100 * i;
        }
        // A score of 450 beats rank 1 (400) but not rank 0 (500). Sub-state 2 of stage 7 is the
        // game over screen, where FIRE moves on.
        s[32] = 450;
        s[11] = 2;
        s[4] = 7;
        Phone.press(Phone.fire());
        Phone.until("the name form", () -> Phone.display().getCurrent() instanceof Form);
        Form form = (Form) Phone.display().getCurrent();
        assertEquals("新纪录诞生", form.getTitle());
        ((TextField) form.get(0)).setString("Ace");
        // getCommands is reached by reflection with setAccessible; the form's first command is the
        // one labelled OK.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Command ok = (Command) ((Vector<?>) commands.invoke(form)).get(0);
        assertEquals("确定", ok.getLabel());
        ((CommandListener) form).commandAction(ok, form);
        Phone.until("the records screen", () -> s[4] == 9);
        assertTrue(Phone.display().getCurrent() instanceof Tank.GameCanvas);
        // Ace enters at rank 1, the lower entries shift down, and the old last entry of 100 drops
        // out.
        assertArrayEquals(new String[] {"P0", "Ace", "P1", "P2", "P3"}, names);
        assertArrayEquals(new int[] {500, 450, 400, 300, 200}, scores);
        // Record 1 holds five name and score pairs in rank order, written with writeUTF and
        // writeInt.
        RecordStore store = RecordStore.openRecordStore("Tank", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i], in.readUTF());
            assertEquals(scores[i], in.readInt());
        }
    }

    @Test
    public void recordsShowDefaultsThenWhatAnEarlierRunSaved() throws Exception {
        Phone.title();
        try {
            // The store is deleted whether or not it exists, so the next start finds no record.
            RecordStore.deleteRecordStore("Tank");
        } catch (RecordStoreNotFoundException none) {
        }
        Phone.start();
        openRecords();
        // With no record, the start leaves the default name and zero scores in all five ranks.
        assertArrayEquals(new String[] {"新玩家", "新玩家", "新玩家", "新玩家", "新玩家"}, (String[]) Phone.get("names"));
        assertArrayEquals(new int[5], Phone.ints("scores"));
        ((String[]) Phone.get("names"))[0] = "Kim";
        Phone.ints("scores")[0] = 900;
        // The in-memory store outlives the restart below, so the next run must read Kim and 900
        // back.
        Phone.call("saveScores");

        Phone.start();
        openRecords();
        assertEquals("Kim", ((String[]) Phone.get("names"))[0]);
        assertEquals(900, Phone.ints("scores")[0]);
        assertEquals("新玩家", ((String[]) Phone.get("names"))[1]);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(4, Phone.state()[4]);
    }

    /**
     * From entry 0 two DOWN presses reach entry 2, which opens the records, stage 9.
     */
    private static void openRecords() {
        Phone.menu();
        Phone.press(Phone.key(Canvas.DOWN));
        Phone.press(Phone.key(Canvas.DOWN));
        Phone.press(Phone.fire());
        assertEquals(9, Phone.state()[4]);
    }

    @Test
    public void vibrationStartsOnAndSettingTurnsItOffAndOn() {
        Phone.start();
        Phone.menu();
        int[] s = Phone.state();
        // Index 7, the vibration flag, is 1 after a fresh start.
        assertEquals(1, s[7]);
        // Entry 1 opens the settings, stage 11. The cursor opens on 1 minus the flag, here 0, and
        // entry 1 turns vibration off.
        Phone.press(Phone.key(Canvas.DOWN));
        Phone.press(Phone.fire());
        assertEquals(11, s[4]);
        assertEquals(0, s[8]);
        Phone.press(Phone.key(Canvas.DOWN));
        Phone.press(Phone.fire());
        assertEquals(0, s[7]);
        assertEquals(4, s[4]);
        // With vibration off, destroying an enemy prints no startVibra call.
        assertFalse(destroyEnemy().contains("startVibra"));

        Phone.menu();
        Phone.press(Phone.key(Canvas.DOWN));
        Phone.press(Phone.fire());
        assertEquals(1, s[8]);
        Phone.press(Phone.key(Canvas.UP));
        Phone.press(Phone.fire());
        assertEquals(1, s[7]);
        // With vibration on, the kill prints the emulator's DeviceControl.startVibra(1, 500) line.
        assertTrue(destroyEnemy().contains("DeviceControl.startVibra(1, 500)"));
    }

    /** Lets a player shot destroy a light enemy in play and returns what was printed meanwhile. */
    static String destroyEnemy() {
        // The helper parks the loop afterwards, so the caller's next Phone.menu starts from a
        // still frame.
        Phone.level(0);
        Phone.noEnemies();
        int[] s = Phone.state();
        s[27] = 10000;
        // A light enemy at 96,160 and a player shot placed inside it, so the first play frame
        // destroys it. Score 32 is what the wait expects from that kill, starting at 0.
        Phone.spawn(96, 160, 1, 0, 1);
        Phone.shootAt(96, 160);
        int mark = Phone.mark();
        Phone.play();
        Phone.until("the enemy destroyed", () -> s[32] == 32);
        Phone.park();
        return Phone.printedSince(mark);
    }

    @Test
    public void helpTurnsSevenPagesAroundAndRightSoftGoesBack() {
        Phone.menu();
        int[] s = Phone.state();
        // Two UP presses from entry 0 wrap to entry 3, the help, stage 8.
        Phone.press(Phone.key(Canvas.UP));
        Phone.press(Phone.key(Canvas.UP));
        Phone.press(Phone.fire());
        assertEquals(8, s[4]);
        for (int page = 1; page <= 7; page++) {
            Phone.press(Phone.fire());
            // Each FIRE turns a page, and the seventh FIRE wraps from page 6 back to 0.
            assertEquals(page % 7, s[8]);
        }
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(4, s[4]);
    }

    @Test
    public void optionsOpenInPlayAndContinueReturnsToPlay() {
        Phone.level(0);
        Phone.noEnemies();
        int[] s = Phone.state();
        Phone.play();
        // LEFT_SOFT in play opens the options, stage 12, keeping 7 at index 5 as the stage to go
        // back to. FIRE on entry 0 continues.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(12, s[4]);
        assertEquals(7, s[5]);
        Phone.press(Phone.fire());
        assertEquals(7, s[4]);
        assertEquals(0, s[11]);
        int[] bullets = Phone.ints("bulletState");
        // Clearing slot 0 and waiting for it to fill again shows that play frames run.
        bullets[0] = -1;
        Phone.until("play goes on", () -> bullets[0] >= 0);
    }

    @Test
    public void quitConfirmationGoesBackOrAbandonsWithoutRecording() {
        Phone.level(0);
        Phone.noEnemies();
        int[] s = Phone.state();
        // A high score shows that abandoning the game records nothing.
        s[32] = 5000;
        int[] table = Phone.ints("scores").clone();
        Phone.play();
        // RIGHT_SOFT in play asks to quit, stage 13. RIGHT_SOFT there goes back to play, and
        // LEFT_SOFT confirms and opens the menu.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(13, s[4]);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(7, s[4]);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(13, s[4]);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(4, s[4]);
        assertArrayEquals(table, Phone.ints("scores"));
        assertTrue(Phone.display().getCurrent() instanceof Tank.GameCanvas);
    }

    @Test
    public void quitFromMenuStopsLoopAndDestroysMidlet() throws Exception {
        Phone.menu();
        int[] s = Phone.state();
        // UP from entry 0 wraps to entry 4, quit.
        Phone.press(Phone.key(Canvas.UP));
        assertEquals(4, s[8]);
        // The key is pressed directly, because the ticks in press would wait for frames that stop
        // after quit.
        Phone.game.keyPressed(Phone.fire());
        Phone.until("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        // The loop's thread field is cleared once the MIDlet is destroyed.
        assertEquals(null, Phone.get("thread"));
        int frame = s[10];
        // Half a second with no change at index 10 shows that the loop has stopped.
        Thread.sleep(500);
        assertEquals("no frame runs after quit", frame, s[10]);
    }
}
