/*
 * Tests the main-menu entries through Host: 0 starts a new game, 1 continues, 2 loads, 3 opens
 * settings and 4 opens help. assertFresh holds the state a new game must have, and the save test
 * uses it too when a load fails. TowerScreen's static gold, attack and defence and the record
 * store "JD" outlive each test, so tests set or delete them before checking. Every test ends back
 * on the main menu.
 */
package DallaNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MainMenuTest {
    /**
     * 125 in mapData marks the hero's own cell; gold starts at 1000 while hitPoints and experience
     * start at 0.
     */
    static void assertFresh(TowerScreen g) {
        assertEquals(0, g.floor);
        assertEquals(5, g.heroCol);
        assertEquals(9, g.heroRow);
        assertEquals(125, g.mapData[0][5][9]);
        assertEquals(1000, TowerScreen.gold);
        assertEquals(10, TowerScreen.attackPower);
        assertEquals(10, TowerScreen.defensePower);
        assertEquals(0, g.hitPoints);
        assertEquals(0, g.experience);
    }

    @Test
    public void newGameStartsFreshOnTheFirstFloor() throws Exception {
        // Changes hitPoints and moves the hero so the second new game has state to reset.
        Host.newGame(true).hitPoints = 99;
        Host.walk("L");
        Host.command("返回");
        TowerScreen g = Host.newGame(true);
        assertFresh(g);
        // The cell the earlier hero stood on is floor again, not a leftover hero mark.
        assertEquals(1, g.mapData[0][4][9]);
        assertEquals("BG1.mid", g.app.loopFile);
    }

    @Test
    public void continueBringsBackTheGameAsItWasLeft() throws Exception {
        TowerScreen g = Host.newGame(true);
        Host.walk("L");
        Host.command("返回");
        assertSame(g.app.mainMenu, Host.current());
        // Continue keeps the same TowerScreen, the hero at column 4 and the first-floor loop
        // BG1.mid; the next R step still works.
        Host.choose(1);
        assertSame(g, Host.current());
        assertEquals(4, g.heroCol);
        assertEquals(125, g.mapData[0][4][9]);
        assertEquals("BG1.mid", g.app.loopFile);
        Host.walk("R");
        assertEquals(5, g.heroCol);
    }

    @Test
    public void loadWithoutASaveStartsANewGame() throws Exception {
        DemonTower m = Host.mainMenu();
        try {
            // Deleting throws when no store exists; either way no save remains, so the exception
            // is ignored.
            RecordStore.deleteRecordStore("JD");
        } catch (Exception e) {
        }
        // ensureGame creates the game screen so stale values can be set on it before the load.
        m.ensureGame();
        m.game.hitPoints = 50;
        TowerScreen.attackPower = 70;
        // Load without a store must give a fresh game, not keep the values set above.
        Host.choose(2);
        Host.waitFor("game", () -> Host.current() == m.game);
        assertFresh(m.game);
    }

    @Test
    public void settingsToggleMusicAndModeWithKeysTwoEightAndFive() throws Exception {
        DemonTower m = Host.mainMenu();
        Host.choose(3);
        OptionsScreen o = m.optionsScreen;
        assertSame(o, Host.current());
        assertTrue(m.musicOn);
        // Key 5 toggles the selected option, entry 0, music; turning it off empties loopFile.
        Host.key('5');
        assertFalse(m.musicOn);
        Host.waitFor("music stopped", () -> "".equals(m.loopFile));
        // Key 8 moves down to option 1; later key 4 leaves the selection alone and key 2 moves it
        // up.
        Host.key('8');
        assertEquals(1, o.selectedOption);
        boolean hints = m.hintsOn;
        Host.command("改变");
        assertEquals(!hints, m.hintsOn);
        Host.key('4');
        assertEquals(1, o.selectedOption);
        Host.key('2');
        assertEquals(0, o.selectedOption);
        // FIRE on option 0 turns music back on and the menu loop BG0.mid resumes.
        Host.action(Canvas.FIRE);
        assertTrue(m.musicOn);
        Host.waitFor("music", () -> "BG0.mid".equals(m.loopFile));
        // hintsOn is put back because the same DemonTower serves every later test.
        m.hintsOn = hints;
        Host.command("返回");
        assertSame(m.mainMenu, Host.current());
    }

    @Test
    public void helpScrollsItsThirtyThreeLines() throws Exception {
        DemonTower m = Host.mainMenu();
        while (m.mainMenu.selectedIndex < 4) {
            Host.action(Canvas.DOWN);
        }
        Host.action(Canvas.FIRE);
        // a key pressed while the menu slides away does not change the confirmed entry
        Host.action(Canvas.UP);
        Host.waitFor("help", () -> Host.current() != m.mainMenu);
        HelpScreen h = m.helpScreen;
        assertSame(h, Host.current());
        assertEquals(33, h.helpLines.length);
        for (int i = 0; i < 4; i++) {
            Host.action(Canvas.UP);
        }
        assertEquals(0, h.scrollTop + h.cursorRow);
        for (int i = 0; i < 32; i++) {
            Host.action(Canvas.DOWN);
        }
        assertEquals(h.visibleRows - 1, h.cursorRow);
        assertEquals(33 - h.visibleRows, h.scrollTop);
        for (int i = 0; i < 32; i++) {
            Host.action(Canvas.UP);
        }
        assertEquals(0, h.scrollTop);
        assertEquals(0, h.cursorRow);
        Host.command("返回");
        assertSame(m.mainMenu, Host.current());
        assertNotSame(h, Host.current());
    }
}
