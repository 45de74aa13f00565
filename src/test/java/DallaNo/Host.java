package DallaNo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.fail;

/**
 * Runs the real MIDlet in MicroEmulator's headless mode inside the test JVM and sends keys and
 * soft-key commands the way the host does.
 */
public class Host {
    public interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * One MIDlet for the whole JVM: every test shares its screens and the static stats, so each
     * test sets up what it relies on.
     */
    static DemonTower midlet;

    /** Launches the MIDlet once per JVM and returns it once it has made its display. */
    public static DemonTower start() throws Exception {
        if (midlet == null) {
            Thread t = new Thread(() -> org.microemu.app.Headless.main(
                    new String[] {"--usesystemclassloader", "DallaNo.DemonTower"}));
            // A daemon thread, so the emulator cannot keep the test JVM from exiting.
            t.setDaemon(true);
            t.start();
            // Display.getDisplay is not thread-safe: ask for it only once the MIDlet has made it.
            waitFor("MIDlet started", () -> MIDletBridge.getCurrentMIDlet() instanceof DemonTower
                    && MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()) != null
                    && MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess() != null);
            midlet = (DemonTower) MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    /**
     * Starts the MIDlet and brings it to the main menu: key 1 skips the story, the back command
     * leaves any other screen.
     */
    public static DemonTower mainMenu() throws Exception {
        final DemonTower m = start();
        // Either the story has reached phase 3, where key 1 skips it, or some other screen is
        // already showing.
        waitFor("story", () -> m.startScreen != null && current() != null
                && (Host.current() != m.startScreen || m.startScreen.phase == 3));
        if (current() == m.startScreen) {
            key('1');
        }
        // Each back command leaves one screen until the main menu is reached.
        while (current() != m.mainMenu && current() != m.startScreen) {
            command("返回");
        }
        waitFor("main menu", () -> current() == m.mainMenu);
        return m;
    }

    public static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** A key code for a game action (Canvas.UP and the like). */
    public static int code(int gameAction) {
        // The current screen must be a Canvas, or the cast fails.
        return ((Canvas) current()).getKeyCode(gameAction);
    }

    /** Presses and releases a key on the current screen and waits until both are handled. */
    public static void key(int keyCode) throws Exception {
        access().keyPressed(keyCode);
        access().keyReleased(keyCode);
        sync();
    }

    /**
     * Waits until the host's event thread has handled every event queued so far, and the screen
     * changes that those events queued in turn.
     */
    public static void sync() throws Exception {
        // The first round drains the events queued so far; the second drains the screen changes
        // those events queued.
        for (int i = 0; i < 2; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            Display.getDisplay(midlet).callSerially(() -> done.countDown());
            // A stuck event thread fails the test after 20 seconds instead of hanging it.
            if (!done.await(20, TimeUnit.SECONDS)) {
                fail("the event thread is stuck");
            }
        }
    }

    public static void action(int gameAction) throws Exception {
        key(code(gameAction));
    }

    /** Sends the soft-key command with this label on the current screen. */
    public static void command(String label) throws Exception {
        Displayable d = current();
        Command c = null;
        // Only the two soft keys of a MenuCanvas are searched; any other screen fails.
        if (d instanceof MenuCanvas) {
            MenuCanvas canvas = (MenuCanvas) d;
            if (canvas.leftCommand != null && label.equals(canvas.leftCommand.getLabel())) {
                c = canvas.leftCommand;
            } else if (canvas.rightCommand != null && label.equals(canvas.rightCommand.getLabel())) {
                c = canvas.rightCommand;
            }
        }
        if (c == null) {
            fail("no command " + label + " on " + d);
        }
        access().commandAction(c, d);
        // After the exit command the MIDlet has no context, so there is nothing left to sync with.
        if (MIDletBridge.getMIDletContext(midlet) != null) {
            sync();
        }
    }

    /** Chooses a main-menu entry and waits for the slide-away to end. */
    public static void choose(int entry) throws Exception {
        final LevelSelectScreen menu = midlet.mainMenu;
        // Each UP or DOWN moves the selection by one entry.
        while (menu.selectedIndex > entry) {
            action(Canvas.UP);
        }
        while (menu.selectedIndex < entry) {
            action(Canvas.DOWN);
        }
        action(Canvas.FIRE);
        // The FIRE only starts the slide-away; the next screen shows after it ends.
        waitFor("menu entry " + entry, () -> current() != menu);
    }

    /** Starts a new game from the main menu and waits for the map, in slow or fast mode. */
    public static TowerScreen newGame(boolean slow) throws Exception {
        final DemonTower m = mainMenu();
        // hintsOn true is the slow mode, with popups and fight panels.
        m.hintsOn = slow;
        choose(0);
        waitFor("map", () -> current() == m.game && !m.game.showingLevel);
        return m.game;
    }

    /**
     * Sends a path of keys to the game: U, D, L, R for the arrows, F for FIRE. Before each key it
     * waits until popups, door and fight panels and the level banner are gone, and before an
     * arrow also the dialog box.
     */
    public static void walk(String path) throws Exception {
        final TowerScreen g = midlet.game;
        for (int i = 0; i < path.length(); i++) {
            final char c = path.charAt(i);
            waitFor("the hero free to move before " + c + " at " + i + " of " + path, () -> !g.showingPopup
                    && !g.openingDoor && !g.showingFight && !g.showingLevel && (c == 'F' || !g.showingDialog));
            // F is index 4 of "UDLRF". Any letter other than U, D, L, R or F makes indexOf return
            // -1 and throws.
            action("UDLRF".indexOf(c) == 4 ? Canvas.FIRE
                    : new int[] {Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT}["UDLR".indexOf(c)]);
        }
        // Also waits after the last key, so an empty path only waits for panels to close.
        waitFor("the end of " + path, () -> !g.showingPopup && !g.openingDoor && !g.showingFight);
    }

    /**
     * Takes the hero to a floor the way the up stairs do (built on the first visit, the hero by
     * its down stairs, the highest floor raised), then puts him on the given cell.
     */
    public static void placeHero(final int floor, final int col, final int row) throws Exception {
        final TowerScreen g = midlet.game;
        // Runs on the event thread so the map is never changed while it is painted or handling a
        // key.
        Display.getDisplay(midlet).callSerially(() -> {
            // The hero's old cell becomes plain floor (1), and the hero is drawn as 125.
            g.mapData[g.floor][g.heroCol][g.heroRow] = 1;
            g.floor = floor;
            g.stageController.loadStage(true);
            // placePlayer puts the hero by the down stairs, which stay free once he moves to the
            // given cell.
            g.stageController.placePlayer();
            g.mapData[floor][g.heroCol][g.heroRow] = 1;
            g.mapData[floor][col][row] = 125;
            g.heroCol = col;
            g.heroRow = row;
            g.needsRedraw = true;
            g.refresh();
        });
        sync();
    }

    public static void waitFor(String what, Condition c) throws Exception {
        // Polls every 20 ms for at most 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " on " + current());
            }
            Thread.sleep(20);
        }
    }
}
