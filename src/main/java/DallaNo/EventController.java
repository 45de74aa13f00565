/*
 * Steps through the dialog held in TowerScreen. When the last turn is passed, it applies the
 * outcome picked by dialogSpeaker and the current floor: it writes 1 into a map cell, raises
 * attack or defense, trades experience or hitPoints for gear, or starts the winning end sequence.
 * KeyHandler calls advanceEvent while showingDialog is set. After the dialog closes, a pending
 * selected cell that differs from the hero's cell is resumed through moveController.move.
 */
package DallaNo;

/**
 * 事件控制类
 * 处理游戏中的对话事件和交互
 */
public class EventController {
	public DemonTower tower;
	public TowerScreen game;

	public EventController(DemonTower m, TowerScreen t) {
		tower = m;
		game = t;
	}

	public void refreshScreen() {
		game.needsRedraw = true;
		game.refresh();
	}

	/**
	 * 推进当前对话，结束时执行对应事件
	 */
	public void advanceEvent() {
		// Speakers 16 and 26 close on the first key, without stepping through their remaining
		// turns.
		if (game.dialogSpeaker == 16 || game.dialogSpeaker == 26) {
			game.showingDialog = false;
			refreshScreen();
		} else if (game.dialogPos < game.dialogTurns.length - 1) {
			game.dialogPos++;
			game.refresh();
		} else if (game.dialogSpeaker == 100) {
			if (game.floor == 0) {
				game.mapData[game.floor][5][8] = 1;

				game.showingDialog = false;

				refreshScreen();
			}
		} else if (game.dialogSpeaker == 101) {
			if (game.floor == 1) {
				game.mapData[game.floor][7][9] = 1;

				game.showingDialog = false;

				refreshScreen();

				game.selectedItem = 27;
				game.popupText = "青锋剑, 攻击力长70！";
				TowerScreen.attackPower += 70;
				game.effectStep = 0;
				game.showingPopup = true;
			} else if (game.floor == 14) {
				// Experience is checked before it is spent. With less than 500 the dialog just
				// closes and nothing is traded.
				if (game.experience >= 500) {
					game.mapData[game.floor][4][3] = 1;

					game.showingDialog = false;

					refreshScreen();

					game.selectedItem = 29;
					game.popupText = "圣光剑, 攻击力长110！";
					TowerScreen.attackPower += 110;
					game.experience -= 500;
					game.effectStep = 0;
					game.showingPopup = true;
				} else {
					game.showingDialog = false;
					refreshScreen();
				}
			}
		} else if (game.dialogSpeaker == 102) {
			if (game.floor == 1) {
				game.mapData[game.floor][9][9] = 1;

				game.showingDialog = false;

				refreshScreen();

				game.selectedItem = 28;
				game.popupText = "黄金盾, 防御力长85！";
				TowerScreen.defensePower += 85;
				game.effectStep = 0;
				game.showingPopup = true;
			} else if (game.floor == 14) {
				if (game.hitPoints >= 800) {
					game.mapData[game.floor][6][3] = 1;

					game.showingDialog = false;

					refreshScreen();

					game.selectedItem = 30;
					game.popupText = "星光盾, 防御力长120！";
					TowerScreen.defensePower += 120;
					game.hitPoints -= 800;
					game.effectStep = 0;
					game.showingPopup = true;
				} else {
					game.showingDialog = false;
					refreshScreen();
				}
			}
		} else if (game.dialogSpeaker == 80) {
			if (game.floor == 15) {
				game.showingDialog = false;
				refreshScreen();
			}
		} else if (game.dialogSpeaker == 81) {
			if (game.floor == 17) {
				game.showingDialog = false;
				refreshScreen();
			}
		} else if (game.dialogSpeaker == 83) {
			if (game.floor == 19) {
				game.showingDialog = false;
				refreshScreen();
			}
		} else if (game.dialogSpeaker == 103) {
			if (game.floor == 19) {
				game.showingDialog = false;
				refreshScreen();

				tower.playMidi("win.mid");
				game.endingMusic = "win.mid";
				game.effectStep = 0;
				game.gameWon = true;
				game.walking = false;
				// showingEnding together with effectStep 0 starts the end sequence. keyPressed then
				// accepts only key 1, once effectStep has passed 13.
				game.showingEnding = true;
			}
		}

		// This runs only once no dialog or ending is showing. A selectedCol/selectedRow different
		// from the hero's position means a walk was interrupted by the dialog.
		if (!game.showingDialog && !game.showingEnding) {
			if (game.selectedCol != game.heroCol
					|| game.selectedRow != game.heroRow) {
				game.moveController.move();
			}
		}
	}
}
