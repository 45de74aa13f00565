/*
 * Turns key presses into game actions by reading and setting TowerScreen's state flags. The level
 * banner, saving and the ending filter input first. Keys 1 and 3 open the monster book and floor
 * selection when no overlay is active, setting running to false before switching screens.
 * Direction and fire keys then go, in order of priority, to the open menu, the shop, the dialog or
 * hero movement, and each sets its held counter. closeMenu and selectMenuItem finish the menu:
 * save, toggle music, toggle hints or close.
 */
package DallaNo;

import javax.microedition.lcdui.Canvas;

/**
 * 按键处理类
 * 处理游戏中的键盘输入
 */
public class KeyHandler extends MenuCanvas {
	public DemonTower tower;
	public TowerScreen game;

	public KeyHandler(DemonTower m, TowerScreen t) {
		tower = m;
		game = t;
	}

	/**
	 * 按键事件处理
	 * @param keyCode 按键码
	 */
	protected void keyPressed(int keyCode) {
		// The outer catch swallows any exception, so a failing call just ends this key press with
		// the state changed so far.
		try {
			// Input is ignored while a level banner shows or saving is set. selectMenuItem sets
			// saving while it saves.
			if (game.showingLevel)
				return;
			if (game.saving)
				return;

			// During the ending, only key 1 is accepted, and only once effectStep has passed 13. It
			// returns to the main menu.
			if (game.showingEnding && game.effectStep > 13) {
				if (keyCode == Canvas.KEY_NUM1) {
					game.showingEnding = false;

					game.running = false;

					tower.showMainMenu();
				}

				return;
			}

			if (keyCode == Canvas.KEY_NUM1) {
				if (game.bookOpen)
					return;

				try {
					if (game.hasMonsterBook && !game.showingDialog && !game.showingPopup
							&& !game.openingDoor && !game.showingFight
							&& !game.showingLevel && !game.showingShop
							&& !game.menuOpen) {
						game.running = false;

						tower.showMonsterBook();
					}
				}catch(Exception e) {}

				return;
			} else if (keyCode == Canvas.KEY_NUM3) {
				if (game.showingDialog)
					return;
				if (game.hasFloorJump && !game.bookOpen && !game.showingPopup
						&& !game.openingDoor && !game.showingFight
						&& !game.showingLevel && !game.showingShop
						&& !game.menuOpen) {
					// Floor selection is refused from floor 19 upward, even when hasFloorJump is
					// set.
					if (game.floor >= 19) {
						return;
					}

					game.running = false;
					tower.showFloorSelect();
				}

				return;
			}

			// heldTicks restarts for every key handled from here on. Keys 1 and 3 return above and
			// leave it as it was.
			game.heldTicks = 0;

			int act = game.getGameAction(keyCode);

			if (act == Canvas.UP) {
				if (game.menuOpen) {
					if (game.menuSelected > 0) {
						game.menuSelected--;
						game.refresh();
					}
				} else if (game.showingShop) {
					if (game.shopSelection > 0) {
						game.shopSelection--;
						game.refresh();
					}
				} else if (game.showingDialog) {
					// While a dialog shows, any direction key advances it. The menu still takes
					// priority, and for UP and DOWN so does the shop.
					game.eventController.advanceEvent();
				} else {
					game.selectedCol = game.selectedRow = -1;

					game.walkFrame = 1;
					// facing: up 2, down 0, left 3, right 1. The
					// selection is cleared first, so moveHero takes one step instead of
					// following a path.
					game.facing = 2;

					game.moveHero();
				}

				// Each direction sets its own field (upHeld, downHeld, leftHeld, rightHeld) to 3.
				game.upHeld = 3;
			} else if (act == Canvas.DOWN) {
				if (game.menuOpen) {
					// DOWN stops at the last item. Unlike UP, it refreshes even when the index did
					// not change.
					if (game.menuSelected < game.menuItems.length - 1) {
						game.menuSelected++;
					}

					game.refresh();
				} else if (game.showingShop) {
					if (game.shopSelection < game.shopOptions.length - 1) {
						game.shopSelection++;
						game.refresh();
					}
				} else if (game.showingDialog) {
					game.eventController.advanceEvent();
				} else {
					game.selectedCol = game.selectedRow = -1;

					game.walkFrame = 1;
					game.facing = 0;

					game.moveHero();
				}

				game.downHeld = 3;
			} else if (act == Canvas.LEFT) {
				if (game.menuOpen) {
					// LEFT and RIGHT close the menu instead of moving within it.
					closeMenu(true);
				} else if (game.showingDialog) {
					game.eventController.advanceEvent();
				} else {
					game.selectedCol = game.selectedRow = -1;

					game.walkFrame = 1;
					game.facing = 3;

					game.moveHero();
				}

				game.leftHeld = 3;
			} else if (act == Canvas.RIGHT) {
				if (game.menuOpen) {
					closeMenu(true);
				} else if (game.showingDialog) {
					game.eventController.advanceEvent();
				} else {
					game.selectedCol = game.selectedRow = -1;

					game.walkFrame = 1;
					game.facing = 1;

					game.moveHero();
				}

				game.rightHeld = 3;
			} else if (act == Canvas.FIRE) {
				game.fireHeld = 3;

				if (game.menuOpen) {
					selectMenuItem();
				} else if (game.showingDialog) {
					game.eventController.advanceEvent();
				} else if (game.showingShop) {
					// buyPressed is set for one refresh and held for 150 ms before it is cleared
					// and purchaseItem runs.
					game.buyPressed = true;
					game.refresh();

					try {
						Thread.sleep(150);
					} catch (Exception e) {
					}

					game.buyPressed = false;
					game.shopController.purchaseItem();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 关闭菜单
	 * @param refresh 是否刷新界面
	 */
	public void closeMenu(boolean refresh) {
		if (game.menuOpen) {
			// Restores menuCommand as the left soft command. setLeftCommand removes whichever left
			// command was set before adding it.
			game.setLeftCommand(game.menuCommand);

			game.menuOpen = false;

			game.needsRedraw = true;

			if (refresh) {
				game.refresh();
			}
		}
	}

	/**
	 * 选择菜单项
	 */
	public void selectMenuItem() {
		// menuSelected picks the action: 0 saves, 1 toggles music, 2 toggles hints, 3 closes the
		// menu.
		int index = game.menuSelected;

		if (index == 0) {
			// The menu closes without a repaint. The repaint follows a successful saveRecord, and
			// on failure the popup fields are set instead.
			closeMenu(false);

			// saving blocks keyPressed during the save and is cleared even when the save throws.
			game.saving = true;

			try {
				tower.saveRecord();

				game.refresh();
			} catch (Exception e) {
				game.popupText = "保存失败！";
				game.effectStep = 0;
				game.showingPopup = true;
			}

			game.saving = false;
		} else if (index == 1) {
			// Turning music back on starts BG1.mid, whatever played before.
			tower.musicOn = !tower.musicOn;

			game.refresh();

			if (!tower.musicOn) {
				tower.stopMusic();
			} else {
				tower.playMidi("BG1.mid");
			}
		} else if (index == 2) {
			tower.hintsOn = !tower.hintsOn;

			game.refresh();
		} else if (index == 3) {
			closeMenu(true);
		}
	}
}
