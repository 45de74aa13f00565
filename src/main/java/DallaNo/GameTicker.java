/*
 * Advances the shared TowerScreen state by one step on each call to tick. Each call takes at most
 * one of the branches for door opening, popup, fight, dialog, walking or ending, in that order of
 * priority, and the level display blocks all of them. Fight rounds and the idle animation run only
 * when tickCount reaches 4, so they run once in every four ticks. Most branches change the state
 * and then call state.refresh. The redrawn counter stops the idle animation from refreshing a
 * second time in the same tick.
 */
package DallaNo;

public class GameTicker {
    public TowerScreen state;
    public DemonTower tower;

    public GameTicker(DemonTower tower, TowerScreen state) {
        this.tower = tower;
        this.state = state;
    }

    /**
     * Advances the tower screen by one step: level fade-in, battles, popups,
     * dialogs and the ending text.
     */
    public void tick() {
        try {
            if (this.state.running) {
                // tickCount counts ticks from 0 to 4 and is reset to 0 below, so work gated on
                // tickCount >= 4 runs on every fourth tick.
                ++this.state.tickCount;
                if (this.state.showingLevel) {
                    // The level display stays up until 500 ms have passed since state.startTime,
                    // whatever the tick rate is.
                    if ((System.currentTimeMillis() - this.state.startTime) > 500) {
                        this.state.showingLevel = false;
                        this.state.needsRedraw = true;
                        state.refresh();
                    }
                } else {
                    // redrawn counts the refreshes made by this tick's branch. A value of 0 lets
                    // the fourth-tick animation refresh the screen.
                    int redrawn = 0;
                    if (this.state.openingDoor) {
                        ++this.state.effectStep;

                        // The door finishes on the fourth tick, once effectStep passes 3, and its
                        // cell is then set to 1.
                        if (this.state.effectStep > 3) {
                            if (state.floor == 15) {
                                this.state.showingDialog = true;
                                String[][] lines = new String[][]{
                                        {"停止！愚蠢的人类！", null},
                                        {"你停止！歹毒的恶魔。", "快把公主交出来！"},
                                        {"打赢我再说。哈哈！", null}
                                };
                                // dialogTurns gives the number of non-null lines in each row of
                                // dialogText: 2, 1 and 2.
                                int[] lineCounts = new int[]{2, 1, 2};
                                this.state.dialogText = lines;
                                this.state.dialogTurns = lineCounts;
                                this.state.dialogPos = 0;
                                this.state.dialogSpeaker = 80;
                                this.state.selectedCol = this.state.heroCol;
                                this.state.selectedRow = this.state.heroRow;
                                this.state.showingDialog = true;
                            }

                            this.state.openingDoor = false;
                            this.state.mapData[this.state.floor][this.state.doorCol][this.state.doorRow] = 1;
                        }

                        state.refresh();
                        ++redrawn;
                    } else if (this.state.showingPopup) {
                        // Each popup tick sleeps 50 ms on the calling thread. effectStep is reset
                        // to 0 just before a popup is shown, so the popup closes on the fourth
                        // tick, when effectStep reaches 4.
                        Thread.sleep(50L);
                        ++this.state.effectStep;
                        if (this.state.effectStep > 3 && this.state.showingPopup) {
                            this.state.showingPopup = false;
                            this.state.needsRedraw = true;
                        }

                        state.refresh();
                        ++redrawn;
                    } else if (this.state.showingFight) {
                        if (this.state.tickCount >= 4) {
                            ++this.state.effectStep;
                            String[][] lines;
                            int[] lineCounts;
                            if (this.state.monsterHp > 0) {
                                // one battle round: the hero strikes, then the monster strikes back
                                this.state.monsterHp = this.state.monsterHp - (TowerScreen.attackPower - MonsterStats.defense[this.state.fightMonster - 50]);
                                if (this.state.monsterHp <= 0) {
                                    this.state.monsterHp = 0;
                                    if (this.state.fightMonster == 64) {
                                        // The monster 64 fight ends by cutting the hero's life to
                                        // four fifths, e.g. 500 becomes 400, using integer
                                        // division, and vibrates when vibrateOn is set.
                                        TowerScreen.gold = 4 * TowerScreen.gold / 5;
                                        if (this.tower.vibrateOn) {
                                            this.tower.vibrate(500);
                                        }
                                    } else if (this.state.fightMonster == 67) {
                                        // Monster 67 leaves two thirds of TowerScreen.gold, so 300
                                        // becomes 200.
                                        TowerScreen.gold = 2 * TowerScreen.gold / 3;
                                        if (this.tower.vibrateOn) {
                                            this.tower.vibrate(500);
                                        }
                                    } else if (this.state.fightMonster == 68) {
                                        // Monster 68 leaves three quarters, so 400 becomes 300.
                                        TowerScreen.gold = 3 * TowerScreen.gold / 4;
                                        if (this.tower.vibrateOn) {
                                            this.tower.vibrate(500);
                                        }
                                    } else if (this.state.fightMonster == 76) {
                                        // Monster 76 halves the value, and integer division rounds
                                        // down, so 301 becomes 150.
                                        TowerScreen.gold = 1 * TowerScreen.gold / 2;
                                        if (this.tower.vibrateOn) {
                                            this.tower.vibrate(500);
                                        }
                                    }
                                } else if (MonsterStats.attack[this.state.fightMonster - 50] > TowerScreen.defensePower) {
                                    TowerScreen.gold = TowerScreen.gold - (MonsterStats.attack[this.state.fightMonster - 50] - TowerScreen.defensePower);
                                }
                                state.refresh();
                                ++redrawn;
                            } else if (this.state.effectStep > 1) {
                                if (!this.state.fightWon) {
                                    this.state.fightWon = true;
                                    state.refresh();
                                    ++redrawn;
                                } else {
                                    this.state.effectStep = 0;
                                    // The reward is read from the same index as the stats,
                                    // fightMonster - 50, so monster codes must start at 50 to
                                    // stay inside the MonsterStats arrays.
                                    this.state.popupText = "得到金币" + MonsterStats.gold[this.state.fightMonster - 50] + "，经验" + MonsterStats.exp[this.state.fightMonster - 50] + "！";
                                    // The amount named gold in MonsterStats is added to hitPoints,
                                    // and the exp amount is added to experience.
                                    this.state.hitPoints += MonsterStats.gold[this.state.fightMonster - 50];
                                    this.state.experience += MonsterStats.exp[this.state.fightMonster - 50];
                                    this.state.showingFight = false;
                                    // The monster's cell is set to 1 before the popup shows, so
                                    // the next redraw shows it cleared.
                                    this.state.mapData[this.state.floor][this.state.fightCol][this.state.fightRow] = 1;
                                    this.state.needsRedraw = true;
                                    state.refresh();
                                    try {
                                        Thread.sleep(50L);
                                    } catch (Exception e) {
                                    }

                                    this.state.showingPopup = true;
                                    state.refresh();
                                    ++redrawn;
                                    // Defeating monster 81 on floor 17 or monster 83 on floor 19
                                    // opens a dialog with that monster as speaker. The
                                    // showingDialog branch keys on these same speaker codes.
                                    if (this.state.floor == 17 && this.state.fightMonster == 81) {
                                        lines = new String[][]{
                                                {"看不出来你还真有两", "下子，有本领的话就"},
                                                {"来20楼，你就可以见", "识到我真正的实力！"}
                                        };
                                        tower.sleep(500L);
                                        lineCounts = new int[]{2, 2};
                                        this.state.dialogText = lines;
                                        this.state.dialogTurns = lineCounts;
                                        this.state.dialogPos = 0;
                                        this.state.dialogSpeaker = 81;
                                        this.state.selectedCol = this.state.heroCol;
                                        this.state.selectedRow = this.state.heroRow;
                                        this.state.showingDialog = true;
                                        state.refresh();
                                    } else if (this.state.floor == 19 && this.state.fightMonster == 83) {
                                        lines = new String[][]{
                                                {"啊...，怎么可能呢？", "我怎么可能会被你打"},
                                                {"败呢？不，不要这样", "......"}
                                        };
                                        lineCounts = new int[]{2, 2};
                                        this.state.dialogText = lines;
                                        this.state.dialogTurns = lineCounts;
                                        this.state.dialogPos = 0;
                                        this.state.dialogSpeaker = 83;
                                        this.state.selectedCol = this.state.heroCol;
                                        this.state.selectedRow = this.state.heroRow;
                                        this.state.showingDialog = true;
                                        state.refresh();
                                    }
                                }
                            }
                        }
                    } else if (this.state.showingDialog) {
                        // The dialog advances only while at least one direction or fire counter is
                        // above 1, that is, while a key is held. Only speakers 80, 81, 83 or codes
                        // of 100 and above advance this way.
                        if (this.state.leftHeld > 1 || this.state.upHeld > 1 || this.state.rightHeld > 1 || this.state.downHeld > 1 || this.state.fireHeld > 1) {
                            if (this.state.dialogSpeaker >= 100 || this.state.dialogSpeaker == 80 || this.state.dialogSpeaker == 81 || this.state.dialogSpeaker == 83) {
                                ++this.state.heldTicks;
                                // heldTicks is not reset in this branch, so once it reaches 3
                                // every later tick with a key held calls advanceEvent.
                                if (this.state.heldTicks >= 3) {
                                    this.state.eventController.advanceEvent();
                                }
                            }
                        }
                    } else if (this.state.walking) {
                        if (this.state.tickCount >= 2) {
                            // With tickCount gated at 2 or more, walkFrame alternates between
                            // 0 and 1 on ticks two and three of each four-tick cycle.
                            this.state.walkFrame = (this.state.walkFrame + 1) % 2;
                        }

                        // moveHero runs on each tick once heldTicks reaches 3, so there is a short
                        // delay before the walk repeats.
                        ++this.state.heldTicks;
                        if (this.state.heldTicks >= 3) {
                            this.state.moveHero();
                        }
                    } else if (this.state.showingEnding) {
                        // effectStep moves by 2 per tick and drives both the delay before the
                        // ending text and its scroll offset.
                        this.state.effectStep += 2;
                        // The endingLines null check makes sure the ending text is built only once,
                        // even though this branch runs every tick.
                        if (this.state.effectStep >= 11 && this.state.endingLines == null) {
                            this.state.endingLines = new String[14];
                            this.state.endingLines[0] = "当公主和勇士走出魔塔的";
                            this.state.endingLines[1] = "时候，王国正率领军队来";
                            this.state.endingLines[2] = "到了海边。";
                            this.state.endingLines[3] = "回国后，勇士受到了民族";
                            this.state.endingLines[4] = "英雄般的欢迎。";
                            this.state.endingLines[5] = "随后，国王为公主和勇士";
                            this.state.endingLines[6] = "举行了隆重的婚礼。并且";
                            this.state.endingLines[7] = "，国王兑现了自己的诺言";
                            this.state.endingLines[8] = "，将王位传给了勇士。";
                            this.state.endingLines[9] = "从此，勇士和公主幸福地";
                            this.state.endingLines[10] = "生活在一起......";
                            this.state.endingLines[11] = "                           ";
                            this.state.endingLines[12] = "                           ";
                            this.state.endingLines[13] = "----------全剧终----------";
                        }

                        if (this.state.effectStep >= 12) {
                            // the ending text has scrolled off the top
                            if (4 * this.state.lineHeight - 2 * (this.state.effectStep - 12) + 14 * this.state.lineHeight < 0) {
                                this.state.showingEnding = false;
                                // Clearing running stops every later call to tick from doing
                                // anything until running is set again.
                                this.state.running = false;
                                this.tower.showMainMenu();
                            }
                        }

                        this.state.needsRedraw = true;
                        state.refresh();
                    }

                    if (this.state.tickCount >= 4) {
                        this.state.animFrame = (this.state.animFrame + 1) % 2;
                        // The idle refresh is skipped when the menu, shop or a dialog is open, or
                        // when the branch above has already refreshed.
                        if (!this.state.menuOpen && redrawn == 0 && !this.state.showingShop && !this.state.showingDialog) {
                            state.refresh();
                        }
                    }
                }

                if (this.state.tickCount >= 4) {
                    this.state.tickCount = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
