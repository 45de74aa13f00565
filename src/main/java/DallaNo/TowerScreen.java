/*
 * Runs the main tower screen, a canvas that holds the hero's stats, the per-floor tile maps and
 * the overlay flags. Movement, input, shops, events, sprites and ticking are handed to helper
 * objects, each built with the app and this screen and working through its public fields. Each
 * paint picks one mode: the ending, the floor title card, or the board with at most one door,
 * popup, fight, dialog or shop overlay, plus the pause menu on top. The whole board is repainted
 * only when the inherited needsRedraw flag allows; otherwise only the hero's cell or the animated
 * cells are redrawn. The first board paint starts a thread that calls the ticker about every
 * 100ms, and the soft keys open the menu, confirm shop purchases or return to the main menu.
 */
package DallaNo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Inherits the screen size, font, line height, redraw flag, soft keys and menu drawing from the
 * menu canvas, runs its own tick loop as a Runnable, and handles its own soft-key commands.
 */
public class TowerScreen extends MenuCanvas implements Runnable, CommandListener {
   DemonTower app;
   /**
    * Pause-menu labels, built on the first paint with the menu open; entries 1 and 2 are
    * relabelled on every such paint from the app's sound and speed flags.
    */
   String[] menuItems;
   boolean menuOpen = false;
   /**
    * Highlighted menu row; the menu soft key sets it to 3, the last entry, and resetGame sets it
    * to 0.
    */
   int menuSelected = 5;
   /**
    * Set and started by the first paint that gets past the board branch; because the check is for
    * null, that paint starts only one loop thread.
    */
   Thread loopThread = null;
   /**
    * run keeps ticking until this is set.
    */
   boolean stopped = false;
   /**
    * Zero-based index into mapData; the title card and the status bar both show floor + 1.
    */
   public int floor = 0;
   /**
    * While set, paint draws only the black title card with the floor number, not the board.
    */
   public boolean showingLevel = true;
   public long startTime = 0L;
   /**
    * Frame number passed to monster, NPC and walking-hero draws; lastFrame keeps the value used at
    * the last board draw, so paint repaints the animated cells only when the two differ.
    */
   public int animFrame = 0;
   public int lastFrame = 0;
   /**
    * Only element 0 is read here, as the tile that fills the margins below and beside the board.
    */
   public Image[] tileImages = new Image[1];
   public Image backgroundImage;
   /**
    * Left and right halves of each opening-door image; paint indexes the first dimension with
    * doorTile - 2, so door codes 2 to 5 fit its four slots.
    */
   public Image[][] doorHalves = new Image[4][2];
   public Image[] monsterImages = new Image[4];
   /**
    * Loaded on first use in the fight panel; a failed load leaves it null, so the next fight paint
    * tries again.
    */
   public Image bvsImage;
   public Image winImage;
   Image iconSheet;
   public boolean gameActive = false;
   /**
    * Gold, attack and defence are static, so every instance shares them; resetGame writes them
    * back to 1000, 10 and 10.
    */
   public static int gold = 1000;
   public static int attackPower = 10;
   public static int defensePower = 10;
   public int hitPoints = 0;
   public int experience = 0;
   /**
    * Direction passed to drawHeroTile for the board hero; starts at 2 and resetGame sets it back
    * to 2.
    */
   public int facing = 2;
   public int walkFrame = 0;
   public boolean walking = false;
   public boolean showingPopup = false;
   public int selectedItem = -1;
   public String popupText = "";
   public boolean openingDoor = false;
   public int doorTile;
   public int doorX;
   public int doorY;
   public int doorCol;
   public int doorRow;
   public int fightCol;
   public int fightRow;
   public int infoX;
   public int infoY;
   public boolean showingFight = false;
   public boolean fightWon = false;
   /**
    * Map code of the monster being fought, 50 or more while a fight shows, and -1 when there is
    * none.
    */
   public int fightMonster = -1;
   public int monsterHp = 0;
   public int mapPixelW;
   public int mapPixelH;
   /**
    * While set, and no door, popup or fight is showing, paint draws the dialog box for
    * dialogSpeaker.
    */
   public boolean showingDialog = false;
   /**
    * Pages of two lines each; dialogTurns holds one entry per page, and dialogPos is the page on
    * screen.
    */
   public String[][] dialogText = new String[0][2];
   public int[] dialogTurns = new int[0];
   public int dialogPos = 0;
   /**
    * Map code of whoever is talking: 100 and up for NPCs, 80 to 99 for demon monsters, and main
    * tiles 16 or 26, whose box prints four lines at once.
    */
   public int dialogSpeaker = -1;
   /**
    * Per-speaker scripts with the same shape as dialogText and dialogTurns: pages of two strings
    * plus one turn entry per page.
    */
   public String[][] fairyText = null;
   public int[] fairyTurns;
   public String[][] bookText = null;
   public int[] bookTurns;
   public String[][] jumpText = null;
   public int[] jumpTurns;
   public String[][] oldManText = null;
   public int[] oldManTurns;
   public String[][] merchantText = null;
   public int[] merchantTurns;
   public boolean showingShop = false;
   /**
    * NPC map code of the shopkeeper; code minus 100 picks its portrait, and 101 or 102 select the
    * requirement rules that colour options in paint.
    */
   public int shopChoice;
   /**
    * shopX and shopWidth are fixed in the constructor; shopY is worked out again on every shop
    * paint.
    */
   public int shopX;
   public int shopY;
   public int shopWidth;
   public int shopHeight;
   /**
    * Index of the option under the red frame.
    */
   public int shopSelection = 0;
   /**
    * Y of the first option row, stored by the shop paint and used to place the selection frame.
    */
   public int shopRowY = 0;
   /**
    * Set only while the select key is confirming a purchase, so the chosen option flashes cyan.
    */
   public boolean buyPressed = false;
   /**
    * Every title and option string must be non-null before the shop is painted, since each one is
    * drawn and each option's width is measured.
    */
   public String[] shopTitle = new String[2];
   public String[] shopOptions = new String[4];
   public boolean hasMonsterBook = false;
   public boolean hasFloorJump = false;
   public boolean bookOpen = false;
   public int topFloor = 0;
   /**
    * Step counter shared by the door and popup animations: door halves slide 3px apart and the
    * popup grows 40px on each side for each step.
    */
   public int effectStep = 0;
   public int heldTicks = 0;
   /**
    * Counts of the four key kinds, shown beside icon cells 6 to 9 and checked by the option rules
    * on floor index 11.
    */
   public int[] keys = new int[4];
   /**
    * Cell where the hero is drawn during incremental updates; lastCol and lastRow hold the cell
    * painted last, so it can be covered with main tile 1 when the hero moves.
    */
   public int heroCol;
   public int heroRow;
   public int lastCol;
   public int lastRow;
   /**
    * Tile codes per floor, indexed [floor][col][row]; the board draw reads mapCols by mapRows
    * cells of the current floor.
    */
   public byte[][][] mapData = new byte[20][][];
   /**
    * 11 columns by 10 rows of 15px cells give a 165 by 150 pixel board.
    */
   public static int mapCols = 11;
   public static int mapRows = 10;
   public int tileSize = 15;
   /**
    * Holds two status rows; the second row starts at 32 / 2 - 1 = 15.
    */
   public int topBarHeight = 32;
   /**
    * Board origin and size, set once in the constructor from the map size and tile size.
    */
   public int boardLeft;
   public int boardTop;
   public int boardWidth;
   public int boardHeight;
   /**
    * Cleared by the back command and set again by resetGame.
    */
   boolean running = true;
   /**
    * Set when the selected cell differs from the hero's cell; the next paint then redraws only the
    * hero and clears the flag.
    */
   boolean redrawPending = false;
   /**
    * Hold counters for the directions and fire; keyReleased and resetHeldKeys zero all five.
    */
   int leftHeld = 0;
   int upHeld = 0;
   int downHeld = 0;
   int rightHeld = 0;
   int fireHeld = 0;
   boolean bossTaunted = false;
   boolean princessMet = false;
   /**
    * While set, paint hands the whole frame to the app's ending draw and skips the loop-thread
    * start.
    */
   boolean showingEnding = false;
   String[] endingLines;
   boolean gameWon = false;
   String endingMusic = "";
   boolean saving = false;
   /**
    * Helpers built by the constructor, each given the app and this screen.
    */
   ItemEffect itemEffect;
   StageController stageController;
   SpriteRenderer spriteRenderer;
   EventController eventController;
   MonsterStats monsterStats;
   GameTicker ticker;
   PlayerMoveController moveController;
   ShopController shopController;
   KeyHandler inputHandler;
   public int tickCount = 0;
   int menuX;
   int menuY;
   int menuW;
   int menuH;
   /**
    * -1 means nothing selected; a selection that differs from the hero's cell triggers the
    * incremental hero redraw in paint.
    */
   int selectedRow = -1;
   int selectedCol = -1;
   /**
    * The left soft key switches between menuCommand and selectCommand; the right one switches
    * between backCommand and the blank emptyCommand.
    */
   Command menuCommand;
   Command backCommand;
   Command selectCommand;
   Command emptyCommand;

   /**
    * Builds the soft keys and the board and shop geometry, loads monster stats, resets the game
    * with a stage load, loads the icon sheet, then creates the rendering, event, shop, tick, move
    * and input helpers.
    */
   public TowerScreen(DemonTower app) {
      this.app = app;
      this.menuCommand = new Command("菜单", Command.SCREEN, 1);
      this.backCommand = new Command("返回", Command.BACK, 2);
      this.selectCommand = new Command("选择", Command.SCREEN, 1);
      this.emptyCommand = new Command("    ", Command.BACK, 2);
      this.setLeftCommand(this.menuCommand);
      this.setRightCommand(this.backCommand);
      this.setCommandListener(this);
      // 11 * 15 = 165 wide and 10 * 15 = 150 high.
      this.boardWidth = this.tileSize * mapCols;
      this.boardHeight = this.tileSize * mapRows;
      // Centres the board horizontally; a 176px-wide screen gives (176 - 165) / 2 = 5px margins.
      this.boardLeft = (screenWidth - this.boardWidth) / 2;
      // The board begins straight under the two status rows.
      this.boardTop = this.topBarHeight;
      this.startTime = System.currentTimeMillis();
      this.initFont();
      this.shopWidth = screenWidth;
      // Room for six text lines plus 15px of padding; a 16px line height gives 6 * 16 + 15 = 111.
      this.shopHeight = 6 * super.lineHeight + 15;
      // Always 0, because the shop spans the full screen width.
      this.shopX = (screenWidth - this.shopWidth) / 2;
      this.monsterStats = new MonsterStats();
      this.monsterStats.initStats();
      // The constructor order matters: stageController must exist before resetGame, which calls
      // loadStage on it.
      this.app.startScreen.setProgress(4);
      this.stageController = new StageController(this.app, this);
      this.resetGame(true);

      try {
         // If the sheet fails to load it stays null, and the status and fight icon draws use it as
         // is.
         this.iconSheet = Image.createImage("/all.png");
      } catch (Exception e) {
      }

      // The remaining helpers are built only after the first resetGame and stage load have run.
      this.spriteRenderer = new SpriteRenderer(this.app, this);
      this.spriteRenderer.loadImages();
      this.itemEffect = new ItemEffect(this.app, this);
      this.eventController = new EventController(this.app, this);
      this.shopController = new ShopController(this.app, this);
      this.ticker = new GameTicker(this.app, this);
      this.moveController = new PlayerMoveController(this.app, this);
      this.inputHandler = new KeyHandler(this.app, this);
   }

   /**
    * Unlike keyReleased, this leaves walkFrame unchanged; paint still draws frame 0 and sets
    * walkFrame to 0 whenever walking is clear.
    */
   public void resetHeldKeys() {
      this.upHeld = 0;
      this.leftHeld = 0;
      this.downHeld = 0;
      this.rightHeld = 0;
      this.fireHeld = 0;
      this.walking = false;
   }

   /**
    * Restores the starting stats, flags and keys, and gives mapData twenty empty floor slots. With
    * reload, the stage controller then loads the stage; otherwise mapData must be filled before
    * the board is painted. Any exception is swallowed, leaving whatever was reset before it.
    */
   public void resetGame(boolean reload) {
      try {
         this.running = true;
         this.menuOpen = false;
         this.menuSelected = 0;
         this.floor = 0;
         this.showingLevel = true;
         this.startTime = System.currentTimeMillis();
         this.animFrame = 0;
         gold = 1000;
         attackPower = 10;
         defensePower = 10;
         this.hitPoints = 0;
         this.experience = 0;
         this.facing = 2;
         this.walkFrame = 0;
         this.walking = false;
         this.showingPopup = false;
         this.selectedItem = -1;
         this.popupText = "";
         this.openingDoor = false;
         this.showingFight = false;
         this.fightWon = false;
         this.fightMonster = -1;
         this.monsterHp = 0;
         this.showingDialog = false;
         this.effectStep = 0;
         this.heldTicks = 0;
         this.hasMonsterBook = false;
         this.hasFloorJump = false;
         this.bookOpen = false;
         this.topFloor = 0;
         this.gameActive = false;
         this.showingPopup = false;
         this.openingDoor = false;
         this.showingFight = false;
         this.showingShop = false;
         this.bossTaunted = false;
         this.princessMet = false;
         this.showingEnding = false;
         // New keys and mapData arrays replace the old ones, so any other holder of the previous
         // arrays no longer sees this screen's values.
         this.keys = new int[4];
         this.mapData = new byte[20][][];
         this.keys[3] = this.keys[2] = this.keys[1] = this.keys[0] = 0;
         if (reload) {
            this.stageController.loadStage(true);
         }

         this.gameWon = false;
         this.selectedRow = -1;
         this.selectedCol = -1;
         // Only a hint to the collector after the old map arrays are dropped.
         System.gc();
      } catch (Exception e) {
      }

   }

   /**
    * Draws one frame. Order: status bar and margins, board cells, the incremental hero or
    * animation update, one overlay, then the pause menu, then the inherited paint on top.
    * Exceptions are caught in blocks so a failed overlay still lets the menu and inherited paint
    * run, and the loop thread is started after drawing.
    */
   public void paint(Graphics graphics) {
      // The ending replaces the whole frame and also skips the loop-thread start below.
      if (this.showingEnding) {
         this.app.drawEnding(graphics);
      } else {
         try {
            // Title card: black screen with the game title and the one-based floor number, each
            // centred with the current font.
            if (this.showingLevel) {
               graphics.setColor(0);
               graphics.fillRect(0, 0, screenWidth, footerY);
               graphics.setColor(255, 255, 255);
               String title = "魔塔";
               graphics.drawString(title, (screenWidth - super.font.stringWidth(title)) / 2, 75, Graphics.TOP | Graphics.LEFT);
               String floorText = "第" + (this.floor + 1) + "层";
               graphics.drawString(floorText, (screenWidth - super.font.stringWidth(floorText)) / 2, 105, Graphics.TOP | Graphics.LEFT);
            } else {
               // While the app's keysSinceSwitch is below 2, the full redraw flag is forced on, so
               // the board is repainted even when nothing else asked for it.
               if (!super.needsRedraw && this.app.keysSinceSwitch < 2) {
                  super.needsRedraw = true;
               }

               int iconX = 0;
               int iconY = 0;
               // With the menu open and two or more keys pressed, the board, the incremental
               // update and the overlays are all skipped, and only the menu is drawn.
               if (!this.menuOpen || this.app.keysSinceSwitch < 2) {
                  // A fight or popup cancels the full redraw, so the board under the overlay is
                  // left as it is.
                  if (this.showingFight || this.showingPopup) {
                     super.needsRedraw = false;
                  }

                  if (super.needsRedraw) {
                     // Loaded on the first full redraw; on failure the stack trace is printed and
                     // the bar is drawn without it.
                     if (this.backgroundImage == null) {
                        try {
                           this.backgroundImage = Image.createImage("/BB.png");
                        } catch (Exception e) {
                           e.printStackTrace();
                        }
                     }

                     graphics.setClip(0, 0, screenWidth, this.topBarHeight);
                     if (this.backgroundImage != null) {
                        int tileY = 0;
                        int imageWidth = this.backgroundImage.getWidth();
                        int imageHeight = this.backgroundImage.getHeight();
                        // One extra row and column cover any remainder; a 20px-high image on the
                        // 32px bar needs 32 / 20 + 1 = 2 rows.
                        int rowCount = this.topBarHeight / imageHeight + 1;
                        int colCount = screenWidth / imageWidth + 1;

                        for(int row = 0; row < rowCount; ++row) {
                           int tileX = 0;

                           for(int col = 0; col < colCount; ++col) {
                              graphics.drawImage(this.backgroundImage, tileX, tileY, Graphics.TOP | Graphics.LEFT);
                              tileX += imageWidth;
                           }

                           tileY += imageHeight;
                        }
                     }

                     // status icons are 15px wide cells of the icon sheet
                     graphics.setClip(0, -1, 15, super.lineHeight);
                     // The icon sheet is a horizontal strip of 15px cells; shifting the sheet left
                     // by n * 15 under a 15px clip shows cell n. Gold uses cell 0, attack 1,
                     // defence 2, floor 3, hit points 4, experience 5 and the four keys 6..9.
                     graphics.drawImage(this.iconSheet, 0, -1 + (super.lineHeight - 15) / 2, Graphics.TOP | Graphics.LEFT);
                     // Each value is drawn just right of its 15px icon, after the clip is widened
                     // again to the whole area above footerY.
                     graphics.setClip(0, 0, screenWidth, footerY);
                     graphics.setColor(125, 185, 255);
                     String goldText = "" + gold;
                     graphics.drawString(goldText, 15, -1, Graphics.TOP | Graphics.LEFT);
                     int attackX = 55;
                     graphics.setClip(attackX, -1, 15, super.lineHeight);
                     graphics.drawImage(this.iconSheet, attackX - 15, -1 + (super.lineHeight - 15) / 2, Graphics.TOP | Graphics.LEFT);
                     graphics.setClip(0, 0, screenWidth, footerY);
                     graphics.setColor(125, 185, 255);
                     graphics.drawString("" + attackPower, attackX + 15, -1, Graphics.TOP | Graphics.LEFT);
                     int defenseX = 98;
                     graphics.setClip(defenseX, -1, 15, super.lineHeight);
                     graphics.drawImage(this.iconSheet, defenseX - 30, -1 + (super.lineHeight - 15) / 2, Graphics.TOP | Graphics.LEFT);
                     graphics.setClip(0, 0, screenWidth, footerY);
                     graphics.setColor(125, 185, 255);
                     graphics.drawString("" + defensePower, defenseX + 15, -1, Graphics.TOP | Graphics.LEFT);
                     int floorX = 141;
                     graphics.setClip(floorX, -1, 15, super.lineHeight);
                     graphics.drawImage(this.iconSheet, floorX - 45, -1 + (super.lineHeight - 15) / 2, Graphics.TOP | Graphics.LEFT);
                     graphics.setClip(0, 0, screenWidth, footerY);
                     graphics.setColor(125, 185, 255);
                     graphics.drawString("" + (this.floor + 1), floorX + 17, -1, Graphics.TOP | Graphics.LEFT);
                     int hpX = 0;
                     // Hit points, experience and the four key counts go on the second status row.
                     int secondRowY = -1 + this.topBarHeight / 2;
                     graphics.setClip(hpX, secondRowY, 15, super.lineHeight);
                     graphics.drawImage(this.iconSheet, hpX - 60, secondRowY + (super.lineHeight - 15) / 2, Graphics.TOP | Graphics.LEFT);
                     graphics.setClip(0, 0, screenWidth, footerY);
                     graphics.setColor(125, 185, 255);
                     graphics.drawString("" + this.hitPoints, hpX + 15, secondRowY, Graphics.TOP | Graphics.LEFT);
                     int columnX = 42;
                     graphics.setClip(columnX, secondRowY, 15, super.lineHeight);
                     graphics.drawImage(this.iconSheet, columnX - 75, secondRowY + (super.lineHeight - 15) / 2, Graphics.TOP | Graphics.LEFT);
                     graphics.setClip(0, 0, screenWidth, footerY);
                     graphics.setColor(125, 185, 255);
                     graphics.drawString("" + this.experience, columnX + 15, secondRowY, Graphics.TOP | Graphics.LEFT);
                     columnX += 42;

                     // Each key icon is followed by its count, so the next icon's x depends on the
                     // width of the previous count; a count of 10 moves the next icon 12px plus
                     // the width of "10" to the right.
                     for(int key = 0; key < 4; ++key) {
                        graphics.setClip(columnX, secondRowY, 15, super.lineHeight);
                        graphics.drawImage(this.iconSheet, columnX - (6 + key) * 15, secondRowY + (super.lineHeight - 15) / 2, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(0, 0, screenWidth, footerY);
                        // Counts start 12px after their icon's left edge, 3px closer than the 15px
                        // used for the other stats.
                        columnX += 12;
                        graphics.drawString("" + this.keys[key], columnX, secondRowY, Graphics.TOP | Graphics.LEFT);
                        columnX += super.font.stringWidth("" + this.keys[key]);
                     }

                     graphics.setClip(0, 0, screenWidth, footerY);
                     if (super.needsRedraw) {
                        // Fills the strip below the board and the left and right margins with tile
                        // 0; this is skipped while that image is not loaded.
                        if (this.tileImages[0] != null) {
                           int bottomY = this.boardTop + this.boardHeight;
                           int tileX = 0;
                           // Height runs from the board's bottom down to footerY.
                           graphics.setClip(0, bottomY, screenWidth, footerY - this.boardTop - this.boardHeight);
                           int colCount = screenWidth / this.tileImages[0].getWidth() + 1;

                           for(int col = 0; col < colCount; ++col) {
                              graphics.drawImage(this.tileImages[0], tileX, bottomY, Graphics.TOP | Graphics.LEFT);
                              tileX += this.tileSize;
                           }

                           // The left margin clip is boardLeft wide and as tall as the board.
                           graphics.setClip(0, this.boardTop, this.boardLeft, this.boardHeight);
                           int tileY = this.boardTop;
                           // The row count comes from the whole screen height; the board-height
                           // clip discards the rows below.
                           int rowCount = screenHeight / this.tileImages[0].getHeight() + 1;

                           for(int row = 0; row < rowCount; ++row) {
                              graphics.drawImage(this.tileImages[0], 0, tileY, Graphics.TOP | Graphics.LEFT);
                              tileY += this.tileSize;
                           }

                           int rightX = this.boardLeft + this.boardWidth;
                           tileY = this.boardTop;
                           // The right margin clip is one tile wide, starting at the board's right
                           // edge.
                           graphics.setClip(rightX, this.boardTop, this.tileSize, this.boardHeight);

                           for(int row = 0; row < rowCount; ++row) {
                              graphics.drawImage(this.tileImages[0], rightX, tileY, Graphics.TOP | Graphics.LEFT);
                              tileY += this.tileSize;
                           }
                        }

                        graphics.setClip(0, 0, screenWidth, footerY);
                        // Walks every cell and dispatches on the tile code; lastCol and lastRow
                        // end up at the last hero code found.
                        int y = this.boardTop;

                        for(int row = 0; row < mapRows; ++row) {
                           int x = this.boardLeft;

                           for(int col = 0; col < mapCols; ++col) {
                              // Map cells are indexed [floor][col][row]; the outer loops run rows
                              // then columns so drawing proceeds left to right, top to bottom.
                              // Codes below 50 are drawn by drawMainTile, 50..99 by drawMonsterTile
                              // (code minus 50), 100..124 by drawNpcTile (code minus 100), and 125
                              // is the hero's own cell.
                              int tile = this.mapData[this.floor][col][row];
                              if (tile < 50) {
                                 if (super.needsRedraw) {
                                    this.spriteRenderer.drawMainTile(graphics, tile, x, y);
                                 }
                              } else if (tile < 100) {
                                 tile -= 50;
                                 this.spriteRenderer.drawMonsterTile(graphics, tile, this.animFrame, x, y);
                              } else if (tile < 125) {
                                 tile -= 100;
                                 // a 104 preceded by another 104 is not drawn on its own
                                 boolean hidden = false;
                                 if (tile == 4 && col > 0 && this.mapData[this.floor][col - 1][row] == 104) {
                                    hidden = true;
                                 }

                                 if (!hidden) {
                                    this.spriteRenderer.drawNpcTile(graphics, tile, this.animFrame, x, y);
                                 }
                              } else if (tile == 125) {
                                 // When walking is clear the hero is drawn with frame 0 and
                                 // walkFrame is forced back to 0; when set, the frame follows
                                 // animFrame + 1. The same rule is repeated in the two hero draws
                                 // below.
                                 if (!this.walking) {
                                    this.walkFrame = 0;
                                 }

                                 int heroFrame = this.walkFrame;
                                 if (this.walking) {
                                    heroFrame = this.animFrame + 1;
                                 }

                                 this.spriteRenderer.drawHeroTile(graphics, this.facing, heroFrame, x, y);
                                 this.lastCol = col;
                                 this.lastRow = row;
                              }

                              x += this.tileSize;
                           }

                           y += this.tileSize;
                        }

                        graphics.setClip(0, 0, screenWidth, footerY);
                        this.lastFrame = this.animFrame;
                     }

                     super.needsRedraw = false;
                  }

                  try {
                     int currentCol = this.heroCol;
                     int currentRow = this.heroRow;
                     // A selected cell that differs from the hero's cell marks the hero for an
                     // incremental redraw, even without a full redraw.
                     if (this.selectedCol != -1 && this.selectedRow != -1 && (this.selectedCol != currentCol || this.selectedRow != currentRow)) {
                        this.redrawPending = true;
                     }

                     if (this.redrawPending) {
                        // clear the previous hero cell, then draw the hero at its new cell
                        if (this.lastCol != -1 && this.lastRow != -1 && (this.lastCol != this.heroCol || this.lastRow != this.heroRow)) {
                           // Covers the old hero cell with main tile 1 before the hero is drawn in
                           // its new cell.
                           this.spriteRenderer.drawMainTile(graphics, 1, this.boardLeft + this.lastCol * this.tileSize, this.boardTop + this.lastRow * this.tileSize);
                        }

                        if (!this.walking) {
                           this.walkFrame = 0;
                        }

                        int heroFrame = this.walkFrame;
                        if (this.walking) {
                           heroFrame = this.animFrame + 1;
                        }

                        this.spriteRenderer.drawHeroTile(graphics, this.facing, heroFrame, this.boardLeft + currentCol * this.tileSize, this.boardTop + currentRow * this.tileSize);
                        this.lastCol = currentCol;
                        this.lastRow = currentRow;
                        this.redrawPending = false;
                        graphics.setClip(0, 0, screenWidth, footerY);
                     } else if (this.lastFrame != this.animFrame && !this.showingFight && !this.showingPopup && !this.showingDialog) {
                        int y = this.boardTop;

                        for(int row = 0; row < mapRows; ++row) {
                           int x = this.boardLeft;

                           for(int col = 0; col < mapCols; ++col) {
                              int tile = this.mapData[this.floor][col][row];
                              // Codes below 50 don't animate and are left as last drawn.
                              if (tile >= 50 && tile < 100) {
                                 tile -= 50;
                                 this.spriteRenderer.drawMonsterTile(graphics, tile, this.animFrame, x, y);
                              } else if (tile >= 100 && tile < 125) {
                                 tile -= 100;
                                 boolean hidden = false;
                                 if (tile == 4 && col > 0 && this.mapData[this.floor][col - 1][row] == 104) {
                                    hidden = true;
                                 }

                                 if (!hidden) {
                                    this.spriteRenderer.drawNpcTile(graphics, tile, this.animFrame, x, y);
                                 }
                              } else if (tile == 125) {
                                 if (!this.walking) {
                                    this.walkFrame = 0;
                                 }

                                 int heroFrame = this.walkFrame;
                                 if (this.walking) {
                                    heroFrame = this.animFrame + 1;
                                 }

                                 this.spriteRenderer.drawHeroTile(graphics, this.facing, heroFrame, x, y);
                                 this.lastCol = col;
                                 this.lastRow = row;
                              }

                              x += this.tileSize;
                           }

                           y += this.tileSize;
                        }

                        this.lastFrame = this.animFrame;
                        graphics.setClip(0, 0, screenWidth, footerY);
                     }
                  } catch (Exception e) {
                  }

                  try {
                     if (this.openingDoor) {
                        // Lays main tile 1 under the door, then draws both halves clipped to the
                        // door's cell.
                        this.spriteRenderer.drawMainTile(graphics, 1, this.doorX, this.doorY);
                        graphics.setClip(this.doorX, this.doorY, this.tileSize, this.tileSize);
                        // doorTile selects doorHalves[doorTile - 2], so it must be at least 2.
                        // The two halves move apart by 3px per effectStep step inside the clip of
                        // one tile.
                        graphics.drawImage(this.doorHalves[this.doorTile - 2][0], this.doorX - 3 * this.effectStep, this.doorY, Graphics.TOP | Graphics.LEFT);
                        // The right half starts 8px in; at effectStep 2 the left half is drawn 6px
                        // left of doorX and the right half 14px right of it.
                        graphics.drawImage(this.doorHalves[this.doorTile - 2][1], this.doorX + 8 + 3 * this.effectStep, this.doorY, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(0, 0, screenWidth, footerY);
                     } else if (this.showingPopup) {
                        // The popup widens 40px each side per effectStep step and is capped at
                        // full screen width; for example a scale of 2 on a 176px screen gives 80
                        // per side, 160 wide.
                        int halfWidth = 40 * this.effectStep;
                        if (halfWidth > screenWidth / 2) {
                           halfWidth = screenWidth / 2;
                        }

                        // The box is centred horizontally and placed 30px high in the middle above
                        // footerY.
                        int popupX = screenWidth / 2 - halfWidth;
                        int popupY = (footerY - 30) / 2;
                        graphics.setColor(0, 32, 0);
                        graphics.fillRect(popupX, popupY, 2 * halfWidth, 30);
                        graphics.setColor(0, 128, 0);
                        graphics.drawRect(popupX, popupY, 2 * halfWidth - 1, 29);
                        graphics.setColor(255, 255, 255);
                        graphics.setClip(popupX, popupY, 2 * halfWidth, 30);
                        // The text is centred on the full screen width but clipped to the box, so
                        // it appears only as the box widens.
                        graphics.drawString(this.popupText, (screenWidth - super.font.stringWidth(this.popupText)) / 2, popupY + 1 + (30 - super.lineHeight) / 2, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(0, 0, screenWidth, footerY);
                     } else if (this.showingFight) {
                        // Three rows of an icon plus a text line, plus 16px; with a 16px line
                        // height, 3 * (15 + 16) + 16 = 109.
                        int panelHeight = 3 * (this.tileSize + super.lineHeight) + 16;
                        graphics.setColor(0, 32, 0);
                        graphics.fillRect(0, 0, screenWidth, panelHeight);
                        graphics.setColor(255, 255, 255);
                        int y = 4;
                        int iconSize = 15;
                        // The left column, the monster's hp, attack and defence, sits 21px plus
                        // one icon left of centre; its numbers are right-aligned to the icon's
                        // right edge.
                        int x = screenWidth / 2 - iconSize - 21;
                        graphics.setClip(x, y, iconSize, super.lineHeight);
                        graphics.drawImage(this.iconSheet, x, y, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(0, 0, screenWidth, footerY);
                        y += this.tileSize;
                        graphics.drawLine(x - 15, y, x + iconSize, y);
                        y += 2;
                        graphics.drawString("" + this.monsterHp, x + iconSize - super.font.stringWidth("" + this.monsterHp), y, Graphics.TOP | Graphics.LEFT);
                        y += super.lineHeight + 2;
                        graphics.setClip(x, y, iconSize, super.lineHeight);
                        graphics.drawImage(this.iconSheet, x - 15, y, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(0, 0, screenWidth, footerY);
                        y += this.tileSize;
                        graphics.drawLine(x - 15, y, x + iconSize, y);
                        y += 2;
                        // fightMonster is a map code of 50 or more; code minus 50 indexes the
                        // MonsterStats attack and defence tables, so it must not still be -1 while
                        // the info panel shows.
                        graphics.drawString("" + MonsterStats.attack[this.fightMonster - 50], x + iconSize - super.font.stringWidth("" + MonsterStats.attack[this.fightMonster - 50]), y, Graphics.TOP | Graphics.LEFT);
                        y += super.lineHeight + 2;
                        graphics.setClip(x, y, iconSize, super.lineHeight);
                        graphics.drawImage(this.iconSheet, x - 30, y, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(0, 0, screenWidth, footerY);
                        y += this.tileSize;
                        graphics.drawLine(x - 15, y, x + iconSize, y);
                        y += 2;
                        graphics.drawString("" + MonsterStats.defense[this.fightMonster - 50], x + iconSize - super.font.stringWidth("" + MonsterStats.defense[this.fightMonster - 50]), y, Graphics.TOP | Graphics.LEFT);
                        if (!this.fightWon) {
                           // The versus image shows only while the fight is undecided and is
                           // loaded on first use; a failed load is retried on the next fight
                           // paint.
                           if (this.bvsImage == null) {
                              try {
                                 this.bvsImage = Image.createImage("/BVS.png");
                              } catch (Exception e) {
                              }
                           }

                           if (this.bvsImage != null) {
                              graphics.drawImage(this.bvsImage, screenWidth / 2 - 17, (panelHeight - 35) / 2, Graphics.TOP | Graphics.LEFT);
                           }
                        }

                        y = 4;
                        // The right column shows the hero's gold, attack and defence, reusing icon
                        // cells 0, 1 and 2, with left-aligned numbers.
                        x = screenWidth / 2 + 21;
                        graphics.setClip(x - 1, y, iconSize, super.lineHeight);
                        graphics.drawImage(this.iconSheet, x - 1, y, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(0, 0, screenWidth, footerY);
                        y += this.tileSize;
                        graphics.drawLine(x - 1, y, x + 14 + iconSize, y);
                        y += 2;
                        graphics.drawString("" + gold, x - 1, y, Graphics.TOP | Graphics.LEFT);
                        y += super.lineHeight + 2;
                        graphics.setClip(x - 1, y, iconSize, super.lineHeight);
                        graphics.drawImage(this.iconSheet, x - 1 - 15, y, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(0, 0, screenWidth, footerY);
                        y += this.tileSize;
                        graphics.drawLine(x - 1, y, x + 14 + iconSize, y);
                        y += 2;
                        graphics.drawString("" + attackPower, x - 1, y, Graphics.TOP | Graphics.LEFT);
                        y += super.lineHeight + 2;
                        graphics.setClip(x - 1, y, iconSize, super.lineHeight);
                        graphics.drawImage(this.iconSheet, x - 1 - 30, y, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(0, 0, screenWidth, footerY);
                        y += this.tileSize;
                        graphics.drawLine(x - 1, y, x + 14 + iconSize, y);
                        y += 2;
                        graphics.drawString("" + defensePower, x - 1, y, Graphics.TOP | Graphics.LEFT);
                        // The hero portrait is vertically centred at the right edge and the
                        // monster portrait at x = 8, each framed in cyan 5px outside the tile.
                        y = (panelHeight - this.tileSize) / 2;
                        x = screenWidth - 9 - this.tileSize;
                        this.spriteRenderer.drawHeroTile(graphics, 0, 0, x, y);
                        graphics.setColor(0, 255, 255);
                        graphics.drawRect(x - 5, y - 5, this.tileSize + 10, this.tileSize + 10);
                        int monsterX = 8;

                        try {
                           int monsterId = this.fightMonster;
                           // Codes above 81 are moved down two before drawing, so code 85 draws
                           // monster tile 33; the dialog box applies the same shift to demon
                           // portraits.
                           if (monsterId > 81) {
                              monsterId -= 2;
                           }

                           this.spriteRenderer.drawMonsterTile(graphics, monsterId - 50, this.animFrame, monsterX, y);
                           graphics.setClip(0, 0, screenWidth, footerY);
                        } catch (Exception e) {
                        }

                        graphics.setColor(0, 255, 255);
                        graphics.drawRect(monsterX - 5, y - 5, this.tileSize + 10, this.tileSize + 10);
                        if (this.fightWon) {
                           // The win image replaces the versus image once fightWon is set, loaded
                           // the same lazy way.
                           if (this.winImage == null) {
                              try {
                                 this.winImage = Image.createImage("/BWin.png");
                              } catch (Exception e) {
                              }
                           }

                           if (this.winImage != null) {
                              graphics.drawImage(this.winImage, (screenWidth - this.winImage.getWidth()) / 2, (panelHeight - 45) / 2, Graphics.TOP | Graphics.LEFT);
                           }
                        }

                        // Double green border around the fight panel.
                        graphics.setColor(70, 128, 0);
                        graphics.drawRect(0, 0, screenWidth - 1, panelHeight - 1);
                        graphics.drawRect(1, 1, screenWidth - 3, panelHeight - 3);
                        graphics.setClip(0, 0, screenWidth, footerY);
                     } else if (this.showingDialog) {
                        int lineCount = 4;
                        // Speakers 16 and 26 get six lines of height because both dialog pages
                        // print at once.
                        if (this.dialogSpeaker == 16 || this.dialogSpeaker == 26) {
                           lineCount = 6;
                        }

                        // With a 16px line height, 4 lines give 3 * 16 + 15 + 10 = 73 pixels; 6
                        // lines give 105.
                        int boxHeight = (lineCount - 1) * super.lineHeight + this.tileSize + 10;
                        // Centred on the screen and clamped at the top when the box is taller than
                        // the screen.
                        int boxY = (screenHeight - boxHeight) / 2;
                        if (boxY < 0) {
                           boxY = 0;
                        }

                        int boxWidth = screenWidth;
                        int boxX = 0;
                        graphics.setColor(0, 32, 0);
                        graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
                        int textX = boxX + 4;
                        int textY = boxY + 4;
                        // NPC speakers: the current page's turn picks either the NPC portrait and
                        // name or the hero portrait and name.
                        if (this.dialogSpeaker >= 100) {
                           String speaker = "";
                           // A dialogTurns entry of 2 means the NPC or demon is speaking; any
                           // other value shows the hero portrait and the hero's name.
                           if (this.dialogTurns[this.dialogPos] == 2) {
                              this.spriteRenderer.drawNpcTile(graphics, this.dialogSpeaker - 100, this.animFrame, textX, textY);
                              // Codes 100 to 103 are labelled fairy, old man, merchant and
                              // princess; any other NPC code gets an empty label.
                              if (this.dialogSpeaker == 100) {
                                 speaker = "仙子：";
                              } else if (this.dialogSpeaker == 101) {
                                 speaker = "老人：";
                              } else if (this.dialogSpeaker == 102) {
                                 speaker = "商人：";
                              } else if (this.dialogSpeaker == 103) {
                                 speaker = "公主：";
                              }
                           } else {
                              this.spriteRenderer.drawHeroTile(graphics, 0, 0, textX, textY);
                              speaker = "勇士：";
                           }

                           graphics.setClip(0, 0, screenWidth, footerY);
                           graphics.setColor(255, 255, 255);
                           graphics.drawString(speaker, textX + 25, textY, Graphics.TOP | Graphics.LEFT);
                        } else if (this.dialogSpeaker >= 80) {
                           String speaker = "";
                           if (this.dialogTurns[this.dialogPos] == 2) {
                              int monsterId = this.dialogSpeaker;
                              if (monsterId > 81) {
                                 monsterId -= 2;
                              }

                              this.spriteRenderer.drawMonsterTile(graphics, monsterId - 50, this.animFrame, textX, textY);
                              // 80 is labelled the red-robed demon king and 81 or 83 the
                              // black-robed one; other codes in this range get no label.
                              if (this.dialogSpeaker == 80) {
                                 speaker = "红衣魔王：";
                              } else if (this.dialogSpeaker == 81 || this.dialogSpeaker == 83) {
                                 speaker = "黑衣魔王：";
                              }
                           } else {
                              this.spriteRenderer.drawHeroTile(graphics, 0, 0, textX, textY);
                              speaker = "勇士：";
                           }

                           graphics.setClip(0, 0, screenWidth, footerY);
                           graphics.setColor(255, 255, 255);
                           graphics.drawString(speaker, textX + 25, textY, Graphics.TOP | Graphics.LEFT);
                        } else if (this.dialogSpeaker == 16 || this.dialogSpeaker == 26) {
                           this.spriteRenderer.drawMainTile(graphics, this.dialogSpeaker, textX + (boxWidth - this.tileSize) / 2, textY);
                        }

                        // Text is indented by the tile width minus 7 and starts one line below the
                        // portrait row.
                        textX += this.tileSize - 7;
                        textY += super.lineHeight;
                        graphics.setClip(0, 0, screenWidth, footerY);
                        // Only NPCs, 80, 81 and 83 print the current page's two lines; other codes
                        // from 80 to 99 show a portrait but no text. Null lines are skipped but
                        // still take up their row.
                        if (this.dialogSpeaker >= 100 || this.dialogSpeaker == 80 || this.dialogSpeaker == 81 || this.dialogSpeaker == 83) {
                           for(int line = 0; line < 2; ++line) {
                              String text = this.dialogText[this.dialogPos][line];
                              if (text != null) {
                                 graphics.drawString(text, textX, textY, Graphics.TOP | Graphics.LEFT);
                              }

                              textY += super.lineHeight;
                           }
                        } else if (this.dialogSpeaker == 16 || this.dialogSpeaker == 26) {
                           graphics.setColor(255, 255, 255);

                           // Main-tile speakers print pages 0 and 1 together, four rows shifted
                           // left by half a tile, whatever dialogPos is.
                           for(int page = 0; page < 2; ++page) {
                              for(int line = 0; line < 2; ++line) {
                                 String text = this.dialogText[page][line];
                                 if (text != null) {
                                    graphics.drawString(text, textX - this.tileSize / 2, textY, Graphics.TOP | Graphics.LEFT);
                                 }

                                 textY += super.lineHeight;
                              }
                           }
                        }

                        // up and down arrows in the lower right corner
                        int arrowX = boxX + boxWidth - 2 - super.lineHeight - super.lineHeight / 2;
                        int arrowY = boxY + boxHeight - 2 - super.lineHeight;
                        graphics.setColor(255, 0, 0);
                        graphics.drawLine(arrowX, arrowY, arrowX, arrowY + super.lineHeight - 3);
                        graphics.drawLine(arrowX, arrowY, arrowX - 5, arrowY + 5);
                        graphics.drawLine(arrowX, arrowY, arrowX + 5, arrowY + 5);
                        arrowX += super.lineHeight / 2;
                        graphics.drawLine(arrowX, arrowY, arrowX, arrowY + super.lineHeight - 3);
                        graphics.drawLine(arrowX, arrowY + super.lineHeight - 3, arrowX - 5, arrowY + super.lineHeight - 8);
                        graphics.drawLine(arrowX, arrowY + super.lineHeight - 3, arrowX + 5, arrowY + super.lineHeight - 8);
                        graphics.setColor(70, 128, 0);
                        graphics.drawRect(boxX, boxY, boxWidth - 1, boxHeight - 1);
                        graphics.drawRect(boxX + 1, boxY + 1, boxWidth - 3, boxHeight - 3);
                        graphics.setClip(0, 0, screenWidth, footerY);
                     } else if (this.showingShop) {
                        // Centres the shop above footerY; if that would overlap the status bar, it
                        // sits right under the bar when it fits, and otherwise ends at footerY. On
                        // a 208px footer with a 111px shop, (208 - 111) / 2 = 48 is kept.
                        this.shopY = (footerY - this.shopHeight) / 2;
                        if (this.shopY < this.topBarHeight) {
                           if (this.topBarHeight + this.shopHeight < footerY) {
                              this.shopY = this.topBarHeight;
                           } else {
                              this.shopY = footerY - this.shopHeight;
                           }
                        }

                        graphics.setClip(this.shopX, this.shopY, this.shopWidth, this.shopHeight);
                        graphics.setColor(0, 32, 0);
                        graphics.fillRect(this.shopX, this.shopY, this.shopWidth, this.shopHeight);
                        iconX = this.shopX + 4;
                        iconY = this.shopY + 8;
                        graphics.setClip(iconX, iconY, this.tileSize, this.tileSize);

                        try {
                           // For code 104 the draw origin is moved two tiles left of the one-tile
                           // clip, so only the part of the drawing that lands two tiles right of
                           // its origin shows.
                           if (this.shopChoice == 104) {
                              this.spriteRenderer.drawNpcTile(graphics, this.shopChoice - 100, 0, iconX - 2 * this.tileSize, iconY);
                           } else {
                              this.spriteRenderer.drawNpcTile(graphics, this.shopChoice - 100, 0, iconX, iconY);
                           }
                        } catch (Exception e) {
                        }

                        graphics.setClip(this.shopX, this.shopY, this.shopWidth, this.shopHeight);
                        graphics.setColor(192, 192, 192);
                        // Title lines go to the right of the portrait in grey.
                        int textX = iconX + this.tileSize + 6;
                        int textY = this.shopY + 4;

                        for(int line = 0; line < this.shopTitle.length; ++line) {
                           graphics.drawString(this.shopTitle[line], textX, textY, Graphics.TOP | Graphics.LEFT);
                           textY += super.lineHeight;
                        }

                        textY += 4;
                        // Stored so the selection frame below lines up with the option rows.
                        this.shopRowY = textY;
                        int rowX = this.shopX;
                        int frameWidth = 0;

                        for(int option = 0; option < this.shopOptions.length; ++option) {
                           int optionWidth = super.font.stringWidth(this.shopOptions[option]);
                           // The frame is as wide as the widest option plus 30px, capped at the
                           // shop width minus 8.
                           if (optionWidth + 30 > frameWidth) {
                              frameWidth = optionWidth + 30;
                           }

                           // options whose requirement is not met are drawn in orange
                           boolean unavailable = false;
                           // The last option is never marked unavailable. On floor 11 each other
                           // option is tied to keys[option], so there must be no more than
                           // four options.
                           if (option < this.shopOptions.length - 1) {
                              // Requirements only change the colour: floor index 2 needs 25 hit
                              // points, floor index 10 needs 100, floor index 4 and 12 compare
                              // experience or hit points per shopkeeper and option, and floor
                              // index 11 needs one key of the option's kind.
                              if (this.floor == 2) {
                                 if (this.hitPoints < 25) {
                                    unavailable = true;
                                 }
                              } else if (this.floor == 10) {
                                 if (this.hitPoints < 100) {
                                    unavailable = true;
                                 }
                              } else if (this.floor == 4) {
                                 // Keeper 101 on floor index 4 wants 100 experience for option 0
                                 // and 30 for options 1 and 2; keeper 102 wants 10, 50 and 100 hit
                                 // points. With 40 hit points at keeper 102, option 0 is white and
                                 // options 1 and 2 are orange.
                                 if (this.shopChoice == 101) {
                                    if (option == 0) {
                                       if (this.experience < 100) {
                                          unavailable = true;
                                       }
                                    } else if ((option == 1 || option == 2) && this.experience < 30) {
                                       unavailable = true;
                                    }
                                 } else if (this.shopChoice == 102) {
                                    if (option == 0) {
                                       if (this.hitPoints < 10) {
                                          unavailable = true;
                                       }
                                    } else if (option == 1) {
                                       if (this.hitPoints < 50) {
                                          unavailable = true;
                                       }
                                    } else if (option == 2 && this.hitPoints < 100) {
                                       unavailable = true;
                                    }
                                 }
                              } else if (this.floor == 11) {
                                 if (this.keys[option] < 1) {
                                    unavailable = true;
                                 }
                              } else if (this.floor == 12 && this.shopChoice == 101) {
                                 if (option == 0) {
                                    if (this.experience < 270) {
                                       unavailable = true;
                                    }
                                 } else if ((option == 1 || option == 2) && this.experience < 95) {
                                    unavailable = true;
                                 }
                              }
                           }

                           // Orange for an unmet requirement takes priority over the cyan purchase
                           // flash.
                           if (unavailable) {
                              graphics.setColor(255, 128, 0);
                           } else if (this.buyPressed && option == this.shopSelection) {
                              graphics.setColor(0, 255, 255);
                           } else {
                              graphics.setColor(255, 255, 255);
                           }

                           // Each option is centred across the shop and rows are lineHeight + 1
                           // apart.
                           graphics.drawString(this.shopOptions[option], rowX + (this.shopWidth - optionWidth) / 2, textY, Graphics.TOP | Graphics.LEFT);
                           textY += super.lineHeight + 1;
                        }

                        if (frameWidth > this.shopWidth - 8) {
                           frameWidth = this.shopWidth - 8;
                        }

                        graphics.setColor(255, 0, 0);
                        // The red frame sits 2px above the selected row and is centred
                        // horizontally like the options.
                        graphics.drawRect(this.shopX + (this.shopWidth - frameWidth) / 2, this.shopRowY + this.shopSelection * (super.lineHeight + 1) - 2, frameWidth, super.lineHeight + 2);
                        graphics.setColor(70, 128, 0);
                        graphics.drawRect(this.shopX, this.shopY, this.shopWidth - 1, this.shopHeight - 1);
                        graphics.drawRect(this.shopX + 1, this.shopY + 1, this.shopWidth - 3, this.shopHeight - 3);
                        graphics.setClip(0, 0, screenWidth, footerY);
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }

               if (this.menuOpen) {
                  // Entries: save progress, background sound toggle, game speed toggle and close
                  // menu.
                  if (this.menuItems == null) {
                     this.menuItems = new String[]{"保存进度", "关背景音效", "慢速游戏模式", "关闭菜单"};
                  }

                  // Entry 1 offers to turn the sound off while the app's musicOn flag is set, and
                  // to turn it on otherwise.
                  if (this.app.musicOn) {
                     this.menuItems[1] = "关背景音效";
                  } else {
                     this.menuItems[1] = "开背景音效";
                  }

                  // Entry 2 offers the fast mode while the app's hintsOn flag is set, and the slow
                  // mode otherwise.
                  if (this.app.hintsOn) {
                     this.menuItems[2] = "快速游戏模式";
                  } else {
                     this.menuItems[2] = "慢速游戏模式";
                  }

                  graphics.setClip(0, 0, screenWidth, footerY);
                  this.menuX = 0;
                  // Six glyph widths plus 4px wide and four lines plus 4px high, anchored to the
                  // bottom-left corner of the screen.
                  this.menuW = 6 * super.font.stringWidth("开") + 4;
                  this.menuH = 4 * super.lineHeight + 4;
                  this.menuY = screenHeight - this.menuH;
                  // An empty flags array is passed to the inherited menu drawing.
                  this.drawMenu(graphics, this.menuItems, this.menuSelected, new boolean[0]);
               }
            }

            // The inherited paint runs last, so what it draws lies over the board and overlays.
            super.paint(graphics);
         } catch (Exception e) {
         }

         // Starts the tick loop at maximum priority the first time a non-ending frame has been
         // painted.
         if (this.loopThread == null) {
            this.loopThread = new Thread(this);
            this.loopThread.setPriority(Thread.MAX_PRIORITY);
            this.loopThread.start();
         }

      }
   }

   /**
    * Sleeps 100ms and then ticks, so ticks are at least 100ms apart and the interval stretches by
    * however long each tick takes.
    */
   public void run() {
      while(!this.stopped) {
         try {
            Thread.sleep(100L);
         } catch (Exception e) {
         }

         this.ticker.tick();
      }

   }

   /**
    * Counts the key, then hands every press to the input handler.
    */
   protected void keyPressed(int keyCode) {
      // keysSinceSwitch counts key presses up to 10; paint only allows full redraws under the menu
      // while it is below 2.
      if (this.app.keysSinceSwitch < 10) {
         ++this.app.keysSinceSwitch;
      }

      this.inputHandler.keyPressed(keyCode);
   }

   /**
    * The menu key opens the menu and puts the select command on the left key. The select key buys
    * in a shop or runs the highlighted menu entry. The back key stops play and returns to the main
    * menu.
    */
   public void commandAction(Command command, Displayable displayable) {
      if (command == this.menuCommand) {
         this.setLeftCommand(this.selectCommand);
         // Row 3 is the close-menu entry, so opening the menu starts on it.
         this.menuSelected = 3;
         this.menuOpen = true;
         this.refresh();
      } else if (command == this.selectCommand) {
         // A shop takes priority over an open menu when both flags are set.
         if (this.showingShop) {
            // briefly highlight the chosen option before buying
            this.buyPressed = true;
            this.refresh();

            try {
               // The 150ms pause holds the calling thread so the cyan highlight can be seen before
               // purchaseItem runs.
               Thread.sleep(150L);
            } catch (Exception e) {
            }

            this.buyPressed = false;
            this.shopController.purchaseItem();
         } else if (this.menuOpen) {
            this.inputHandler.selectMenuItem();
         }
      } else if (command == this.backCommand) {
         // running is cleared and the menu is closed through the input handler before the app
         // switches screens.
         this.running = false;
         this.inputHandler.closeMenu(false);
         this.app.showMainMenu();
      }

   }

   /**
    * All movement rules live in the move controller.
    */
   public void moveHero() {
      this.moveController.move();
   }

   protected void keyReleased(int keyCode) {
      // Releasing any key clears touch and drag state and stops the hero's walking animation by
      // clearing walking and walkFrame.
      this.fireHeld = 0;
      this.upHeld = 0;
      this.leftHeld = 0;
      this.rightHeld = 0;
      this.downHeld = 0;
      this.walking = false;
      this.walkFrame = 0;
   }

   /**
    * Puts select on the left key and the blank command on the right; commandAction has no branch
    * for the blank command, so pressing it does nothing.
    */
   public void showSelectCommands() {
      this.setLeftCommand(this.selectCommand);
      this.setRightCommand(this.emptyCommand);
   }

   /**
    * Restores the menu and back soft keys; menuSelected is left as it is.
    */
   public void closeMenu() {
      this.menuOpen = false;
      this.setLeftCommand(this.menuCommand);
      this.setRightCommand(this.backCommand);
   }
}
