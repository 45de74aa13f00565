/*
 * Drives the running MIDlet through Host to check the monster book, the floor jump, saving and
 * loading, and the ending. Each test starts a fast-mode game with Host.newGame, moves the hero
 * with placeHero and walk, and reads TowerScreen fields directly. Gold, attack and defence are
 * static on TowerScreen, so values set in one test stay until a new game resets them. The saved
 * helper folds the whole saved state into one string, so a save and a later load are compared with
 * a single assertEquals.
 */
package DallaNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class BookJumpSaveAndEndingTest {
    /** Everything the save keeps, as text. */
    static String saved(TowerScreen g) {
        // Only floors 0 to topFloor go into the string, so floors above the highest one reached
        // are left out of the comparison; with topFloor 1, floors holds mapData[0] and mapData[1].
        byte[][][] floors = new byte[g.topFloor + 1][][];
        System.arraycopy(g.mapData, 0, floors, 0, floors.length);
        // The field order is what the prefix check in aSavedGameComesBackWithLoad reads: gold,
        // attack, defence, hitPoints, experience, keys, book, jump, floor, topFloor, music, hints,
        // column, row, facing.
        return TowerScreen.gold + " " + TowerScreen.attackPower + " " + TowerScreen.defensePower + " "
                + g.hitPoints + " " + g.experience + " " + Arrays.toString(g.keys) + " " + g.hasMonsterBook
                + " " + g.hasFloorJump + " " + g.floor + " " + g.topFloor + " " + g.app.musicOn + " " + g.app.hintsOn
                + " " + g.heroCol + " " + g.heroRow + " " + g.facing + " " + Arrays.deepToString(floors);
    }

    @Test
    public void theMonsterBookListsEachMonsterOfTheFloorOnce() throws Exception {
        final TowerScreen g = Host.newGame(false);
        // Without the book, key 1 leaves the game screen current.
        Host.key('1');
        assertSame(g, Host.current());
        // The book lies one step to the right at column 1, row 9; taking it leaves floor (1) in
        // that cell.
        Host.placeHero(0, 0, 9);
        Host.walk("R");
        assertTrue(g.hasMonsterBook);
        assertEquals(1, g.mapData[0][1][9]);
        Host.walk("F");
        Host.key('1');
        MonsterDetailScreen book = g.app.monsterBook;
        assertSame(book, Host.current());
        // Eight entries, the first id 50 and the last 58.
        assertEquals(8, book.monsterCount);
        assertEquals(50, book.monsterIds[0]);
        assertEquals(58, book.monsterIds[7]);
        assertTrue(g.bookOpen);
        // the icon stands in the middle of its row's two text lines
        final Image shot = Image.createImage(book.getWidth(), book.getHeight());
        // paint runs through callSerially so it is on the display thread, and sync waits for it
        // before the pixels are read.
        Display.getDisplay(g.app).callSerially(() -> book.paint(shot.getGraphics()));
        Host.sync();
        int[] pixel = new int[1];
        // Only the low 24 bits are compared, because getRGB also returns alpha in the top byte.
        shot.getRGB(pixel, 0, 1, 5, book.listTop + book.iconSize + 1, 1, 1);
        assertNotEquals(0x002000, pixel[0] & 0xFFFFFF);
        // Eight DOWN presses over eight entries end at scroll 3 plus row 4, entry 7, the last one,
        // so the cursor stops there instead of wrapping.
        for (int i = 0; i < 8; i++) {
            Host.action(Canvas.DOWN);
        }
        assertEquals(3, book.scrollOffset);
        assertEquals(4, book.cursorRow);
        Host.key('1');
        assertSame(g, Host.current());
        assertFalse(g.bookOpen);
        assertEquals(0, g.heroCol);
        // Reopening puts the cursor back on the first entry.
        Host.key('1');
        assertEquals(0, book.scrollOffset + book.cursorRow);
        Host.command("返回");
        assertSame(g, Host.current());
    }

    @Test
    public void theFloorJumpTakesTheHeroToAFloorReachedBefore() throws Exception {
        final TowerScreen g = Host.newGame(false);
        // Visits floors 1 to 8 so each is built and topFloor rises to 8, leaving the hero on floor
        // 8 at column 1, row 0.
        for (int floor = 1; floor <= 8; floor++) {
            Host.placeHero(floor, 1, 0);
        }
        Host.key('3');
        assertSame(g, Host.current());
        // The floor jump lies at column 0; the cell the hero leaves becomes floor, as checked
        // after the jump.
        Host.walk("L");
        assertTrue(g.hasFloorJump);
        Host.walk("F");
        Host.key('3');
        FloorSelectScreen jump = g.app.floorSelect;
        assertSame(jump, Host.current());
        // DOWN then RIGHT lands on floor index 4 (the wait label counts from 1), and FIRE jumps
        // there with the hero at column 9, row 8.
        Host.action(Canvas.DOWN);
        Host.action(Canvas.RIGHT);
        Host.action(Canvas.FIRE);
        Host.waitFor("floor 5", () -> Host.current() == g && !g.showingLevel);
        assertEquals(4, g.floor);
        assertEquals(9, g.heroCol);
        assertEquals(8, g.heroRow);
        assertEquals(1, g.mapData[8][1][0]);
        Host.key('3');
        Host.action(Canvas.DOWN);
        // The command labelled 跳至 confirms like FIRE; one DOWN here picks index 7 and the hero
        // arrives at column 0, row 1.
        Host.command("跳至");
        Host.waitFor("floor 8", () -> Host.current() == g && !g.showingLevel);
        assertEquals(7, g.floor);
        assertEquals(0, g.heroCol);
        assertEquals(1, g.heroRow);
        Host.key('3');
        // Leaving the jump screen with the back command keeps the floor.
        Host.command("返回");
        assertSame(g, Host.current());
        assertEquals(7, g.floor);
        // On floor 19, key 3 does not open the jump screen even though the item is held.
        Host.placeHero(19, 5, 7);
        Host.key('3');
        assertSame(g, Host.current());
    }

    @Test
    public void aSavedGameComesBackWithLoad() throws Exception {
        final TowerScreen g = Host.newGame(false);
        // Walks the first floor and takes the book so the save holds changed stats, keys and
        // cells, then moves to floor 1, column 0, row 5.
        Host.walk(PlayTest.TO_ROW_SIX + "LUUUULLLLD");
        Host.placeHero(0, 0, 9);
        Host.walk("RF");
        Host.placeHero(1, 0, 5);
        Host.command("菜单");
        // From the menu's default entry 3, three UP reach entry 0, which writes the save that
        // before captures.
        Host.walk("UUUF");
        String before = saved(g);
        // Gold 685, attack 13, defence 10, hitPoints 5, experience 3, keys [2,1,0,0], book held,
        // no jump, floor 1, topFloor 1, music on, hints off, hero at column 0, row 5, facing 0.
        assertTrue(before.startsWith("685 13 10 5 3 [2, 1, 0, 0] true false 1 1 true false 0 5 0"));

        // Five UP take the hero back to floor 0; then menu entry 2 (U and F from entry 3) turns
        // hints on, so the state no longer matches the save.
        Host.walk("UUUUU");
        assertEquals(0, g.floor);
        Host.command("菜单");
        Host.walk("UF");
        assertTrue(g.app.hintsOn);
        assertNotEquals(before, saved(g));
        Host.command("返回");
        // Main-menu entry 2 loads; every field in saved, hints included, returns to its saved
        // value, and the hero's cell on floor 1 holds 125 again.
        Host.choose(2);
        assertSame(g, Host.current());
        assertEquals(before, saved(g));
        assertEquals(125, g.mapData[1][0][5]);

        // a save that lacks its third record is not loaded at all
        RecordStore store = RecordStore.openRecordStore("JD", false);
        store.deleteRecord(3);
        store.closeRecordStore();
        // hintsOn is set first so the check below shows that the failed load leaves settings alone
        // while the game itself starts fresh.
        g.app.hintsOn = true;
        Host.command("返回");
        Host.choose(2);
        Host.waitFor("new game", () -> Host.current() == g);
        assertTrue(g.app.hintsOn);
        MainMenuTest.assertFresh(g);
    }

    @Test
    public void theEndingFollowsThePrincessAndContinueThenStartsANewGame() throws Exception {
        final TowerScreen g = Host.newGame(false);
        final DemonTower m = g.app;
        // Floor 19 at column 5, row 7, with gold, attack and defence raised and two keys at index
        // 2 for the walk north.
        Host.placeHero(19, 5, 7);
        TowerScreen.gold = 100000;
        TowerScreen.attackPower = 5000;
        TowerScreen.defensePower = 5000;
        g.keys[2] = 2;
        Host.walk("UUUUU");
        // Five UP meet speaker 83; two F and six more UP reach speaker 103.
        assertEquals(83, g.dialogSpeaker);
        Host.walk("FF" + "UUUUUU");
        assertEquals(103, g.dialogSpeaker);
        // Four F go through speaker 103's lines without the ending; the fifth starts it and sets
        // gameWon.
        Host.walk("FFFF");
        assertFalse(g.showingEnding);
        Host.walk("F");
        assertTrue(g.showingEnding);
        assertTrue(g.gameWon);
        // The ending switches the loop to win.mid; its 14 lines are present once effectStep passes
        // 13.
        Host.waitFor("win music", () -> "win.mid".equals(m.loopFile));
        Host.waitFor("ending text", () -> g.endingLines != null && g.effectStep > 13);
        assertEquals(14, g.endingLines.length);
        // Key 1 leaves the ending for the main menu, where entry 1 now starts a new game: gameWon
        // clears, floor is 0 and gold is 1000.
        Host.key('1');
        assertSame(m.mainMenu, Host.current());
        Host.choose(1);
        Host.waitFor("new game", () -> Host.current() == g && !g.showingLevel);
        assertFalse(g.gameWon);
        assertEquals(0, g.floor);
        assertEquals(1000, TowerScreen.gold);
    }
}
