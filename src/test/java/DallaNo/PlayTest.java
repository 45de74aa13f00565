/*
 * Plays the opening floors through Host and checks movement, items, doors, fights, dialogs, shops,
 * stairs and the in-game menu. Fast mode applies effects with no popup; slow mode (hintsOn true)
 * is used where a popup or the fight panel itself is checked. Both path strings start at a new
 * game's hero cell, column 5, row 9 on floor 0, and are chained into longer walks, so a change to
 * floor 0's map shifts several tests at once. Other tests jump straight to a floor with placeHero.
 */
package DallaNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest {
    /** From the start: the red key, the fairy's eleven pages, the red door, up to row 6. */
    static final String TO_ROW_SIX = "LUR" + "FFFFFFFFFFF" + "RUUU";
    /** From row 6 along the right edge to the top row, in front of the first monster. */
    static final String TO_TOP_ROW = "RRRRRUUUUUULLLL";

    @Test
    public void movingStepsOntoFloorAndWallsStopTheHero() throws Exception {
        TowerScreen g = Host.newGame(false);
        Host.walk("L");
        assertEquals(4, g.heroCol);
        assertEquals(9, g.heroRow);
        assertEquals(125, g.mapData[0][4][9]);
        assertEquals(1, g.mapData[0][5][9]);
        // Column 3 of row 9 holds 0 and stops the second L, and D from row 9 does not move either,
        // so the hero stays at column 4.
        Host.walk("LD");
        assertEquals(4, g.heroCol);
        assertEquals(9, g.heroRow);
        assertEquals(0, g.mapData[0][3][9]);
    }

    @Test
    public void itemsChangeKeysAndStatsWithAPopupOnlyInSlowMode() throws Exception {
        final TowerScreen slow = Host.newGame(true);
        Host.walk("LU");
        // In slow mode, the item above column 4 shows a popup whose text equals applyItemEffect(8)
        // and adds one key at index 2.
        assertTrue(slow.effectStep > 3);
        assertEquals(slow.itemEffect.applyItemEffect(8), slow.popupText);
        assertEquals(1, slow.keys[2]);

        TowerScreen g = Host.newGame(false);
        // In fast mode the same kinds of pickups change keys and stats at once, with no popup.
        Host.walk(TO_ROW_SIX + "LUUU");
        Host.action(Canvas.UP);
        assertFalse(g.showingPopup);
        assertEquals(3, g.keys[0]);
        assertEquals(1, g.keys[1]);
        Host.walk("LLLL");
        // life holds gold before the steps below; the DOWN pickup raises attack from 10 to 13 and
        // the two L steps add 200 gold.
        int life = TowerScreen.gold;
        Host.action(Canvas.DOWN);
        assertFalse(g.showingPopup);
        assertEquals(13, TowerScreen.attackPower);
        Host.walk("ULL");
        assertEquals(0, g.heroCol);
        assertEquals(life + 200, TowerScreen.gold);
    }

    @Test
    public void doorsOpenWithAKeyOfTheirColourOnly() throws Exception {
        final TowerScreen g = Host.newGame(false);
        // U opens the fairy's dialog, eleven F read it through, and UU stop the hero at row 8
        // below the door at column 5, row 7 (tile 4), which stays shut without a key.
        Host.walk("U" + "FFFFFFFFFFF" + "UU");
        assertEquals(8, g.heroRow);
        assertEquals(4, g.mapData[0][5][7]);
        assertFalse(g.openingDoor);
        // The detour collects the index-2 key; UP spends it, the hero stays at row 8 while the
        // door opens over several effect steps, and the next UP passes through.
        Host.walk("DLUR");
        assertEquals(1, g.keys[2]);
        Host.action(Canvas.UP);
        assertEquals(0, g.keys[2]);
        assertEquals(8, g.heroRow);
        Host.waitFor("door open", () -> g.mapData[0][5][7] == 1);
        assertTrue(g.effectStep > 3);
        Host.walk("U");
        assertEquals(7, g.heroRow);
    }

    @Test
    public void fightsEndTheSameInSlowAndFastModeAndAStrongerMonsterStopsTheHero() throws Exception {
        int[] after = new int[3];
        // Both modes must end with the monster's cell as floor, the hero at column 6, gold down 50
        // from 1000 to 950, and hitPoints and experience each 1.
        for (int mode = 0; mode < 2; mode++) {
            final TowerScreen g = Host.newGame(mode == 0);
            Host.walk(TO_ROW_SIX + TO_TOP_ROW);
            // Slow mode shows the fight panel and then a reward popup; walk("") only waits for
            // them to close.
            if (mode == 0) {
                Host.action(Canvas.LEFT);
                assertTrue(g.showingFight);
                Host.waitFor("reward popup", () -> g.showingPopup);
            } else {
                Host.walk("L");
            }
            Host.walk("");
            assertEquals(1, g.mapData[0][5][0]);
            assertEquals(6, g.heroCol);
            assertEquals(950, TowerScreen.gold);
            assertEquals(1, g.hitPoints);
            assertEquals(1, g.experience);
        }
        TowerScreen g = Host.newGame(false);
        // The monster at column 6, row 4 (56) is too strong: the hero stays at column 5 and gold
        // is unchanged.
        Host.walk(TO_ROW_SIX + "LUURRR");
        assertEquals(5, g.heroCol);
        assertEquals(56, g.mapData[0][6][4]);
        assertEquals(1000, TowerScreen.gold);
    }

    @Test
    public void theFairysDialogMovesOnWithAnyArrowOrFireAndLeavesAtItsEnd() throws Exception {
        TowerScreen g = Host.newGame(false);
        Host.walk("U");
        assertTrue(g.showingDialog);
        assertEquals(100, g.dialogSpeaker);
        // Each of the five actions moves the dialog on by one, to position 5.
        for (int action : new int[] {Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE}) {
            Host.action(action);
        }
        assertEquals(5, g.dialogPos);
        // Five more F leave the dialog open; the sixth ends it and removes the fairy, leaving
        // floor at column 5, row 8.
        Host.walk("FFFFF");
        assertTrue(g.showingDialog);
        Host.walk("F");
        assertFalse(g.showingDialog);
        assertEquals(1, g.mapData[0][5][8]);
    }

    @Test
    public void theOldManAndTheMerchantOnTheSecondFloorGiveASwordAndAShield() throws Exception {
        TowerScreen g = Host.newGame(false);
        // The speaker below column 7 (101) gives attack 80 after five F, and the one below column
        // 9 gives defence 95; each leaves floor behind.
        Host.placeHero(1, 7, 8);
        Host.walk("D");
        assertEquals(101, g.dialogSpeaker);
        Host.walk("FFFFF");
        assertEquals(80, TowerScreen.attackPower);
        assertEquals(1, g.mapData[1][7][9]);
        Host.placeHero(1, 9, 8);
        Host.walk("DFFFF");
        assertEquals(95, TowerScreen.defensePower);
        assertEquals(1, g.mapData[1][9][9]);
    }

    @Test
    public void theAltarSellsLifeAttackAndDefenceForCoins() throws Exception {
        TowerScreen g = Host.newGame(false);
        Host.placeHero(2, 5, 1);
        // Purchases here are paid from hitPoints, so 60 buys two; the shop opens on entry 3 with
        // the left soft key set to the select command.
        g.hitPoints = 60;
        Host.walk("U");
        assertTrue(g.showingShop);
        assertEquals(3, g.shopSelection);
        assertSame(g.selectCommand, g.leftCommand);
        // Entry 0 gives gold 1000 to 1800 for 25 hitPoints (60 to 35); the selection returns to 3,
        // so D picks entry 1, attack 10 to 14 for 25 more (35 to 10). Entry 2 with 10 left changes
        // nothing, and entry 3 closes the shop and restores the soft keys.
        Host.walk("UUUF");
        assertEquals(1800, TowerScreen.gold);
        assertEquals(35, g.hitPoints);
        Host.walk("D");
        Host.command("选择");
        assertEquals(14, TowerScreen.attackPower);
        assertEquals(10, g.hitPoints);
        assertEquals(3, g.shopSelection);
        Host.walk("UF");
        assertEquals(10, TowerScreen.defensePower);
        assertEquals(10, g.hitPoints);
        Host.walk("DF");
        assertFalse(g.showingShop);
        assertSame(g.menuCommand, g.leftCommand);
        assertSame(g.backCommand, g.rightCommand);
        assertEquals(5, g.heroCol);
        assertEquals(1, g.heroRow);
    }

    @Test
    public void theOldManTradesExperienceAndTheMerchantsTradeKeys() throws Exception {
        TowerScreen g = Host.newGame(false);
        Host.placeHero(4, 0, 6);
        // With 130 experience, entry 0 costs 100 for gold +1000 and attack +7, and the selection
        // returns to 3, so UU reach entry 1, which costs the last 30 for attack +5.
        g.experience = 130;
        Host.walk("R");
        assertEquals(101, g.shopChoice);
        Host.walk("UUUF");
        assertEquals(30, g.experience);
        assertEquals(2000, TowerScreen.gold);
        assertEquals(17, TowerScreen.attackPower);
        Host.walk("UUF");
        assertEquals(0, g.experience);
        assertEquals(22, TowerScreen.attackPower);
        Host.walk("F");
        assertFalse(g.showingShop);

        Host.placeHero(4, 10, 2);
        g.hitPoints = 60;
        // Shop 102 sells one key each at index 0 and 1, using up all 60 hitPoints.
        Host.walk("D");
        assertEquals(102, g.shopChoice);
        Host.walk("UUUFDF");
        assertEquals(1, g.keys[0]);
        assertEquals(1, g.keys[1]);
        assertEquals(0, g.hitPoints);
        Host.walk("F");

        // On floor 11 the shop buys those two keys back, leaving keys at 0 and hitPoints at 42.
        Host.placeHero(11, 1, 0);
        Host.walk("L");
        assertTrue(g.showingShop);
        Host.walk("UUUFUUF");
        assertEquals(0, g.keys[0]);
        assertEquals(0, g.keys[1]);
        assertEquals(42, g.hitPoints);
        Host.walk("F");
        assertFalse(g.showingShop);
    }

    @Test
    public void stairsChangeFloorAndKeepWhatWasTaken() throws Exception {
        final TowerScreen g = Host.newGame(false);
        // Fights along the top row bring gold from 1000 to 860 by column 1; the next LEFT onto
        // column 0 climbs to floor 1.
        Host.walk(TO_ROW_SIX + TO_TOP_ROW + "LLLLLLLL");
        assertEquals(1, g.heroCol);
        assertEquals(860, TowerScreen.gold);
        // climbed is taken just before the step, so startTime proves the floor change reset the
        // timer.
        long climbed = System.currentTimeMillis();
        Host.action(Canvas.LEFT);
        assertEquals(1, g.floor);
        assertTrue(g.startTime >= climbed);
        assertEquals(0, g.heroCol);
        assertEquals(1, g.heroRow);
        assertEquals(1, g.topFloor);
        Host.waitFor("floor 2 shown", () -> !g.showingLevel);
        // UP from the arrival cell goes back down; floor 0 keeps the beaten monster, the opened
        // door and the fairy's cell as floor, and the hero comes out at column 1, row 0.
        Host.walk("U");
        assertEquals(0, g.floor);
        assertEquals(1, g.heroCol);
        assertEquals(0, g.heroRow);
        assertEquals(1, g.mapData[0][5][0]);
        assertEquals(1, g.mapData[0][2][0]);
        assertEquals(1, g.mapData[0][5][8]);
        assertEquals(125, g.mapData[0][1][0]);
        assertEquals(1, g.mapData[1][0][1]);
    }

    @Test
    public void theGameMenuSwitchesMusicAndModeAndBackLeavesTheGame() throws Exception {
        TowerScreen g = Host.newGame(false);
        DemonTower m = g.app;
        // The menu opens on entry 3 with select on the left soft key: UU F toggles music (entry
        // 1), F toggles it back, D and select turn hints on (entry 2), DD F on entry 4 closes the
        // menu.
        Host.command("菜单");
        assertTrue(g.menuOpen);
        assertEquals(3, g.menuSelected);
        assertSame(g.selectCommand, g.leftCommand);
        Host.walk("UUF");
        assertFalse(m.musicOn);
        Host.waitFor("music stopped", () -> "".equals(m.loopFile));
        Host.walk("F");
        assertTrue(m.musicOn);
        Host.waitFor("music", () -> "BG1.mid".equals(m.loopFile));
        Host.walk("D");
        Host.command("选择");
        assertTrue(m.hintsOn);
        Host.walk("DDF");
        assertFalse(g.menuOpen);
        assertSame(g.menuCommand, g.leftCommand);
        Host.command("返回");
        assertSame(m.mainMenu, Host.current());
        assertNotEquals(g, Host.current());
    }
}
