/*
 * Runs purchases for the shop on the current floor, either from a touch on the shop box or from
 * the fire key in KeyHandler. purchaseItem reads shopSelection, where 0 to 2 buy and 3 closes the
 * shop, together with the floor and, on floors 4, 11 and 12, shopChoice. It moves value between
 * hitPoints, experience, keys, gold and TowerScreen's static attackPower and defensePower. A
 * purchase happens only when the price can be paid. If it cannot be paid again afterwards, the
 * selection jumps to the last shopOptions entry.
 */
package DallaNo;

/**
 * 商店控制类
 * 负责商店的交互和商品购买逻辑
 */
public class ShopController {
	public DemonTower tower;
	public TowerScreen game;

	public ShopController(DemonTower m, TowerScreen t) {
		tower = m;
		game = t;
	}

	/**
	 * 根据触摸位置选择并购买商品
	 */
	public void handleTouch(int x, int y) {
		// Each row is lineHeight + 1 pixels tall, starting at shopRowY. With shopRowY 40 and
		// lineHeight 15, y = 75 gives (75 - 40) / 16 = 2.
		if (x >= game.shopX && x <= game.shopX + game.shopWidth
				&& y >= game.shopRowY && y <= game.shopY + game.shopHeight) {
			int itemIdx = (y - game.shopRowY) / (game.lineHeight + 1);

			// Rows 0 to 3 match the three purchase options and the close option in purchaseItem.
			if (itemIdx >= 0 && itemIdx <= 3) {
				game.shopSelection = itemIdx;
				game.buyPressed = true;

				game.refresh();

				// Unlike the fire-key path, no pause is taken between the pressed repaint and the
				// purchase.
				game.buyPressed = false;

				purchaseItem();
			}
		}
	}

	public void refreshScreen() {
		game.needsRedraw = true;

		game.refresh();
	}

	/**
	 * 购买商品
	 */
	public void purchaseItem() {
		// The floor number picks the shop. Floors 2/10 take hitPoints, floors 4/12 depend on
		// shopChoice, and floor 11 exchanges keys.
		int shopType = game.floor;
		int selection = game.shopSelection;

		// Closing clears showingShop and menuOpen and repaints, whatever the floor or shopChoice.
		if (selection == 3) {
			if (game.showingShop) {
				game.refresh();

				game.showingShop = false;
				game.closeMenu();
				game.needsRedraw = true;
				game.menuOpen = false;

				game.refresh();
			}
		} else
		if (selection == 0) {
			if (shopType == 2 || shopType == 10) {
				int cost = 25;
				int reward = 800;

				if (game.floor == 10) {
					cost = 100;
					reward = 4000;
				}

				if (game.hitPoints >= cost) {
					game.refresh();

					game.hitPoints -= cost;
					TowerScreen.gold += reward;

					// Example: 40 hitPoints at cost 25 leave 15, below 25, so the selection moves
					// to the last entry.
					if (game.hitPoints < cost) {
						game.shopSelection = game.shopOptions.length - 1;
					}

					refreshScreen();
				}
			} else
			if (shopType == 4 || shopType == 12) {
				// shopChoice 101 pays in experience. Choice 102 on floor 4 pays hitPoints for
				// keys, and on floor 11 turns keys back into hitPoints.
				if (game.shopChoice == 101) {
					int cost = 100;
					int attack = 7;
					int defense = 7;
					int reward = 1000;

					if (game.floor == 12) {
						cost = 270;
						attack = 21;
						defense = 21;
						reward = 3000;
					}

					if (game.experience >= cost) {
						game.refresh();

						game.experience -= cost;
						TowerScreen.gold += reward;
						TowerScreen.attackPower += attack;
						TowerScreen.defensePower += defense;

						if (game.experience < cost) {
							game.shopSelection = game.shopOptions.length - 1;
						}

						refreshScreen();
					}
				} else if (game.shopChoice == 102) {
					// On floor 12, choice 102 matches neither condition here and buys nothing.
					if (shopType == 4 && game.hitPoints >= 10) {
						game.refresh();

						game.hitPoints -= 10;
						game.keys[0]++;

						if (game.hitPoints < 10) {
							game.shopSelection = game.shopOptions.length - 1;
						}

						refreshScreen();
					}
				}
			} else if (shopType == 11 && game.shopChoice == 102) {
				// Floor 11 takes one key at a time. keys[0], keys[1] and keys[2] return 7, 35 and
				// 70 hitPoints, against the 10, 50 and 100 that floor 4 charges for them.
				if (game.keys[0] > 0) {
					game.refresh();

					game.keys[0]--;

					game.hitPoints += 7;

					if (game.keys[0] < 1) {
						game.shopSelection = game.shopOptions.length - 1;
					}

					refreshScreen();
				}
			}
		} else
		// 购买攻击商店
		if (selection == 1) {
			if (shopType == 2 || shopType == 10) {
				int cost = 25;
				int attack = 4;

				if (game.floor == 10) {
					cost = 100;
					attack = 20;
				}

				if (game.hitPoints >= cost) {
					game.refresh();

					game.hitPoints -= cost;
					TowerScreen.attackPower += attack;

					if (game.hitPoints < cost) {
						game.shopSelection = game.shopOptions.length - 1;
					}

					refreshScreen();
				}
			} else
			if (shopType == 4 || shopType == 12) {
				if (game.shopChoice == 101) {
					int cost = 30;
					int attack = 5;

					// Floor 12 charges 95 experience for 17 attack, where floor 4 charges 30 for
					// 5.
					if (game.floor == 12) {
						cost = 95;
						attack = 17;
					}

					if (game.experience >= cost) {
						game.refresh();

						game.experience -= cost;
						TowerScreen.attackPower += attack;

						if (game.experience < cost) {
							game.shopSelection = game.shopOptions.length - 1;
						}

						refreshScreen();
					}
				} else if (game.shopChoice == 102) {
					if (shopType == 4 && game.hitPoints >= 50) {
						game.refresh();

						game.hitPoints -= 50;
						game.keys[1]++;

						if (game.hitPoints < 50) {
							game.shopSelection = game.shopOptions.length - 1;
						}

						refreshScreen();
					}
				}
			} else if (shopType == 11 && game.shopChoice == 102) {
				if (game.keys[1] > 0) {
					game.refresh();

					game.keys[1]--;

					game.hitPoints += 35;

					if (game.keys[1] < 1) {
						game.shopSelection = game.shopOptions.length - 1;
					}

					refreshScreen();
				}
			}
		} else
		// 购买防御商店
		if (selection == 2) {
			if (shopType == 2 || shopType == 10) {
				int cost = 25;
				int defense = 4;

				if (game.floor == 10) {
					cost = 100;
					defense = 20;
				}

				if (game.hitPoints >= cost) {
					game.refresh();

					game.hitPoints -= cost;
					TowerScreen.defensePower += defense;

					if (game.hitPoints < cost) {
						game.shopSelection = game.shopOptions.length - 1;
					}

					refreshScreen();
				}
			} else
			if (shopType == 4 || shopType == 12) {
				if (game.shopChoice == 101) {
					int cost = 30;
					int defense = 5;

					if (game.floor == 12) {
						cost = 95;
						defense = 17;
					}

					if (game.experience >= cost) {
						game.refresh();

						game.experience -= cost;
						TowerScreen.defensePower += defense;

						if (game.experience < cost) {
							game.shopSelection = game.shopOptions.length - 1;
						}

						refreshScreen();
					}
				} else if (game.shopChoice == 102) {
					// keys[2] costs 100 hitPoints, the highest of the three key prices on floor 4.
					if (shopType == 4 && game.hitPoints >= 100) {
						game.refresh();

						game.hitPoints -= 100;
						game.keys[2]++;

						if (game.hitPoints < 100) {
							game.shopSelection = game.shopOptions.length - 1;
						}

						refreshScreen();
					}
				}
			} else if (shopType == 11 && game.shopChoice == 102) {
				if (game.keys[2] > 0) {
					game.refresh();

					game.keys[2]--;

					game.hitPoints += 70;

					if (game.keys[2] < 1) {
						game.shopSelection = game.shopOptions.length - 1;
					}

					refreshScreen();
				}
			}
		}
	}
}
