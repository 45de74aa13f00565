/*
 * Base canvas that holds screen metrics, tracks one left and one right soft command, and draws a
 * shared popup menu and a scrolling list. initFont must run before drawMenu or drawList, since
 * both measure with font and lineHeight. The size fields are static, so initFont on any one canvas
 * sets them for all instances. refresh repaints and then waits for the paint through
 * serviceRepaints.
 */
package DallaNo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 菜单画布类
 * 处理菜单的显示和交互
 */
public class MenuCanvas extends Canvas {
	/**
	 * 176 and 208 are starting values that initFont replaces with the canvas's real size.
	 */
	static int screenWidth = 176;
	static int footerY = 208;

	Font font;
	int lineHeight;
	
	/** 是否需要重绘 */
	boolean needsRedraw = true;
	
	static int screenHeight = 182;
	
	Command leftCommand;
	Command rightCommand;

	String title = "帮助";

	public void initFont() {
		font = Font.getDefaultFont();
		lineHeight = font.getHeight();
		screenWidth = getWidth();
		screenHeight = this.getHeight();

		// footerY sits one line plus one pixel below screenHeight, and drawList fills its
		// background down to it. A 182 pixel screen with a 16 pixel font gives 199.
		footerY = screenHeight + lineHeight + 1;
	}

	public void paint(Graphics g) {
	}

	/**
	 * The previous left command is removed from the canvas before the new one is added, so only
	 * one is tracked at a time.
	 */
	public void setLeftCommand(Command cmd) {
		removeLeftCommand();

		addCommand(cmd);
		leftCommand = cmd;
	}

	public void setRightCommand(Command cmd) {
		removeRightCommand();

		addCommand(cmd);
		rightCommand = cmd;
	}

	/**
	 * 移除左侧命令
	 */
	public void removeLeftCommand() {
		if (leftCommand != null) {
			removeCommand(leftCommand);
		}
		leftCommand = null;
	}

	/**
	 * 移除右侧命令
	 */
	public void removeRightCommand() {
		if (rightCommand != null) {
			removeCommand(rightCommand);
		}
		rightCommand = null;
	}

	public void refresh() {
		repaint();
		serviceRepaints();
	}

	/**
	 * 绘制菜单界面
	 * @param g 图形上下文
	 * @param menuItems 菜单项数组
	 * @param selectedIndex 选中的菜单项索引
	 * @param condition 菜单项启用状态数组
	 */
	public void drawMenu(Graphics g, String[] menuItems, int selectedIndex,
			boolean[] condition) {
		if (menuItems == null)
			return;

		int i, y;
		int len = menuItems.length;
		// The width comes from one fixed reference string plus 35 pixels, not from the longest
		// item, so longer items can run past the box.
		int menuWidth = font.stringWidth("快速游戏模式") + 35;
		int menuHeight = (lineHeight * len) + 4;

		int menuX = (screenWidth - menuWidth) / 2;
		// The box is centered horizontally and ends at screenHeight. With 4 items and lineHeight
		// 16 the height is 68, so menuY is screenHeight - 68.
		int menuY = (screenHeight - menuHeight);

		y = menuY + 2;

		g.setColor(255, 255, 255);
		g.fillRect(menuX, menuY, menuWidth, menuHeight);

		for (i = 0; i < len; i++) {
			if (i == selectedIndex) {
				g.setColor(0, 0, 255);
				g.fillRect(menuX + 2, y, menuWidth - 4, lineHeight);
				g.setColor(255, 255, 255);
			} else {
				g.setColor(0, 0, 0);
			}
			// Entries whose condition is false are drawn in red-brown, which overrides the white
			// text even on the selected row. A null or short condition array leaves the remaining
			// entries in normal colors.
			if (condition != null && i < condition.length && !condition[i]) {
				g.setColor(192, 64, 64);
			}
			g.drawString(menuItems[i], menuX + 9, y, Graphics.LEFT | Graphics.TOP);
			y += lineHeight;
		}

		g.setColor(0);
		g.drawRect(menuX, menuY, menuWidth - 1, menuHeight - 1);
	}

	/**
	 * 绘制列表界面
	 * @param g 图形上下文
	 * @param listItems 列表项数组
	 * @param startIndex 起始索引
	 * @param visibleCount 可见行数
	 * @param selectedIndex 选中的索引
	 * @param coloredIndices 需要高亮显示的索引数组
	 */
	public void drawList(Graphics g, String[] listItems, int startIndex,
			int visibleCount, int selectedIndex, int[] coloredIndices) {

		int i;
		g.setColor(192, 255, 255);
		g.fillRect(0, 0, screenWidth, footerY);

		g.setColor(0, 255, 0);
		g.fillRect(0, 0, screenWidth, lineHeight);

		g.setColor(0);
		g.drawString(title, 0, 0, Graphics.LEFT | Graphics.TOP);

		int y = lineHeight;
		boolean center = false;

		// A 提示 list shorter than visibleCount is centered vertically and draws no selection bar.
		if (title.equals("提示")) {
			if (listItems.length < visibleCount) {
				center = true;

				// Example: screenHeight 182, lineHeight 16 and 3 items give y = 16 + ((182 - 48) -
				// 16) / 2 = 75.
				y = lineHeight
						+ ((screenHeight - lineHeight * listItems.length) - lineHeight) / 2;
			}
		}

		for (int j = 0; j < visibleCount; j++) {
			// selectedIndex is compared with j, so it is relative to the visible window.
			// coloredIndices is compared with i, so it holds absolute item indices.
			i = j + startIndex;
			if (i < 0)
				i = 0;

			if (i > listItems.length - 1) {
				break;
			}

			boolean needColor = false;

			if (j == selectedIndex && !center) {
				g.setColor(0, 0, 255);
				g.fillRect(0, y, screenWidth, lineHeight);
				g.setColor(255, 255, 255);
			} else {
				for (int k = 0; k < coloredIndices.length; k++) {
					if (i == coloredIndices[k]) {
						needColor = true;
						break;
					}
				}
				if (needColor) {
					g.setColor(255, 0, 0);
				}
			}

			g.drawString(listItems[i], 0, y, Graphics.LEFT | Graphics.TOP);

			// Black is restored only after a highlighted row, so the next plain row starts in the
			// default color.
			if ((j == selectedIndex) || needColor) {
				g.setColor(0);
			}

			y += lineHeight;
		}

		drawScrollArrows(g, startIndex, visibleCount, listItems.length);
	}

	/**
	 * 绘制滚动箭头
	 * @param g 图形上下文
	 * @param startIndex 起始索引
	 * @param visibleCount 可见行数
	 * @param totalCount 总行数
	 */
	public void drawScrollArrows(Graphics g, int startIndex, int visibleCount,
			int totalCount) {
		g.setColor(255, 0, 0);

		// Both arrows sit in the title bar near the right edge. The up arrow shows when rows are
		// hidden above, and the down arrow when rows remain below. With 20 items, startIndex 5 and
		// 10 visible, both show.
		if (startIndex > 0) {
			g.drawLine(screenWidth - 15, 0, screenWidth - 15, lineHeight - 1);
			g.drawLine(screenWidth - 15, 0, screenWidth - 20, 5);
			g.drawLine(screenWidth - 15, 0, screenWidth - 10, 5);
		}

		if (startIndex + visibleCount < totalCount) {
			g.drawLine(screenWidth - 5, 0, screenWidth - 5, lineHeight - 1);
			g.drawLine(screenWidth - 5, lineHeight - 1, screenWidth - 10,
					lineHeight - 6);
			g.drawLine(screenWidth - 5, lineHeight - 1, screenWidth,
					lineHeight - 6);
		}
	}
}
