/*
 * Shows a scrollable list of each distinct monster code on the current floor, with its stats and
 * an estimated loss for the player. collectMonsters scans game.mapData for the current floor,
 * fills monsterIds with unique codes in 50..99, resets the cursor and scroll and sets
 * game.bookOpen, so it needs to run before the screen is shown. paint works out visibleRows on its
 * first call, then draws the rows from scrollOffset onward using the MonsterStats tables indexed
 * by code minus 50. UP and DOWN call scrollUp and scrollDown, while key 1, FIRE, LEFT, RIGHT and
 * the back command clear bookOpen and call tower.resumeGame.
 */
package DallaNo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

// 怪物详情查看界面
public class MonsterDetailScreen extends MenuCanvas implements CommandListener {

    public TowerScreen game;
    public DemonTower tower;

    // 怪物编号列表（从当前楼层地图收集）
    public int[] monsterIds = new int[40];
    /**
     * Number of filled entries at the front of monsterIds; later slots are not read by paint or
     * the scroll methods.
     */
    public int monsterCount = 0;
    /**
     * scrollOffset + cursorRow is the index of the selected monster, and scrollDown keeps it below
     * monsterCount.
     */
    public int scrollOffset = 0;     // 滚动偏移
    /**
     * Zero means not yet computed; paint fills it once and never recomputes it.
     */
    public int visibleRows = 0;      // 可见行数（每行含头像）
    public int cursorRow = 0;        // 光标行
    // 头像大小（构造时取 TowerScreen 的 tileSize）
    public int iconSize;

    // 列表起始 y（在 initFont 后设置）
    int listTop = 0;

    Command backCommand;
    Command blankCommand;

    public MonsterDetailScreen(DemonTower dt, TowerScreen tc) {
        tower = dt;
        game = tc;
        // 初始化头像大小（与 TowerScreen 提供的 tileSize 保持一致）
        iconSize = game.tileSize;
        initFont();
        // 列表起始 y = 10 + 一行行高
        listTop = 10 + lineHeight;
        // Only backCommand is acted on in commandAction; the blank command on the left key only
        // fills that slot.
        backCommand = new Command("\u8fd4\u56de", Command.OK, 1);
        blankCommand = new Command("    ", Command.BACK, 2);
        this.setLeftCommand(blankCommand);
        this.setRightCommand(backCommand);
        this.setCommandListener(this);
    }

    public void paint(Graphics gr) {
        try {
            if (visibleRows == 0) {
                // 每行高度包括两行文本和间距，最后一行不需要间距
                int rowH = 2 * lineHeight + 3;
                // The extra 3 lets the last row fit without its gap, e.g. lineHeight 16 and
                // screenHeight 200 give listTop 26, rowH 35 and (200 - 26 + 3) / 35 = 5 rows.
                visibleRows = (screenHeight - listTop + 3) / rowH;
            }
            gr.setColor(0x00, 0x20, 0x00);
            gr.fillRect(0, 0, screenWidth, footerY);
            drawScrollArrows(gr, scrollOffset, visibleRows, monsterCount);

            String title = "\u602a\u7269\u8be6\u60c5";
            gr.setColor(255, 255, 0);
            gr.drawString(title, (screenWidth - font.stringWidth(title)) / 2, 5,
                    Graphics.LEFT | Graphics.TOP);

            int y = listTop;
            for (int i = 0; i < visibleRows; i++) {
                int idx = scrollOffset + i;
                if (idx >= monsterCount) {
                    break;
                }
                // 绘制图标
                gr.setColor(255, 255, 255);
                int drawIconX = 1;
                // Centers the icon within the row's two text lines, e.g. lineHeight 16 and
                // iconSize 24 give an offset of (32 - 24) / 2 = 4.
                int drawIconY = y + (2 * lineHeight - iconSize) / 2;
                // Clipping keeps the sprite draw inside the icon box; the clip is widened again
                // afterwards so the text that follows is not cut off.
                gr.setClip(drawIconX, drawIconY, iconSize, iconSize);
                // Map codes start at 50, so code 50 reads stats index 0, and codes 50..83 reach
                // the filled indexes 0..33.
                int tileIdx = monsterIds[idx] - 50;
                game.spriteRenderer.drawMonsterTile(gr, tileIdx, 0, drawIconX, drawIconY);
                gr.setClip(0, 0, screenWidth, footerY);

                // The stats index is kept apart from tileIdx so the sprite stays the same while
                // the numbers change: index 30 on floor 17 reads index 32, and index 31 on floor
                // 19 reads index 33.
                int tIdx = tileIdx;
                // 第17、19层的首领改用更强的数值
                if (tIdx == 30) {
                    if (game.floor == 17)
                        tIdx += 2;
                } else if (tIdx == 31) {
                    if (game.floor == 19)
                        tIdx += 2;
                }
                // 第一行：命、攻、金
                int xs = iconSize + 4;
                String hpStr = "\u547d=";
                // These four indexes show "?" in place of their HP value.
                if (tIdx == 14 || tIdx == 17 || tIdx == 18 || tIdx == 26) {
                    hpStr = hpStr + "?";
                } else {
                    hpStr = hpStr + MonsterStats.hp[tIdx];
                }
                gr.drawString(hpStr, xs, y, Graphics.LEFT | Graphics.TOP);
                // 字段间距
                int halfBlank = 20;
                // Columns are spaced 60 pixels apart, then 49 pixels (3 * 20 - 11).
                xs = xs + 3 * halfBlank;
                gr.drawString("\u653b=" + MonsterStats.attack[tIdx], xs, y, Graphics.LEFT | Graphics.TOP);
                xs = xs + 3 * halfBlank - 11;
                gr.drawString("\u91d1=" + MonsterStats.gold[tIdx], xs, y, Graphics.LEFT | Graphics.TOP);
                // 第二行：损、防、经
                xs = iconSize + 4;
                y = y + lineHeight;
                String lossStr = "\u635f=";
                // If the player's attack does not exceed the monster's defense, the player deals
                // no damage, so no loss can be worked out.
                if (TowerScreen.attackPower <= MonsterStats.defense[tIdx]) {
                    lossStr = lossStr + "???";
                } else {
                    if (MonsterStats.attack[tIdx] > TowerScreen.defensePower) {
                        // Simulates the fight: each round the monster loses the player's net
                        // damage, and it strikes back only if its HP is still at least 0. For
                        // example, HP 50, attack 20 and defense 1 against player attack 10 and
                        // defense 10 give HP 41, 32, 23, 14 and 5, each adding 10, then -4 adds
                        // nothing, so the loss is 50.
                        int loss = 0;
                        int health = MonsterStats.hp[tIdx];
                        while (health > 0) {
                            health = health - (TowerScreen.attackPower - MonsterStats.defense[tIdx]);
                            if (health >= 0)
                                loss = loss + (MonsterStats.attack[tIdx] - TowerScreen.defensePower);
                        }
                        if (loss > TowerScreen.gold)
                            lossStr = lossStr + "???";
                        else
                            lossStr = lossStr + "" + loss;
                    } else
                        lossStr = lossStr + "0";
                }
                gr.drawString(lossStr, xs, y, Graphics.LEFT | Graphics.TOP);
                xs = xs + 3 * halfBlank;

                gr.drawString("\u9632=" + MonsterStats.defense[tIdx], xs, y, Graphics.LEFT | Graphics.TOP);
                xs = xs + 3 * halfBlank - 11;
                gr.drawString("\u7ecf=" + MonsterStats.exp[tIdx], xs, y, Graphics.LEFT | Graphics.TOP);
                // 若为当前选中行，绘制边框
                if (i == cursorRow) {
                    gr.setColor(0, 255, 255);
                    // 边框覆盖该行的两行文本
                    int rectY = y - 1 - lineHeight;
                    gr.drawRect(0, rectY, screenWidth - 1, 2 * lineHeight);
                }
                // Moves past the second line plus the 3-pixel gap, matching rowH in the
                // visibleRows calculation.
                y = y + lineHeight + 3;
            }
            super.paint(gr);
        } catch (Exception e) {
        }
    }

    public void collectMonsters() {
        // 扫描当前楼层地图，收集不重复的怪物编号
        monsterCount = 0;
        // A new 40-slot array is made on each scan, and a linear search skips duplicates, so codes
        // are listed in the order first met: row by row (jy), left to right (ix).
        monsterIds = new int[40];
        for (int jy = 0; jy < TowerScreen.mapRows; jy++) {
            for (int ix = 0; ix < TowerScreen.mapCols; ix++) {
                int g = game.mapData[game.floor][ix][jy];
                if (g >= 50 && g < 100) {
                    boolean exists = false;
                    for (int i = 0; i < monsterCount; i++) {
                        if (g == monsterIds[i]) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        monsterIds[monsterCount] = g;
                        monsterCount++;
                    }
                }
            }
        }
        // 重置光标和滚动偏移
        cursorRow = 0;
        scrollOffset = 0;
        // Each close path (key 1, FIRE, LEFT, RIGHT, back command) sets this flag back to false.
        game.bookOpen = true;
    }

    public void scrollUp() {
        // The cursor moves first, and the list scrolls up only when the cursor is already on the
        // top visible row.
        if (cursorRow > 0) {
            cursorRow--;
            needsRedraw = true;
            refresh();
        } else if (scrollOffset > 0) {
            scrollOffset--;
            needsRedraw = true;
            refresh();
        }
    }

    public void scrollDown() {
        // Does nothing once the last entry is selected, so an empty list (monsterCount 0) never
        // moves.
        if (scrollOffset + cursorRow < monsterCount - 1) {
            if (cursorRow < visibleRows - 1) {
                cursorRow++;
            } else {
                scrollOffset++;
            }
            // Keeps the selection at or before the last entry after the cursor move or scroll.
            if (scrollOffset + cursorRow > monsterCount - 1) {
                cursorRow = (monsterCount - 1) - scrollOffset;
            }
            needsRedraw = true;
            refresh();
        }
    }

    protected void keyPressed(int key) {
        int action = this.getGameAction(key);
        // Key 1 closes the view, as do FIRE, LEFT and RIGHT. UP and DOWN move the
        // selection.
        switch (key) {
            case KEY_NUM1:
                game.bookOpen = false;
                tower.resumeGame();
                break;
            default:
                if (action == Canvas.FIRE || action == Canvas.LEFT || action == Canvas.RIGHT) {
                    game.bookOpen = false;
                    tower.resumeGame();
                } else if (action == Canvas.UP) {
                    scrollUp();
                } else if (action == Canvas.DOWN) {
                    scrollDown();
                }
                break;
        }
    }

    public void commandAction(Command c, Displayable d) {
        // Only the back command closes the view; the blank command falls through with no effect.
        if (c == backCommand) {
            game.bookOpen = false;
            tower.resumeGame();
        }
    }
}
