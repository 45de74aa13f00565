package DallaNo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 精灵渲染类
 * 负责游戏中各种精灵图像的加载和绘制
 */
public class SpriteRenderer {
	public int tileSize;

	public Image mainSprites = null;

	public Image npcSprites = null;

	public Image monsterSprites = null;

	public Image heroSprites = null;
	public DemonTower tower;
	public TowerScreen game;

	public SpriteRenderer(DemonTower m, TowerScreen t) {
		tower = m;
		game = t;

		this.tileSize = t.tileSize;
	}

	/**
	 * 加载所有图片资源
	 */
	public void loadImages() {
		int srcY = 0;
		int srcX = 0;
		int index = 0;
		int heroIndex = 0;

		tower.startScreen.setProgress(5);

		try {
			mainSprites = Image.createImage("/Cs.png");

			// The sheet is read as 4 rows of 10 tiles, and only indices 0 to 30 are used. Tile 0
			// is cut out on its own.
			for (int col = 0; col < 4; col++) {
				for (int row = 0; row < 10; row++) {
					if (index <= 30) {
						if (index == 0) {
							game.tileImages[index] = Image.createImage(
									tileSize, tileSize);

							game.tileImages[index].getGraphics().drawImage(
									mainSprites, -srcX, -srcY,
									Graphics.LEFT | Graphics.TOP);
						}

						if (index >= 2 && index < 6) {
							heroIndex = index - 2;

							// Tiles 2 to 5 are each split into an 8-pixel-wide left half and a
							// 7-pixel-wide right half, so they assume a tile about 15 pixels wide.
							game.doorHalves[heroIndex][0] = Image.createImage(8, 15);
							game.doorHalves[heroIndex][1] = Image.createImage(7, 15);

							game.doorHalves[heroIndex][0].getGraphics().drawImage(
									mainSprites, -srcX, -srcY,
									Graphics.LEFT | Graphics.TOP);
							game.doorHalves[heroIndex][1].getGraphics().drawImage(
									mainSprites, -srcX - 8, -srcY,
									Graphics.LEFT | Graphics.TOP);
						}

						index++;
						srcX += tileSize;
					}
				}

				srcY += tileSize;
				srcX = 0;
			}
		} catch (Exception e) {
		}

		tower.startScreen.setProgress(6);

		try {
			npcSprites = Image.createImage("/Ks.png");
		} catch (Exception e) {
		}

		tower.startScreen.setProgress(7);

		try {
			monsterSprites = Image.createImage("/Gs.png");
		} catch (Exception e) {
		}

		tower.startScreen.setProgress(8);

		try {
			heroSprites = Image.createImage("/Ms.png");
		} catch (Exception e) {
		}

		tower.startScreen.setProgress(9);
	}

	/**
	 * 绘制勇士图块
	 * @param g 图形上下文
	 * @param row 行
	 * @param col 列
	 * @param x X坐标
	 * @param y Y坐标
	 */
	public void drawHeroTile(Graphics g, int row, int col, int x, int y) {
		int sy = row * tileSize;
		int sx = col * tileSize;

		// The clip limits drawing to one cell of the sheet. It stays set afterwards, so callers
		// must reset it.
		g.setClip(x, y, tileSize, tileSize);
		g.drawImage(heroSprites, x - sx, y - sy, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * 绘制怪物图块
	 * @param g 图形上下文
	 * @param row 行
	 * @param col 列
	 * @param x X坐标
	 * @param y Y坐标
	 */
	public void drawMonsterTile(Graphics g, int row, int col, int x, int y) {
		// Each monster sheet row holds 8 pairs. For example, row 9 and col 1 give sheet row 1 and
		// column 3.
		int y2 = row / 8;
		int x2 = row % 8;
		int sy = y2 * tileSize;
		int sx = (x2 * 2 + col) * tileSize;

		g.setClip(x, y, tileSize, tileSize);
		g.drawImage(monsterSprites, x - sx, y - sy, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * 绘制NPC图块
	 * @param g 图形上下文
	 * @param row 行
	 * @param col 列
	 * @param x X坐标
	 * @param y Y坐标
	 */
	public void drawNpcTile(Graphics g, int row, int col, int x, int y) {
		int sy = row * tileSize;
		// NPC row 4 holds the shop, three tiles wide, so both the clip and the step between items
		// triple.
		int width = row == 4 ? tileSize * 3 : tileSize;
		int sx = col * width;

		g.setClip(x, y, width, tileSize);
		g.drawImage(npcSprites, x - sx, y - sy, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * 绘制主图块
	 * @param g 图形上下文
	 * @param type 图块类型
	 * @param x X坐标
	 * @param y Y坐标
	 */
	public void drawMainTile(Graphics g, int type, int x, int y) {
		// The main sheet is 10 tiles wide. Type 23 is taken from sheet row 2, column 3.
		int y2 = type / 10;
		int x2 = type % 10;
		int sy = y2 * tileSize;
		int sx = x2 * tileSize;

		g.setClip(x, y, tileSize, tileSize);
		g.drawImage(mainSprites, x - sx, y - sy, Graphics.LEFT | Graphics.TOP);
	}
}
