/*
 * Shows a grid of reachable tower floors, three per row, and lets the player move a red cursor
 * over it and jump the hero to the chosen floor. The constructor sizes the cells and the number of
 * visible rows from the font and screen, and paint recomputes the row count from state.topFloor on
 * every repaint. The arrow methods move cursorRow within the visible window and change scrollRow
 * once the cursor is at an edge. The floor under the cursor is always 3 * (scrollRow + cursorRow)
 * + cursorCol. The FIRE key and the jump command both pass that floor to jumpToFloor, which
 * updates the shared TowerScreen state and hands control back to the tower.
 */
package DallaNo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class FloorSelectScreen extends MenuCanvas implements CommandListener {
    public TowerScreen state;
    public DemonTower tower;
    /**
     * selectedCol and selectedRow start at -1, which matches no cell, so paint draws every plain
     * cell with the raised bevel until they are set.
     */
    public int selectedCol;
    public int selectedRow;
    public int floorsPerRow;
    public int rowCount;
    /**
     * cursorRow counts rows from the top of the visible window, not from floor 0, so the absolute
     * row is scrollRow + cursorRow.
     */
    public int cursorRow;
    public int cursorCol;
    public int scrollRow;
    public int visibleRows;
    int listTop;
    int rowGap;
    int cellSpacing;
    int cellWidth;
        Command jumpCommand;
        Command backCommand;

    public FloorSelectScreen(DemonTower tower, TowerScreen state) {
        this.selectedCol = -1;
        this.selectedRow = -1;
        this.floorsPerRow = 3;
        this.rowCount = 0;
        this.cursorRow = 0;
        this.cursorCol = 0;
        this.scrollRow = 0;
        this.visibleRows = 0;
        this.rowGap = 2;
        this.cellSpacing = 0;
        this.cellWidth = 0;
        this.tower = tower;
        this.state = state;
        this.initFont();
        // Cells are as wide as a two-digit floor label plus 2 pixels, so every label up to 99
        // fits.
        this.cellWidth = super.font.stringWidth("第15层") + 2;
        // Three cells leave four equal gaps, one at each side and two between cells. For example,
        // a 176 pixel screen with 40 pixel cells gives (176 - 120) / 4 = 14.
        this.cellSpacing = (screenWidth - 3 * this.cellWidth) / 4;
        // Rows start below a title block lineHeight + 6 pixels tall and repeat every lineHeight +
        // 2 + rowGap pixels. The extra rowGap lets the last row fit without its trailing gap. With
        // screenHeight 208 and lineHeight 16 this gives (208 - 16 - 6 + 4) / 20 = 9 rows.
        this.visibleRows = (screenHeight - this.lineHeight - 6 + this.rowGap + 2) / (this.lineHeight + 2 + this.rowGap);
        this.jumpCommand = new Command("跳至", Command.SCREEN, 1);
        this.backCommand = new Command("返回", Command.SCREEN, 2);
        this.setLeftCommand(this.jumpCommand);
        this.setRightCommand(this.backCommand);
        this.setCommandListener(this);
    }

    public void paint(Graphics g) {
        try {
            g.setColor(0, 32, 0);
            // Only the area down to footerY is cleared, which leaves the space below it to
            // super.paint.
            g.fillRect(0, 0, screenWidth, footerY);
            int y = 3;
            g.setColor(255, 255, 255);
            String title = "楼间跳跃";
            int titleWidth = super.font.stringWidth(title);
            g.drawString(title, (screenWidth - titleWidth) / 2, y, Graphics.TOP | Graphics.LEFT);
            y += this.lineHeight + 3;
            this.listTop = y;
            // topFloor holds the highest reachable floor index, so topFloor + 1 floors fill rows of
            // 3 with the last one rounded up, e.g. topFloor 7 gives 8 floors in 3 rows.
            int rows = (this.state.topFloor + 1) / 3;
            if ((this.state.topFloor + 1) % 3 != 0) {
                ++rows;
            }

            this.rowCount = rows;
            this.drawScrollArrows(g, this.scrollRow, this.visibleRows, this.rowCount);
            // floorIndex starts at the first floor of the first visible row and then runs across
            // the cells in order.
            int floorIndex = this.scrollRow * this.floorsPerRow;

            for(int row = 0; row < this.visibleRows; ++row) {
                // Window rows past the last row of floors are skipped, but y still advances for
                // them.
                if (this.scrollRow + row < rows) {
                    int x = this.cellSpacing;

                    // The last row stops after floor topFloor, so it may show fewer than 3 cells.
                    for(int col = 0; col < 3 && floorIndex <= this.state.topFloor; ++col) {
                        g.setColor(255, 255, 0);
                        String label = "第" + (floorIndex + 1) + "层";
                        g.drawString(label, x + 1 + (this.cellWidth - super.font.stringWidth(label)) / 2, y + 2, Graphics.TOP | Graphics.LEFT);
                        // The cursor box is drawn first and wins, so the current floor loses its
                        // cyan frame while the cursor is on it.
                        if (row == this.cursorRow && col == this.cursorCol) {
                            g.setColor(255, 0, 0);
                            g.drawRect(x, y, this.cellWidth + 1, this.lineHeight + 2);
                        } else if (floorIndex == this.state.floor) {
                            g.setColor(0, 255, 255);
                            g.drawRect(x, y, this.cellWidth, this.lineHeight + 2);
                        } else {
                            if (row == this.selectedRow && col == this.selectedCol) {
                                g.setColor(128, 128, 128);
                            } else {
                                g.setColor(255, 255, 255);
                            }

                            // A plain cell gets a white top-left edge and a grey bottom-right
                            // edge. The selected cell swaps the two colours so it looks pressed
                            // in.
                            g.drawLine(x, y, x + this.cellWidth - 1, y);
                            g.drawLine(x, y, x, y + this.lineHeight + 1);
                            if (row == this.selectedRow && col == this.selectedCol) {
                                g.setColor(255, 255, 255);
                            } else {
                                g.setColor(128, 128, 128);
                            }

                            g.drawLine(x + this.cellWidth - 1, y + this.lineHeight + 1, x + this.cellWidth - 1, y);
                            g.drawLine(x + this.cellWidth - 1, y + this.lineHeight + 1, x, y + this.lineHeight + 1);
                        }

                        ++floorIndex;
                        x += this.cellWidth + this.cellSpacing;
                    }
                }

                y += this.lineHeight + 2 + this.rowGap;
            }

            // Any exception while drawing is swallowed, so a failed paint leaves the screen partly
            // drawn.
            super.paint(g);
        } catch (Exception e) {
        }
    }

    public void clearBookOpen() {
        this.state.bookOpen = false;
    }

    public void moveUp() {
        // The cursor moves within the window first, and the window scrolls only once the cursor is
        // on its top row.
        if (this.cursorRow > 0) {
            --this.cursorRow;
            this.refresh();

            tower.playAlert(false);
        } else if (this.scrollRow > 0) {
            --this.scrollRow;
            this.refresh();

            tower.playAlert(false);
        }

    }

    public void moveLeft() {
        if (this.cursorCol > 0) {
            --this.cursorCol;
            this.refresh();

            tower.playAlert(false);
        }
    }

    public void moveDown() {
        // Moving down only happens while the absolute row is above the last row of floors.
        if (this.scrollRow + this.cursorRow < this.rowCount - 1) {
            if (this.cursorRow < this.visibleRows - 1) {
                ++this.cursorRow;
            } else {
                ++this.scrollRow;
            }

            // When the new row is shorter, the column is pulled left onto the last floor. For
            // example, with topFloor 7 and the cursor on floor 5 (row 1, column 2), moving down
            // gives 6 + 2 = 8, which is above 7, so the column becomes 1 and the cursor lands on
            // floor 7.
            while(this.cursorCol > 0 && (this.cursorRow + this.scrollRow) * this.floorsPerRow + this.cursorCol > this.state.topFloor) {
                --this.cursorCol;
            }

            if (this.scrollRow + this.cursorRow > this.rowCount - 1) {
                this.cursorRow = this.rowCount - 1 - this.scrollRow;
            }

            this.refresh();

            tower.playAlert(false);
        }

    }

    public void moveRight() {
        // Moving right only happens while the current floor is below topFloor, so the cursor never
        // lands on a floor past the reachable range.
        if (this.cursorCol < this.floorsPerRow - 1 && (this.cursorRow + this.scrollRow) * this.floorsPerRow + this.cursorCol < this.state.topFloor) {
            ++this.cursorCol;
            this.refresh();

            tower.playAlert(false);
        }
    }

    public void jumpToFloor(int targetFloor) {
        // The hero's cell on the floor being left is set to 1, the same value GameTicker writes
        // into opened doors and cleared fight cells.
        this.state.mapData[this.state.floor][this.state.heroCol][this.state.heroRow] = 1;
        int previousFloor = this.state.floor;
        // The floor is changed before placement, so stageController places the hero on the new
        // floor. A jump to the same floor takes the placePlayer branch.
        this.state.floor = targetFloor;

        // The direction of the jump decides whether stageController runs placePlayerDescending or
        // placePlayer, so the hero appears at the matching stair position.
        if (targetFloor < previousFloor) {
            this.state.stageController.placePlayerDescending();
        } else {
            this.state.stageController.placePlayer();
        }

        this.state.bookOpen = false;
        // Setting showingLevel makes GameTicker hold the level display until 500 ms after
        // state.startTime.
        this.state.showingLevel = true;

        this.tower.resumeGame();
    }

    protected void keyPressed(int keyCode) {
        int action = this.getGameAction(keyCode);
        if (action == Canvas.FIRE) {
            // The literal 3 here is the same row width as floorsPerRow.
            this.jumpToFloor(3 * (this.cursorRow + this.scrollRow) + this.cursorCol);
        } else if (action == Canvas.LEFT) {
            this.moveLeft();
        } else if (action == Canvas.RIGHT) {
            this.moveRight();
        } else if (action == Canvas.UP) {
            this.moveUp();
        } else if (action == Canvas.DOWN) {
            this.moveDown();
        }

    }

    public void commandAction(Command c, Displayable d) {
        if (c == this.jumpCommand) {
            this.jumpToFloor(3 * (this.cursorRow + this.scrollRow) + this.cursorCol);
        } else if (c == this.backCommand) {
            this.state.bookOpen = false;
            this.tower.resumeGame();
        }
    }
}
