/*
 * Advances the hero by at most one tile per call to move, in the direction held in facing, and
 * acts on the event code stored in the target cell of mapData for the current floor. Empty floor
 * moves the hero, doors spend keys, pickups apply item effects, monsters are checked and fought,
 * stairs change floor, and NPC and shop codes fill dialog or shop fields on TowerScreen and call
 * refresh. All game state is shared through the TowerScreen instance, while DemonTower supplies
 * vibration, sleeping, sound and the hint and vibration settings. A walk ends once the hero stands
 * on the selected target cell, so blocked or talking steps move that target onto the hero to stop
 * the next call.
 */
package DallaNo;

public class PlayerMoveController {

    /**
     * Shared screen state. Every read and write in move goes through this reference, and the
     * static stats attackPower, defensePower and gold are reached through the TowerScreen class
     * itself.
     */
    public TowerScreen state;
    /**
     * Provides vibrate, sleep and playMidi, and the hintsOn and vibrateOn flags that change how
     * pickups, fights and blocked steps are handled.
     */
    public DemonTower tower;

    /**
     * Copied once from state.tileSize in the constructor, so a later change to the screen's tile
     * size is not seen here. Used only to turn a door's column and row into pixels.
     */
    public int tileSize;

    public PlayerMoveController(DemonTower tower, TowerScreen state) {
        this.tower = tower;
        this.state = state;
        this.tileSize = state.tileSize;

    }

    /**
     * Does nothing while a popup, battle, info or level screen is showing. The rest of the state
     * is read and written through TowerScreen, with redraws via its refresh.
     */
    public void move() {
        
	/* 如果因为其他原因不能移动的话，退出 */
	if (    state.showingPopup ||
	        state.openingDoor ||
	        state.showingFight  ||
	        state.showingLevel) {
	    return;
	}

	/* 如果已经到达选中的目标格子，停止移动 */
	if (state.selectedCol != -1 && state.selectedRow != -1 && state.heroCol == state.selectedCol && state.heroRow == state.selectedRow) {
	    // selectedCol and selectedRow hold -1 when no target is chosen. When a target is set,
	    // standing on it ends the walk before any step is tried.
	    state.walking = false;
	    return;
	}  
	
	// Starts from the hero's cell. If the facing check below leaves both values unchanged, the
	// early return after it skips all tile handling, so pushing against the map edge does nothing.
	int newCol = state.heroCol;
	int newRow = state.heroRow;
	
	/* 根据方向计算移动后的坐标 */
	if (state.facing == 0) {
		// facing picks the direction: 0 adds a row, 1 adds a column, 2 removes a row, 3 removes
		// a column. A step past the map edge is dropped, and any other value gives no step.
		if (state.heroRow < (TowerScreen.mapRows - 1))
			newRow = state.heroRow + 1;
	} else if (state.facing == 1) {
		if (state.heroCol < (TowerScreen.mapCols - 1))
			newCol = state.heroCol + 1;
	} else if (state.facing == 2) {
		if (state.heroRow > 0)
			newRow = state.heroRow - 1;
	} else if (state.facing == 3) {
		if (state.heroCol > 0)
			newCol = state.heroCol - 1;
	}
	
	/* 如果坐标没有变化的话，直接退出 */
	if (newCol == state.heroCol && newRow == state.heroRow)
	    return;
	
	/* 根据移动后格子的“事件码”来决定后面的动作 */
	int cmd = state.mapData[state.floor][newCol][newRow];
	// Set to 1 by the door, monster and shop branches when the hero cannot enter. It is read only
	// by the target reset at the end of move. cmd is the code of the target cell, where 1 means
	// empty floor.
	int blocked = 0;
	if (cmd == 1) {
		/* 如果移到的是空地的话 ... */
		state.mapData[state.floor][state.heroCol][state.heroRow] = 1;
		// The vacated cell was set back to 1 just above. That must happen before heroCol and
		// heroRow change, or the wrong cell would be cleared. The new cell then gets 125, the
		// hero's own code.
		state.heroCol = newCol;
		state.heroRow = newRow;
                state.mapData[state.floor][state.heroCol][state.heroRow] = 125;
		state.redrawPending = true;
		state.refresh();
		// walking stays true after a plain step, and the arrival check at the top of move clears
		// it once the target is reached.
		state.walking = true;
	} else if (cmd >= 2 && cmd <= 5) {
		/* 如果遇见一扇门的话 ... */
		// 检查钥匙够不够

		if (state.keys[cmd - 2] > 0) {
			/* 如果够的话，就开门 */
			// 减掉一个钥匙
			(state.keys[cmd - 2])--;
			// Door codes 2 to 5 index keys 0 to 3, matching key pickups 6 to 9, which raise the
			// same slots. For example, a door with code 3 needs keys[1] above zero. The key is
			// spent here, before the animation starts.
			state.needsRedraw = true;
			// 播放开门动画
			
			state.doorTile = cmd;
			// The door tile is not cleared and the hero does not move in this branch. It only
			// records the door's cell and pixel position; for example, boardLeft 8, doorCol 3 and
			// tileSize 16 give doorX 56. While openingDoor stays true, later calls return at the
			// top guard.
			state.doorCol = newCol;
			state.doorRow = newRow;
			state.doorX = state.boardLeft + state.doorCol * tileSize;
			state.doorY = state.boardTop + state.doorRow * tileSize;
			state.effectStep = 0;
			state.openingDoor = true;
			state.walking = true;
		} else {
		    // 钥匙不够
                    blocked = 1;
                    
                    // Without a key the step is blocked, which snaps the target to the hero's cell
                    // at the end of move.
                    if (tower.vibrateOn) {
                        tower.vibrate(500);
                    }

                }

	} else if ((cmd >= 6 && cmd <= 9)
                || (cmd >= 12 && cmd <= 21 && cmd != 16)
                || (cmd >= 24 && cmd <= 25)
                || (cmd >= 27 && cmd <= 30)) {
                /* 如果得到的是一把钥匙或者是资源宝物的话 ... */
                // 移动到新格子
                state.mapData[state.floor][state.heroCol][state.heroRow] = 1;
                state.heroCol = newCol;
                state.heroRow = newRow;
                state.mapData[state.floor][state.heroCol][state.heroRow] = 125;

                // 如果是钥匙的话，让钥匙数+1
                if (cmd <= 9) {
                    // Codes 6 to 9 are keys and raise keys[0] to keys[3]. The other codes in this
                    // branch act only through applyItemEffect.
                    state.keys[cmd - 6]++;
                }

                state.selectedItem = cmd;
                // applyItemEffect receives the raw code, and its returned text becomes popupText
                // whichever path below is taken.
                state.popupText = state.itemEffect.applyItemEffect(cmd);

                state.redrawPending = true;

                /* 如果没有打开提示，并且物品编码不大于16的话，直接刷新画面 */
                if (!tower.hintsOn && (cmd <= 16 || cmd >= 22) && cmd <= 23)   {
                    // Among this branch's codes, with hints off only codes up to 15 pass the test
                    // above: 17 to 21 fail both the 16 and 22 checks, and 24 and above fail the 23
                    // limit. So code 13 with hints off redraws quietly and pauses 50 ms, while
                    // code 18, or any code with hints on, opens the popup.
                    state.needsRedraw = true;
                    state.refresh();
                    
                    tower.sleep(50L);
                    
                    state.walking = true;
                } else {
                    /* 否则显示得到宝物的通知框 */
                    state.effectStep = 0;
                    // showingPopup makes the top guard refuse further steps while it stays true.
                    // effectStep restarts at 0.
                    state.showingPopup = true;
                    state.refresh();
                    state.walking = true;
                }
            } else if (cmd >= 50 && cmd < 100) {
                /* 如果遇见一个怪物的话 ... */
                if (cmd == 80) {
                    // Code 80 on floor 17 and code 81 on floor 19 are shifted by 2, to 82 and 83,
                    // before MonsterStats is indexed. The same tile code therefore fights a
                    // different monster on those floors.
                    if (state.floor == 17) {
                        cmd += 2;
                    }
                } else if (cmd == 81) {
                    if (state.floor == 19) {
                        cmd += 2;
                    }
                }
                // id runs 0 to 49 for codes 50 to 99, or 32 and 33 after the shift, and indexes
                // every MonsterStats array.
                int id = cmd - 50;

                // 先检查勇者能否打败这个怪物
                boolean canWin = false;
                // The hero must out-attack the monster's defense, which also keeps the divisor
                // below above zero. If the monster's attack does not beat the hero's defense, the
                // hero takes no damage and the fight counts as winnable.
                if (TowerScreen.attackPower > MonsterStats.defense[id]) {
                    if (TowerScreen.defensePower < MonsterStats.attack[id]) {
                        // Estimates damage as hp divided by the hero's per-hit damage, truncated,
                        // times the monster's per-hit damage, and compares it with
                        // TowerScreen.gold, which the fight loop draws damage from. Example: with
                        // hp 100 and 10 per hit each way, the estimate is 10 × 10 = 100, so gold
                        // must be at least 101. The loop then deals only 90, because the monster
                        // does not strike after the killing blow.
                        if (TowerScreen.gold > MonsterStats.hp[id] / (TowerScreen.attackPower - MonsterStats.defense[id]) * (MonsterStats.attack[id] - TowerScreen.defensePower)) {
                            canWin = true;
                        }
                    } else {
                        canWin = true;
                    }
                }
                if (canWin) {
                    // On floor 17, the first contact with monster 81 only plays the taunt and
                    // returns without fighting. bossTaunted makes the next contact go straight
                    // to the fight.
                    if (cmd == 81 && state.floor == 17 && state.bossTaunted == false) {
                        // The taunt is only offered when canWin holds; a boss that cannot be
                        // beaten is refused below without it.
                        state.bossTaunted = true;
                        String[][] talk1 = new String[3][2];
                        talk1[0][0] = "大魔头，你的死期就要";
                        talk1[0][1] = "到了！";
                        talk1[1][0] = "哈哈哈，小子，你想打";
                        talk1[1][1] = "败我还早着呢。";
                        talk1[2][0] = "废话少说，去死吧！";
                        talk1[2][1] = null;
                        // One style value per dialog page, the same length as the text array,
                        // where each page holds two strings.
                        int[] style = new int[3];
                        style[0] = 1;
                        style[1] = 2;
                        style[2] = 1;

                        state.dialogText = talk1;
                        state.dialogTurns = style;
                        state.dialogPos = 0;
                        state.dialogSpeaker = 81;
                        // Setting the target to the hero's own cell makes the arrival check at the
                        // top stop the walk on the next call.
                        state.selectedCol = state.heroCol;
                        state.selectedRow = state.heroRow;
                        state.showingDialog = true;
                        state.refresh();
                        return;
                    }

                    // The map cell keeps its unshifted code; only fightMonster and id use the
                    // shifted one.
                    state.fightMonster = cmd;
                        // monsterHp starts as the monster's full hp and is used as its remaining
                        // hp during the fight.
                        state.monsterHp = MonsterStats.hp[state.fightMonster - 50];
                    // The fight cell is stored so the win handling can clear it. The hero stays on
                    // its own cell in both the hint and direct paths.
                    state.fightCol = newCol;
                    state.fightRow = newRow;

                    /* 如果勇者提示打开的话，返回显示怪物信息，准备出征 */
                    if (tower.hintsOn) {
                        // 显示怪物信息
                        state.effectStep = 0;
                        // With hints on, the fight is not resolved here; the info screen takes
                        // over with fightMonster and fightCol/Row already set.
                        state.fightWon = false;
                        // showingFight blocks further steps at the top guard while it stays true.
                        state.showingFight = true;
                        state.refresh();
                    } else {
                        /* 否则打完一遍 */
                        while (state.monsterHp > 0) {
                            // 勇者攻击一次，扣除怪物血量
                            state.monsterHp -= (TowerScreen.attackPower - MonsterStats.defense[cmd - 50]);

                            // 再看是不是小于0，是的话就清0
                            if (state.monsterHp <= 0) {
                                // Clamping to 0 and continuing re-tests the loop, which then
                                // exits, so the monster gets no counterattack on the killing blow.
                                // Example: hp 105 at 10 per hit takes 11 hits and 10
                                // counterattacks, while the estimate above gives 10 × 10 = 100.
                                state.monsterHp = 0;
                                continue;
                            }

                            // 怪物反击，扣除勇者生命
                            if (MonsterStats.attack[cmd - 50] > TowerScreen.defensePower) {
                                // The canWin estimate is never less than the damage dealt here, so
                                // gold stays above 0 in this direct fight.
                                TowerScreen.gold -= (MonsterStats.attack[cmd - 50] - TowerScreen.defensePower);
                            }

                        }
                        // The monster's gold value is added to hitPoints and its exp to
                        // experience. Then the fight cell becomes empty floor 1 while the hero
                        // stays put.
                        state.hitPoints += MonsterStats.gold[cmd - 50];
                        state.experience += MonsterStats.exp[cmd - 50];
                        state.mapData[state.floor][state.fightCol][state.fightRow] = 1;
                        if (cmd == 64) {
                            // These four codes take a fraction of TowerScreen.gold after the win,
                            // using integer division. Gold 1000 becomes 800 for 64, 666 for 67,
                            // 750 for 68 and 500 for 76. The checks use cmd, which the floor shift
                            // does not change for these codes.
                            TowerScreen.gold = ((4 * TowerScreen.gold) / 5);
                            
                            if (tower.vibrateOn) {
                                tower.vibrate(500);
                            }
                        } else if (cmd == 67) {
                            TowerScreen.gold = ((2 * TowerScreen.gold) / 3);
                            
                            if (tower.vibrateOn) {
                                tower.vibrate(500);
                            }
                        } else if (cmd == 68) {
                            TowerScreen.gold = ((3 * TowerScreen.gold) / 4);
                            
                            if (tower.vibrateOn) {
                                tower.vibrate(500);
                            }
                        } else if (cmd == 76) {
                            TowerScreen.gold = ((1 * TowerScreen.gold) / 2);
                            
                            if (tower.vibrateOn) {
                                tower.vibrate(500);
                            }
                        }


                        // 刷新画面
                        state.needsRedraw = true;
                        // The redraw runs before the dialogs below are set up, so the cleared cell
                        // is drawn first.
                        state.refresh();

                        // fightMonster holds the remapped code, so these checks see 81 on floor
                        // 17 and 83 on floor 19.
                        if (state.floor == 17 && state.fightMonster == 81) {
                            String[][] talk2 = new String[2][2];
                            talk2[0][0] = "看不出来你还真有两";
                            talk2[0][1] = "下子，有本领的话就";
                            talk2[1][0] = "来20楼，你就可以见";
                            talk2[1][1] = "识到我真正的实力！";
                            // Pauses 500 ms before the floor 17 dialog is set up; the floor 19
                            // dialog has no pause.
                            tower.sleep(500L);

                            int[] style = new int[2];
                            style[0] = 2;
                            style[1] = 2;

                            state.dialogText = talk2;
                            state.dialogTurns = style;
                            state.dialogPos = 0;
                            state.dialogSpeaker = 81;
                            state.selectedCol = state.heroCol;
                            state.selectedRow = state.heroRow;
                            // As with the taunt, the target is moved onto the hero so the walk
                            // ends while the dialog shows.
                            state.showingDialog = true;
                            state.refresh();


                        } else if (state.floor == 19 && state.fightMonster == 83) {

                            String[][] talk2 = new String[2][2];
                            talk2[0][0] = "啊...，怎么可能呢？";
                            talk2[0][1] = "我怎么可能会被你打败";
                            talk2[1][0] = "呢？不，不要这样...";
                            talk2[1][1] = null;
                            int[] style = new int[2];
                            style[0] = 2;
                            style[1] = 2;

                            state.dialogText = talk2;
                            state.dialogTurns = style;
                            state.dialogPos = 0;
                            state.dialogSpeaker = 83;
                            state.selectedCol = state.heroCol;
                            state.selectedRow = state.heroRow;
                            state.showingDialog = true;
                            state.refresh();
                        }
                    }
                    // Set after both the hint path and the direct fight; the taunt path returned
                    // before reaching this.
                    state.walking = true;
                } else {
                    // A fight that cannot be won is refused with no stat change. The step is
                    // blocked, and on floor 19 fail.mid plays.
                    blocked = 1;
                    
                    if (tower.vibrateOn) {
                        tower.vibrate(500);
                    }

                    if (state.floor == 19) {
                        tower.playMidi("fail.mid");
                    }
                }
            } else if (cmd == 16) {
                /* 如果得到查看怪物情况的宝物的话，显示出说明 */
                if (state.bookText == null) {
                    // Text and styles are built once and cached in bookText and bookTurns, so
                    // later pickups of code 16 reuse them.
                    state.bookText = new String[2][2];
                    state.bookText[0][0] = "本宝物可以帮助您查看";
                    state.bookText[0][1] = "怪物的基本情况。";
                    state.bookText[1][0] = "使用时按手机的1键进";
                    state.bookText[1][1] = "行查看，再按1键消失。";

                    int[] style = new int[2];

                    style[0] = 2;
                    style[1] = 2;
                    state.bookTurns = style;
                }
                state.dialogText = state.bookText;
                state.dialogTurns = state.bookTurns;
                state.dialogPos = 0;
                state.dialogSpeaker = 16;
                // The flag is set and the tile cleared, but the hero stays on its cell; the dialog
                // only explains the item.
                state.hasMonsterBook = true;
                state.selectedCol = state.heroCol;
                state.selectedRow = state.heroRow;
                state.showingDialog = true;
                state.mapData[state.floor][newCol][newRow] = 1;
                state.refresh();
            } else if (cmd == 26) {
                /* 如果得到在楼层间跳跃的宝物的话，显示出说明 */
                if (state.jumpText == null) {
                    state.jumpText = new String[2][2];

                    state.jumpText[0][0] = "本宝物可以帮助您在到";
                    state.jumpText[0][1] = "过的楼层间跳跃。";
                    state.jumpText[1][0] = "使用时请按手机的3键";
                    state.jumpText[1][1] = "进行跳跃。";

                    int[] style = {2, 2};
                    state.jumpTurns = style;


                }
                state.dialogText = state.jumpText;
                state.dialogTurns = state.jumpTurns;
                state.dialogPos = 0;
                state.dialogSpeaker = 26;

                // Set like hasMonsterBook. The tile is cleared below and the hero does not move.
                state.hasFloorJump = true;


                state.selectedCol = state.heroCol;
                state.selectedRow = state.heroRow;
                state.showingDialog = true;


                state.mapData[state.floor][newCol][newRow] = 1;
                state.refresh();

            } else if (cmd == 101 && state.floor == 1) {
                /* 如果遇见一个被困的NPC，对话后送出物品 */
                if (state.oldManText == null) {


                    // Built once and cached in oldManText; dialogPos is reset on every visit.
                    state.oldManText = new String[5][2];

                    state.oldManText[0][0] = "您已经得救了。";
                    state.oldManText[0][1] = null;
                    state.oldManText[1][0] = "孩子，太感谢你了！";
                    state.oldManText[1][1] = "这个地方太糟糕了！";
                    state.oldManText[2][0] = "快走吧，我还要去救公";
                    state.oldManText[2][1] = "主呢！";
                    state.oldManText[3][0] = "哦？你是来救公主的？";
                    state.oldManText[3][1] = "为了表示对你的感谢，";
                    state.oldManText[4][0] = "这个东西就送给你吧。";
                    state.oldManText[4][1] = null;
                    int[] style = {1, 2, 1, 2, 2};

                    state.oldManTurns = style;


                }

                // Code 101 on floor 1 only shows the cached dialog here. The tile is not cleared,
                // and code 101 also triggers the target reset at the end of move.
                state.dialogText = state.oldManText;

                state.dialogTurns = state.oldManTurns;
                state.dialogPos = 0;
                state.dialogSpeaker = 101;

                state.selectedCol = state.heroCol;
                state.selectedRow = state.heroRow;
                state.showingDialog = true;

                state.refresh();

            } else if (cmd == 101 && state.floor == 14) {
                String[][] talk2 = new String[6][2];
                talk2[0][0] = "你好，孩子，你终于来";
                talk2[0][1] = "到这里了！";
                talk2[1][0] = "我将给你一个非常好的";
                talk2[1][1] = "宝物，它可以使你的攻";
                talk2[2][0] = "击力提升110。";
                talk2[2][1] = "但你必须用500点经验";
                talk2[3][0] = "来交换。";
                talk2[3][1] = null;
                // Only the wording of the last two pages depends on having 500 experience. No stat
                // or tile changes happen in this branch.
                if (state.experience >= 500) {
                    talk2[4][0] = "...，我有！";
                    talk2[4][1] = null;
                    talk2[5][0] = "好吧，这把剑现在就归";
                    talk2[5][1] = "你了。";
                } else {
                    talk2[4][0] = "我没有那么多。";
                    talk2[4][1] = null;
                    talk2[5][0] = "等你经验够了的时候再";
                    talk2[5][1] = "来吧。";
                }
                int[] style = new int[6];
                style[0] = 2;
                style[1] = 2;
                style[2] = 2;
                style[3] = 2;
                style[4] = 1;
                style[5] = 2;

                state.dialogText = talk2;
                state.dialogTurns = style;
                state.dialogPos = 0;
                state.dialogSpeaker = 101;
                state.selectedCol = state.heroCol;
                state.selectedRow = state.heroRow;
                state.showingDialog = true;

                state.refresh();

            } else if (cmd == 102 && state.floor == 1) {
                /* 如果遇见了一个触发故事的NPC，先触发故事 */
                if (state.merchantText == null) {
                    state.merchantText = new String[4][2];

                    state.merchantText[0][0] = "我是个商人，不知为何";
                    state.merchantText[0][1] = "被抓到这里来了。";
                    state.merchantText[1][0] = "快走吧，你现在已经自";
                    state.merchantText[1][1] = "由了。";
                    state.merchantText[2][0] = "对，我现在自由了。";
                    state.merchantText[2][1] = "送你一样东西，作为对";
                    state.merchantText[3][0] = "你的报答。";
                    state.merchantText[3][1] = null;

                    int[] style = {2, 1, 2, 2};
                    state.merchantTurns = style;
                }

                state.dialogText = state.merchantText;
                state.dialogTurns = state.merchantTurns;
                state.dialogPos = 0;
                state.dialogSpeaker = 102;

                state.selectedCol = state.heroCol;
                state.selectedRow = state.heroRow;
                state.showingDialog = true;


                state.refresh();
            } else if (cmd == 102 && state.floor == 14) {
                String[][] talk2 = new String[9][2];
                talk2[0][0] = "啊哈，欢迎你的到来！";
                talk2[0][1] = "我这里有一件对你来说";
                talk2[1][0] = "非常好的宝物，只要你";
                talk2[1][1] = "出得起钱，我就卖给你";
                talk2[2][0] = "啦。";
                talk2[2][1] = null;
                talk2[3][0] = "什么宝物？要多少钱？";
                talk2[3][1] = null;
                talk2[4][0] = "它是这个游戏里最好的";
                talk2[4][1] = "盾牌，防御力可以增加";
                talk2[5][0] = "120。而你只要出800个";
                talk2[5][1] = "金币就可以买去。怎么";
                talk2[6][0] = "样，你有800个金币？";
                talk2[6][1] = null;
                // The answer lines depend on hitPoints reaching 800; nothing is bought or cleared
                // here.
                if (state.hitPoints >= 800) {
                    talk2[7][0] = "我有800个金币！";
                    talk2[7][1] = null;
                    talk2[8][0] = "好，成交！";
                    talk2[8][1] = null;
                } else {
                    talk2[7][0] = "现在还没有...";
                    talk2[7][1] = null;
                    talk2[8][0] = "下次有钱再来。";
                    talk2[8][1] = null;
                }
                int[] style = new int[9];
                style[0] = 2;
                style[1] = 2;
                style[2] = 2;
                style[3] = 1;
                style[4] = 2;
                style[5] = 2;
                style[6] = 2;
                style[7] = 1;
                style[8] = 2;

                state.dialogText = talk2;
                state.dialogTurns = style;
                state.dialogPos = 0;
                state.dialogSpeaker = 102;
                state.selectedCol = state.heroCol;
                state.selectedRow = state.heroRow;

                state.showingDialog = true;

                state.refresh();
            } else if (cmd == 103 && state.princessMet == false) {
                /* 如果遇见了一个触发故事的NPC，先触发故事 */
                state.princessMet = true;

                // princessMet is latched before the dialog, so later contacts with code 103 match
                // no branch and the step does nothing.
                String[][] talk2 = new String[5][2];
                talk2[0][0] = "高贵的公主殿下，我是";
                talk2[0][1] = "来救你的。";
                talk2[1][0] = "大魔头已经被我杀死，";
                talk2[1][1] = "现在您已经获救了。";
                talk2[2][0] = "多谢勇士！真象做了一";
                talk2[2][1] = "场恶梦。";
                talk2[3][0] = "现在我们可以离开这个";
                talk2[3][1] = "鬼地方了。";
                talk2[4][0] = "是的。我带你去见我父";
                talk2[4][1] = "皇...";
                int[] style = new int[5];
                style[0] = 1;
                style[1] = 1;
                style[2] = 2;
                style[3] = 1;
                style[4] = 2;

                state.dialogText = talk2;
                state.dialogTurns = style;
                state.dialogPos = 0;
                state.dialogSpeaker = 103;
                state.selectedCol = state.heroCol;
                state.selectedRow = state.heroRow;
                state.showingDialog = true;

                state.refresh();

            } else if (cmd == 100) {
                /* 如果遇见一个触发故事的NPC，先触发故事 */
                if (state.fairyText == null) {

                    // Built once and cached in fairyText, and shown again on every visit.
                    state.fairyText = new String[11][2];

                    state.fairyText[0][0] = "勇士...";
                    state.fairyText[0][1] = null;
                    state.fairyText[1][0] = "我来找公主，请仙子指";
                    state.fairyText[1][1] = "点。";
                    state.fairyText[2][0] = "公主被恶魔囚禁在这座";
                    state.fairyText[2][1] = "魔塔里。";
                    state.fairyText[3][0] = "你只有消灭第20层的大";
                    state.fairyText[3][1] = "魔头，你才能够救出公";
                    state.fairyText[4][0] = "主。以前有很多勇士进";
                    state.fairyText[4][1] = "去后再也没有看到出来";
                    state.fairyText[5][0] = "过。";
                    state.fairyText[5][1] = null;
                    state.fairyText[6][0] = "我要进去试试。";
                    state.fairyText[6][1] = null;
                    state.fairyText[7][0] = "勇敢的人，你还必须得";
                    state.fairyText[7][1] = "运用足够的策略，才能";
                    state.fairyText[8][0] = "打败那些恶魔。";
                    state.fairyText[8][1] = "另外，魔塔里有很多宝";
                    state.fairyText[9][0] = "物，它们能帮助你增长";
                    state.fairyText[9][1] = "功力。";
                    state.fairyText[10][0] = "非常感谢！";
                    state.fairyText[10][1] = null;


                    int[] style = {2, 1, 2, 2, 2, 2, 1, 2, 2, 2, 1};
                    state.fairyTurns = style;


                }

                // Code 100 is matched on any floor and is not in the obstacle list at the end of
                // move, so the target snap set here is what stops the walk.
                state.dialogText = state.fairyText;
                state.dialogTurns = state.fairyTurns;
                state.dialogPos = 0;
                state.dialogSpeaker = 100;

                state.selectedCol = state.heroCol;
                state.selectedRow = state.heroRow;
                state.showingDialog = true;
                state.refresh();

            } else if (cmd == 22) {
                /* 如果遇见一个升楼梯 */
                state.mapData[state.floor][state.heroCol][state.heroRow] = 1;
                // Order matters. The hero's cell is cleared on the old floor before floor changes,
                // then loadStage and placePlayer set up the new floor. showingLevel and startTime
                // start the level screen, which blocks steps at the top guard.
                state.stageController.resetMovement();
                state.floor = state.floor + 1;
                state.stageController.loadStage(true);
                state.stageController.placePlayer();

                state.showingLevel = true;

                state.startTime = System.currentTimeMillis();
                state.refresh();
            } else if (cmd == 23) {
                /* 如果遇见一个降楼梯 */
                if (state.floor > 0 && state.floor < 19) {
                    // Descending works only from floors 1 to 18. On floor 0 or floor 19 and above
                    // the step does nothing and the target is kept. Unlike going up, no loadStage
                    // call is made here.
                    state.mapData[state.floor][state.heroCol][state.heroRow] = 1;
                    state.stageController.resetMovement();
                    state.floor = state.floor - 1;
                    state.stageController.placePlayerDescending();
                    state.showingLevel = true;
                    state.startTime = System.currentTimeMillis();
                    state.refresh();
                }
            } else if (cmd == 104) {
                /* 如果遇见一个小商店 */
                if (newCol > 0 && newCol < TowerScreen.mapCols - 1) {
                    // A counter tile opens the shop only when its left and right neighbours are
                    // also 104, making it the middle of three. The column check above keeps newCol
                    // - 1 and newCol + 1 inside the map.
                    if (state.mapData[state.floor][newCol - 1][newRow] == 104 && state.mapData[state.floor][newCol + 1][newRow] == 104) {
                        // Only floors 2 and 10 have a menu. A middle counter tile elsewhere opens
                        // nothing, and because 104 is in the end list, the target still snaps to
                        // the hero.
                        if (state.floor == 2) {
                            state.shopChoice = 104;
                            state.shopTitle[0] = "如果您有25点金币，";
                            state.shopTitle[1] = "可购买下列之一：";
                            state.shopOptions[0] = "购买800点生命";
                            state.shopOptions[1] = "购买4点攻击力";
                            state.shopOptions[2] = "购买4点防御力";
                            state.shopOptions[3] = "离开商店";
                            // Index 3 is the leave option, so the cursor starts there.
                            state.shopSelection = 3;

                            // Held keys are reset before the shop is shown and showSelectCommands
                            // is called, then refresh draws it.
                            state.resetHeldKeys();
                            state.showingShop = true;
                            state.showSelectCommands();
                            state.refresh();
                        } else if (state.floor == 10) {
                            state.shopChoice = 104;
                            state.shopTitle[0] = "如果您有100点金币，";
                            state.shopTitle[1] = "可购买下列之一：";
                            state.shopOptions[0] = "购买4000点生命";
                            state.shopOptions[1] = "购买20点攻击力";
                            state.shopOptions[2] = "购买20点防御力";
                            state.shopOptions[3] = "离开商店";
                            state.shopSelection = 3;
                            state.resetHeldKeys();
                            state.showingShop = true;
                            state.showSelectCommands();
                            state.refresh();

                        }
                    } else {
                        blocked = 1;
                        
                        if (tower.vibrateOn) {
                            tower.vibrate(500);
                        }

                    }
                } else {
                    blocked = 1;

                    if (tower.vibrateOn) {
                        tower.vibrate(500);
                    }

                }
            } else if (cmd == 101 && state.floor == 4) {

                // shopChoice holds the NPC code, 101 or 102, and the floor picks the menu text.
                // The setup sequence is the same as for the counter shop.
                state.shopChoice = 101;
                state.shopTitle[0] = "孩子，只要你有足够";
                state.shopTitle[1] = "的经验，你可以：";
                state.shopOptions[0] = "提升1级（需100点）";
                state.shopOptions[1] = "增加攻击5（需30点）";
                state.shopOptions[2] = "增加防御5（需30点）";
                state.shopOptions[3] = "离去";
                state.shopSelection = 3;
                state.resetHeldKeys();
                state.showingShop = true;
                state.showSelectCommands();
                state.refresh();

            } else if (cmd == 101 && state.floor == 12) {

                state.shopChoice = 101;
                state.shopTitle[0] = "孩子，只要你有足够";
                state.shopTitle[1] = "的经验，你可以：";
                state.shopOptions[0] = "提升3级（需270点）";
                state.shopOptions[1] = "增加攻击17（需95点）";
                state.shopOptions[2] = "增加防御17（需95点）";
                state.shopOptions[3] = "离去";
                state.shopSelection = 3;
                state.resetHeldKeys();
                state.showingShop = true;
                state.showSelectCommands();

                state.refresh();
            } else if (cmd == 102 && state.floor == 4) {

                state.shopChoice = 102;
                state.shopTitle[0] = "钱是万能的好东西，";
                state.shopTitle[1] = "只要您有金币，可：";
                state.shopOptions[0] = "买1把黄钥匙（需10点）";
                state.shopOptions[1] = "买1把蓝钥匙（需50点）";
                state.shopOptions[2] = "买1把红钥匙（需100点）";
                state.shopOptions[3] = "离去";
                state.shopSelection = 3;
                state.resetHeldKeys();
                state.showingShop = true;
                state.showSelectCommands();
                state.refresh();
            } else if (cmd == 102 && state.floor == 11) {

                state.shopChoice = 102;
                state.shopTitle[0] = "如果您缺钱花，您可";
                state.shopTitle[1] = "以把钥匙卖给我：";
                state.shopOptions[0] = "卖1把黄钥匙（7点）";
                state.shopOptions[1] = "卖1把蓝钥匙（35点）";
                state.shopOptions[2] = "卖1把红钥匙（70点）";
                state.shopOptions[3] = "离去";
                state.shopSelection = 3;
                state.resetHeldKeys();
                state.showingShop = true;
                state.showSelectCommands();
                state.refresh();
            } else if (cmd == 10) {
                /* 清除这个格子，但勇者不移动 */
                state.mapData[state.floor][newCol][newRow] = 1;
                // Code 10 is cleared from the map but the hero stays on its cell, so a second step
                // in the same direction is needed to pass.
                state.refresh();
                state.walking = true;
            }

            /* 如果被阻挡，或者遇见了墙壁、NPC、商店，把目标重置为当前位置 */
            if (blocked == 1 || cmd == 0 || cmd == 105 || cmd == 101 || cmd == 102 || cmd == 104) {
                // Codes 0 and 105 are treated as obstacles along with blocked steps and the NPC
                // and shop codes. If a target is set and is not already the hero's cell, it is
                // moved onto the hero, which stops the walk on the next call. With no target (-1)
                // there is nothing to reset.
                if (state.selectedCol != -1 && (state.selectedCol != state.heroCol || state.selectedRow != state.heroRow)) {
                    state.selectedCol = state.heroCol;
                    state.selectedRow = state.heroRow;
                    try {
                        // The 10 ms pause before the redraw swallows any exception, including an
                        // interruption.
                        Thread.sleep(10);
                    } catch (Exception e) {
                    }
                    state.needsRedraw = true;
                    state.refresh();
                }
            }


	
    }
}
