/*
 * Checks that the exit command on the main menu ends the audio worker thread, lets the emulator
 * drop the MIDlet and marks the game screen stopped.
 */
package DallaNo;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitEndsTheAudioThreadAndDestroysTheMIDlet() throws Exception {
        final DemonTower m = Host.mainMenu();
        Host.command("退出");
        Host.waitFor("audio thread ended", () -> !m.worker.isAlive());
        Host.waitFor("MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != m);
        assertTrue(m.game.stopped);
    }
}
