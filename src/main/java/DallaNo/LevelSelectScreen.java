/*
 * Shows a five-entry vertical menu built from images, with a platform image marking the selected
 * row, and starts the chosen action after a short slide-out animation. The constructor loads the
 * images and computes a layout centred on the screen, reporting progress to tower.startScreen. Key
 * presses move selectedIndex and platformY, and confirming copies the index into pendingIndex. The
 * thread created by start() polls pendingIndex, advances animStep over twelve refreshes, then
 * dispatches on the entry. paint picks between an animation frame, a full redraw or an incremental
 * platform move, using needsRedraw and lastPlatformY.
 */
package DallaNo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LevelSelectScreen extends MenuCanvas implements Runnable, CommandListener {
    DemonTower tower;
    /**
     * Menu entries loaded from /CD_WZ0.png to /CD_WZ4.png; every row is laid out with the first
     * image's width and height.
     */
    Image[] images = new Image[5];
    Image platformImage;
    int itemWidth, itemHeight;
    int itemX, startY;
    int platformWidth, platformHeight;
    int selectedIndex = 0;
    /**
     * These starting values remain only if loading stops before the layout is computed.
     */
    int platformX = 65, platformY = 100;
    int lastPlatformY = 100;
    /**
     * -1 means nothing is confirmed; otherwise this is the index being animated and then
     * dispatched.
     */
    int pendingIndex = -1;
    /**
     * Frame counter for the exit animation; each step shifts the drawn images by 25 pixels.
     */
    int animStep = 0;
    Command selectCommand;
    Command exitCommand;
    Thread thread = null;
    boolean stopped = false;

    public LevelSelectScreen(DemonTower tower) {
        this.tower = tower;
        selectCommand = new Command("选择", Command.OK, 1);
        exitCommand = new Command("退出", Command.OK, 7);
        setLeftCommand(selectCommand);
        setRightCommand(exitCommand);
        setCommandListener(this);
        initFont();
        tower.startScreen.setProgress(1);

        // If any image fails to load, the remaining layout steps are skipped and later fields keep
        // their initial values.
        try {
            for (int i = 0; i < 5; i++) {
                images[i] = Image.createImage("/CD_WZ" + i + ".png");
            }
            tower.startScreen.setProgress(2);
            itemWidth = images[0].getWidth();
            itemHeight = images[0].getHeight();

            platformImage = Image.createImage("/CD_PT.png");
            platformWidth = platformImage.getWidth();
            platformHeight = platformImage.getHeight();

            // Centres the platform, a 5-pixel gap and the item column together, e.g. width 176,
            // platform 20, item 100 gives (176-20-100-5)/2 = 25 and itemX 50.
            platformX = (screenWidth - platformWidth - itemWidth - 5) / 2;
            itemX = platformX + platformWidth + 5;

            // Five rows take 5*(h+5)-5 pixels because the last gap is dropped, e.g. height 208, h
            // 30 gives (208-175+5)/2 = 19.
            startY = (screenHeight - 5 * (itemHeight + 5) + 5) / 2;
            // Centres the platform vertically on the first row.
            platformY = startY + (itemHeight - platformHeight) / 2;
            lastPlatformY = platformY;
            tower.startScreen.setProgress(3);

        } catch (Exception e) {}
    }

    public void paint(Graphics g) {
        // While tower.keysSinceSwitch is below 2, every paint redraws the whole screen instead of
        // only moving the platform.
        if (!needsRedraw && tower.keysSinceSwitch < 2) {
            needsRedraw = true;
        }

        // An animation in progress takes priority over both other drawing modes.
        if (pendingIndex != -1) {
            drawAnimating(g);
        } else if (needsRedraw) {
            needsRedraw = false;
            drawStatic(g);
        } else {
            // Erases the platform at its old position by redrawing the backdrop clipped to that
            // rectangle, then restores the full-screen clip.
            if (platformY != lastPlatformY && tower.backdrop != null) {
                g.setClip(platformX, lastPlatformY, platformWidth, platformHeight);
                g.drawImage(tower.backdrop, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, screenWidth, screenHeight);
            }
            if (platformImage != null) {
                g.drawImage(platformImage, platformX, platformY, Graphics.TOP | Graphics.LEFT);
                lastPlatformY = platformY;
            }
        }
        super.paint(g);
    }

    /**
     * Only creates a thread when none is recorded; stop() clears the field so a later start() can
     * create a new one.
     */
    public void start() {
        if (thread == null) {
            stopped = false;
            thread = new Thread(this);
            thread.start();
        }
    }

    public void stop() {
        stopped = true;
        thread = null;
    }

    public void drawStatic(Graphics g) {
        if (tower.backdrop != null) {
            g.drawImage(tower.backdrop, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(0x000000);
            // Without a backdrop, only the area above footerY is cleared.
            g.fillRect(0, 0, screenWidth, footerY);
        }

        int currentX = itemX;
        int currentY = startY;

        for (int i = 0; i < 5; i++) {
            g.drawImage(images[i], currentX, currentY, Graphics.TOP | Graphics.LEFT);
            currentY += (itemHeight + 5);
        }

        if (platformImage != null) {
            g.drawImage(platformImage, platformX, platformY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void drawAnimating(Graphics g) {
        if (tower.backdrop != null) {
            g.drawImage(tower.backdrop, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(0x000000);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }

        int logicX = itemX;
        int targetY = startY;

        // By the final step 12 the platform has moved 300 pixels to the left.
        int deltaX = -25 * animStep;
        int pX = platformX + deltaX;

        // 绘制平台
        if (platformImage != null) {
            g.drawImage(platformImage, pX, platformY, Graphics.TOP | Graphics.LEFT);
        }

        // The chosen item slides left with the platform; the others slide right and away vertically
        for (int i = 0; i < 5; i++) {
            int drawX = logicX;
            int drawY = targetY;

            if (pendingIndex == i) {
                deltaX = -25 * animStep;
                drawX = logicX + deltaX;
                // The chosen entry is drawn at the platform's row instead of its own row.
                drawY = platformY;
            } else {
                deltaX = 25 * animStep;
                drawX = logicX + deltaX;
                // Entries above the chosen one move up and entries below it move down, e.g. by 100
                // pixels at step 4.
                if (i < pendingIndex) {
                    drawY = targetY - 25 * animStep;
                } else {
                    drawY = targetY + 25 * animStep;
                }
            }

            g.drawImage(images[i], drawX, drawY, Graphics.TOP | Graphics.LEFT);

            targetY += (itemHeight + 5);
        }
    }

    public void commandAction(Command c, Displayable d) {
        try {
            if (c == selectCommand) {
                confirmSelection();
            } else if (c == exitCommand) {
                tower.quitGame();
            }
        } catch (Exception e) {}
    }

    public void confirmSelection() {
        // Ignores repeat confirmations while an animation is pending, and takes a snapshot of
        // selectedIndex.
        if (pendingIndex != -1) return;
        animStep = 0;
        pendingIndex = selectedIndex;
        tower.playAlert(false);
    }

    public void startNewGame() {
        tower.startGame(false);
    }

    public void run() {
        while (!stopped) {
            // Polls every 50 ms; a confirmed choice then runs 12 frames 100 ms apart.
            try { Thread.sleep(50); } catch (Exception e) {}

            if (pendingIndex != -1) {
                for (int i = 0; i < 12; i++) {
                    animStep++;
                    refresh();
                    try { Thread.sleep(100); } catch (Exception e) {}
                }

                // Cleared before switching screens so this screen returns to normal drawing and
                // accepts a new choice. The switch follows the confirmed entry, not keys pressed
                // during the animation.
                int chosen = pendingIndex;
                pendingIndex = -1;

                if (chosen == 0) {
                    startNewGame();
                } else if (chosen == 1) {
                    tower.resumeGame();
                } else if (chosen == 2) {
                    // The game is reset before the record is loaded, so a failed load still starts
                    // from a reset state.
                    tower.game.resetGame(false);
                    int res = tower.loadRecord();
                    // Only a result of 0 opens the game; every other result starts a new game.
                    if(res == 0) {
                         tower.showGame();
                    } else if (res == -1) {
                         startNewGame();
                    } else {
                         startNewGame();
                    }
                } else if (chosen == 3) {
                    tower.showOptions();
                } else if (chosen == 4) {
                    tower.showHelp();
                }

                // 20 is above both the paint threshold of 2 and the keyPressed cap of 10, so later
                // key presses here leave the counter unchanged.
                tower.keysSinceSwitch = 20;
            }
        }
    }

    protected void keyPressed(int keyCode) {
        // Each key press raises tower.keysSinceSwitch by one, but never beyond 10.
        if (tower.keysSinceSwitch < 10) tower.keysSinceSwitch++;
        int action = getGameAction(keyCode);

        if (action == UP || keyCode == KEY_NUM2) {
            if (selectedIndex > 0) {
                selectedIndex--;
                // Same centring as the constructor, offset by whole rows, e.g. startY 19, h 30,
                // platform 20, index 2 gives 19+70+5 = 94.
                platformY = startY + (itemHeight + 5) * selectedIndex + (itemHeight - platformHeight) / 2;
                needsRedraw = true;
                refresh();
                tower.playAlert(false);
            }
        } else if (action == DOWN || keyCode == KEY_NUM8) {
            // Movement is bounded to indices 0 through 4; key presses at either end do nothing,
            // not even the alert.
            if (selectedIndex < 4) {
                selectedIndex++;
                platformY = startY + (itemHeight + 5) * selectedIndex + (itemHeight - platformHeight) / 2;
                needsRedraw = true;
                refresh();
                tower.playAlert(false);
            }
        } else if (action == FIRE || keyCode == KEY_NUM5) {
            confirmSelection();
        }
    }
}
