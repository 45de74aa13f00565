/*
 * Runs a timed intro on a Canvas: paint draws whatever the current phase needs, and the first
 * paint starts a worker thread that moves the phase forward. The thread shows logos, then a box
 * and title, then a loading bar while tower builds the main menu and game, then fills the story
 * lines. It then scrolls and brightens the text every 100 ms until the text has left the window or
 * key 1 sets finished, and calls tower.resumeScreen. phase, finished, progress, scrollOffset and
 * colors are written by that thread and read by paint.
 */
package DallaNo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IntroScreen extends MenuCanvas implements Runnable {

    Thread thread = null;
    /**
     * Set by the run loop or by key 1; once true it also keeps paint from starting another worker
     * thread after run clears thread.
     */
    boolean finished = false;

    int progress = 0;

    /**
     * Sequence step: 0 logos, 1 box and title, 2 loading bar, 3 scrolling story; 4 is set when the
     * intro ends and draws nothing of its own.
     */
    int phase = 0;
    int scrollOffset = 0;
    int colorTargets[] = new int[3];
    /**
     * Current text color as red, green, blue; run raises green and blue from 100 toward 255 while
     * red stays 0.
     */
    int colors[] = new int[3];

    DemonTower tower;
    int maxLines = 6;
    /**
     * Starting y of the first story line inside the 100-pixel text window; for a lineHeight of 16
     * it is 64.
     */
    int scrollBase = 0;
    String[] lines;

    Image logo, slogan, boxImage, titleImage;

    public IntroScreen(DemonTower tower) {
        this.tower = tower;

        colorTargets[0] = colors[0] = 0;
        colorTargets[1] = colors[1] = 100;
        colorTargets[2] = colors[2] = 100;

        initFont();
        maxLines = 100 / lineHeight;
        scrollBase = lineHeight * 4;
    }

    public void paint(Graphics g) {
        try {

            // Once keysSinceSwitch drops below 2, needsRedraw is forced on so the box and title
            // images stay drawn in phase 2.
            if (!needsRedraw && tower.keysSinceSwitch < 2) {
                needsRedraw = true;
            }

            if (phase < 3) {
                if (logo == null) {
                    try {
                        logo = Image.createImage("/monternet.png");
                        slogan = Image.createImage("/slogan.png");
                    } catch (Exception e) {
                    }
                }
                if (phase == 1) {
                    if (boxImage == null) {
                        try {
                            boxImage = Image.createImage("/bbox50.png");
                            titleImage = Image.createImage("/zhangShen.png");
                        } catch (Exception e) {
                        }
                    }
                }

                // Phases 0 to 2 repaint a white background over everything above footerY before
                // drawing their images.
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, footerY);

                if (phase == 0) {
                    // Centers the logo and slogan as one stack with a 10-pixel gap: for a
                    // 208-pixel screen, a 40-pixel logo and a 20-pixel slogan, y is
                    // (208-40-20-10)/2 = 69.
                    int y = (screenHeight - logo.getHeight() - slogan.getHeight() - 10) / 2;
                    int x = (screenWidth - logo.getWidth()) / 2;
                    g.drawImage(logo, x, y, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(slogan, x, y + logo.getHeight() + 10, Graphics.TOP | Graphics.LEFT);
                } else if (phase == 1 || needsRedraw) {
                    g.drawImage(boxImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(titleImage, (screenWidth - titleImage.getWidth()) / 2, (screenHeight + boxImage.getHeight() - titleImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                }
            }

            if (phase == 2) {
                if (tower.backgroundTile == null) {
                    try {
                        tower.backgroundTile = Image.createImage("/C1.png");
                    } catch (Exception e) {
                    }
                }

                g.setColor(0x0000ff);
                int y = screenHeight - 10 - 12;
                g.drawRect(5, y, screenWidth - 10, 12);

                int barWidth = (screenWidth - 10);
                // The bar is split into 9 steps; with a width of 176, barWidth is 166 and each step
                // is 18 pixels.
                int stepWidth = barWidth / 9;

                g.setColor(255, 0, 0);
                // Each loaded step adds stepWidth pixels, less one so the fill stays inside the
                // outline: progress 3 with 18-pixel steps gives 53.
                int fillWidth = progress * stepWidth - 1;
                // At 9 steps the fill spans the whole bar instead, since 9*18 = 162 would leave a
                // gap against the 166-pixel width.
                if (progress >= 9) {
                    fillWidth = screenWidth - 10 - 1;
                }
                // Offset by one pixel from the outline drawn at x 5 with height 12, so the border
                // stays visible.
                g.fillRect(6, y + 1, fillWidth, 11);
            } else if (phase == 3) {
                if (tower.backdrop != null) {
                    g.drawImage(tower.backdrop, 0, 0, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setColor(0, 64, 0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                }

                if (lines != null) {
                    // Story text is clipped to the top 100 pixels, so lines scroll out under the
                    // clip edge.
                    g.setClip(0, 0, screenWidth, 100);
                    g.setColor(colors[0], colors[1], colors[2]);
                    // Each scrollOffset unit moves the text up 2 pixels; with run adding 2 per
                    // tick, the text climbs 4 pixels every 100 ms.
                    int y = scrollBase - scrollOffset * 2;
                    for (int i = 0; i < lines.length; i++) {
                        // Only lines that overlap the 0 to 100 window are drawn.
                        if (y >= -lineHeight && y < 100) {
                            g.drawString(lines[i], 0, y, Graphics.TOP | Graphics.LEFT);
                        }
                        y += lineHeight;
                    }

                    // Clip widened back to footerY so the skip hint near the bottom is visible.
                    g.setClip(0, 0, screenWidth, footerY);
                    g.setColor(0, 255, 128);
                    String s = "<按1键跳过>";
                    g.drawString(s, (screenWidth - font.stringWidth(s)) / 2, screenHeight - lineHeight, Graphics.TOP | Graphics.LEFT);
                }
            }

            // The first paint starts the worker thread that drives all phase changes.
            if (thread == null && !finished) {
                thread = new Thread(this);
                thread.start();
            }
        } catch (Exception e) {
        }
    }

    public void run() {
        try {
            Thread.sleep(750);
            phase = 1;
            refresh();
            Thread.sleep(750);
            phase = 2;
            refresh();
            // The main menu and game objects are built while the loading bar shows, before the
            // story starts.
            tower.ensureMainMenu();
            tower.ensureGame();

            tower.backdrop = Image.createImage("/CD_BG.png");
            // Story text is built only after loading, and paint draws it in phase 3 only once
            // lines is non-null.
            lines = new String[37];

            lines[0] = "在很久很久以前，在";
            lines[1] = "遥远的西方大地上，";
            lines[2] = "有这样一个王国：王";
            lines[3] = "国虽然小，但全国人";
            lines[4] = "民却非常快乐地生活";
            lines[5] = "着。";
            lines[6] = "";

            lines[7] = "突然有一天，天空中";
            lines[8] = "飞来一群可怕的怪物";
            lines[9] = "，它们来到皇宫，抢";
            lines[10] = "走国王唯一的女儿。";
            lines[11] = "";

            lines[12] = "第二天，国王向全国";
            lines[13] = "下达了紧急命令：有";
            lines[14] = "谁能将公主救回来，";
            lines[15] = "就将王位让给他。";
            lines[16] = "";

            lines[17] = "于是，全国的勇士们";
            lines[18] = "出发了，他们的足迹";
            lines[19] = "遍及了全国的每一个";
            lines[20] = "角落。可是，一个月";
            lines[21] = "过去了，一点线索都";
            lines[22] = "没有。";
            lines[23] = "";

            lines[24] = "终于，在国王下达命";
            lines[25] = "令的第31天，一位从";
            lines[26] = "远方归来的人说，在";
            lines[27] = "海边的一座小岛上，";
            lines[28] = "看到一群怪物出现过";
            lines[29] = "。";
            lines[30] = "";

            lines[31] = "这一次，勇士们又出";
            lines[32] = "发了...";
            lines[33] = "";

            lines[34] = "不过，据说这一次，";
            lines[35] = "没有一个勇士活着回";
            lines[36] = "来过...";

            // Marks loading done so the bar fills completely before the story replaces it.
            setProgress(9);

            Thread.sleep(10);
            phase = 3;
            scrollOffset = 0;
            refresh();

            tower.playMidi("BG0.mid");

            while (!finished) {
                Thread.sleep(100);

                // Green and blue rise by 10 per tick, clamped at 255: from 100 they read 110, 120,
                // up to 250, then 255 on the 16th tick.
                if (colors[1] < 255) {
                    int n = colors[1];
                    n += 10;
                    if (n > 255) {
                        n = 255;
                    }
                    colors[1] = n;
                }
                if (colors[2] < 255) {
                    int n = colors[2];
                    n += 10;
                    if (n > 255) {
                        n = 255;
                    }
                    colors[2] = n;
                }

                scrollOffset += 2;
                refresh();

                // Stops once the bottom of the last line is above the top edge: with lineHeight
                // 16, 64 + 37*16 = 656, so scrollOffset must pass 328, which takes 165 ticks,
                // about 16.5 s.
                if ((scrollBase - scrollOffset * 2) + lines.length * lineHeight < 0) {
                    phase = 4;
                    finished = true;
                }
            }

            // Reached whether the scroll ran out or key 1 set finished; a press during loading
            // takes effect only after loading completes, and then the loop is skipped.
            tower.resumeScreen();
        } catch (Exception e) {
        }

        // Drops references so the finished intro holds no link to tower or its thread.
        tower = null;
        thread = null;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        refresh();
    }

    protected void keyPressed(int i) {
        // Counts key presses up to 10; paint compares this count against 2 to decide redrawing.
        if (tower.keysSinceSwitch < 10) {
            tower.keysSinceSwitch++;
        }
        // Key 1 skips the story; the run loop notices finished after its current 100 ms sleep.
        if (i == KEY_NUM1) {
            phase = 4;
            finished = true;
        }
    }
}
