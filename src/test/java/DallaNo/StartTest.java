/*
 * Starts the MIDlet and waits for the story screen's phase 3, where progress has reached 9 and
 * BG0.mid plays; key 1 then leads to the main menu, with the game screen already created.
 */
package DallaNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashLoadingAndStoryLeadToTheMainMenu() throws Exception {
        final DemonTower m = Host.start();
        Host.waitFor("story", () -> m.startScreen != null && m.startScreen.phase == 3);
        assertSame(m.startScreen, Host.current());
        assertEquals(9, m.startScreen.progress);
        Host.waitFor("story music", () -> "BG0.mid".equals(m.loopFile));
        Host.key('1');
        Host.waitFor("main menu", () -> Host.current() instanceof LevelSelectScreen);
        assertSame(m.mainMenu, Host.current());
        assertNotNull(m.game);
    }
}
