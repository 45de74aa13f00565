/*
 * Shows two on/off settings, background music and the flag kept in hintsOn, as radio circles, with
 * a red box around the selected one. Up and down move the box between the two rows, and the FIRE
 * key, key 5 or the change command flips the selected setting through toggleOption. The back
 * command returns to the main menu. The settings themselves are fields on the DemonTower object,
 * so a change takes effect as soon as it is made.
 */
package DallaNo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class OptionsScreen extends MenuCanvas implements CommandListener {
    DemonTower tower;
    String[] optionLabels;
    int selectedOption;
    Command changeCommand;
    Command backCommand;

    public OptionsScreen(DemonTower tower) {
        this.optionLabels = new String[3];
        this.selectedOption = 0;
        this.tower = tower;
        this.initFont();
        this.optionLabels[0] = "开背景音效";
        this.optionLabels[1] = "慢速游戏模式";
        this.changeCommand = new Command("改变", Command.SCREEN, 1);
        this.backCommand = new Command("返回", Command.BACK, 2);
        this.setLeftCommand(this.changeCommand);
        this.setRightCommand(this.backCommand);
        this.setCommandListener(this);
    }

    public void paint(Graphics g) {
        try {
            this.tower.drawBackground(g);
            // The label x leaves room for the circle, which sits 1.5 line heights to its left and
            // is lineHeight - 4 pixels across.
            int x = this.lineHeight + this.lineHeight / 2 + 10;
            int y = 2 * this.lineHeight;

            int option;
            int checked;
            for(option = 0; option < 2; ++option) {
                g.setColor(255, 255, 255);
                g.fillArc(x - this.lineHeight / 2 - this.lineHeight, y + 2, this.lineHeight - 4, this.lineHeight - 4, 0, 360);
                g.setColor(0);
                g.drawArc(x - this.lineHeight / 2 - this.lineHeight, y + 2, this.lineHeight - 4, this.lineHeight - 4, 0, 360);
                checked = 0;
                if (option == 0 && this.tower.musicOn) {
                    checked = 1;
                }

                if (option == 1 && this.tower.hintsOn) {
                    checked = 1;
                }

                if (checked == 1) {
                    g.setColor(128, 0, 0);
                    // The filled dot is set 3 pixels in on each side, so its diameter is 6 pixels
                    // smaller than the circle's.
                    g.fillArc(x - this.lineHeight / 2 - this.lineHeight + 3, y + 2 + 3, this.lineHeight - 4 - 6, this.lineHeight - 4 - 6, 0, 360);
                }

                g.setColor(255, 255, 255);
                g.drawString(this.optionLabels[option], x, y, Graphics.TOP | Graphics.LEFT);
                y += 2 * this.lineHeight;
            }

            int boxX = 5;
            // Options are spaced 2 * lineHeight apart from y = 2 * lineHeight, and the box starts
            // 2 pixels above its label.
            int boxY = 2 * this.lineHeight + this.selectedOption * 2 * this.lineHeight - 2;
            g.setColor(255, 0, 0);
            g.drawRect(boxX, boxY, screenWidth - 10, this.lineHeight + 3);
            super.paint(g);
        } catch (Exception e) {
        }
    }

    public void commandAction(Command c, Displayable d) {
        try {
            if (c == this.backCommand) {
                tower.showMainMenu();
            } else if (c == this.changeCommand) {
                this.toggleOption();
            }
        } catch (Exception e) {
        }
    }

    protected void keyPressed(int keyCode) {
        int action = this.getGameAction(keyCode);
        // The up action and key 2 both move the cursor up, as the down action and key 8 move it
        // down. The selection stops at the first option and does not wrap.
        if (action == UP || keyCode == KEY_NUM2) {
            if (this.selectedOption > 0) {
                --this.selectedOption;
                this.refresh();
            }
        } else if (action == DOWN || keyCode == KEY_NUM8) {
            // Down moves from option 0 to 1, and from option 1 back to option 0.
            if (this.selectedOption < 1) {
                ++this.selectedOption;
            } else {
                this.selectedOption = 0;
            }
            this.refresh();
        } else if (action == FIRE || keyCode == KEY_NUM5) {
            this.toggleOption();
        }

    }

    public void toggleOption() {
        // The range check means toggleOption does nothing for any index other than 0 or 1.
        if (this.selectedOption >= 0 && this.selectedOption < 2) {
            if (this.selectedOption == 0) {
                this.tower.musicOn = !this.tower.musicOn;
                // Turning music off stops playback at once, and turning it on restarts BG0.mid.
                if (!this.tower.musicOn) {
                    this.tower.stopMusic();
                } else {
                    this.tower.playMidi("BG0.mid");
                }
            } else if (this.selectedOption == 1) {
                this.tower.hintsOn = !this.tower.hintsOn;
            }

            this.refresh();
        }
    }
}
