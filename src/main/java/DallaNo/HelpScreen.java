/*
 * Shows the help text as a scrolling list on a canvas, with a highlighted cursor row and two rows
 * drawn in red. The constructor fills the text and sizes the visible window from the screen and
 * line height that MenuCanvas sets up in initFont. paint draws the background, title bar, the
 * visible slice of lines and the scroll arrows, then the inherited buttons. Key presses move
 * cursorRow inside the window and shift scrollTop at its edges, then call refresh. The back
 * command returns to the tower's main menu.
 */
package DallaNo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class HelpScreen extends MenuCanvas implements CommandListener
{
    public String[] helpLines;
    /**
     * Index in helpLines of the first visible row; the line under the cursor is scrollTop +
     * cursorRow.
     */
    public int scrollTop;
    public int visibleRows = 6;
    /**
     * Position of the cursor relative to the window, not to helpLines.
     */
    public int cursorRow = 4;  //当前光标所在行的位置
    DemonTower tower;
    public HelpScreen(DemonTower tower)
    {
        this.tower = tower;
     initFont();
    // One line height is kept for the title bar, e.g. screenHeight 208 and lineHeight 16 give
    // (208-16)/16 = 12 rows.
    visibleRows = (screenHeight - lineHeight) / lineHeight;

    helpLines = new String[33];
  helpLines[0 ] =  "客服电话：";
  helpLines[1 ] =  "8005550100";
  helpLines[2 ] =  "客服Email：";
  helpLines[3 ] =  "support@studio.example";
  helpLines[4 ] =  "本游戏是一款RPG游戏。";
  helpLines[5 ] =  "游戏中您扮演一位勇士，";
  helpLines[6 ] =  "前去魔塔营救被恶魔囚禁";
  helpLines[7 ] =  "的公主。魔塔有20层，公";
  helpLines[8 ] =  "主在第20层。您必须消灭";
  helpLines[9 ] =  "第20层上的大魔头，才能";
  helpLines[10] =  "赢得胜利。";
  helpLines[11] =  "游戏开始时，您的实力很";
  helpLines[12] =  "弱，您要通过不断的战斗";
  helpLines[13] =  "，消灭弱小的怪物，来获";
  helpLines[14] =  "得金币和经验，然后去商";
  helpLines[15] =  "店或法师那里换得生命、";
  helpLines[16] =  "攻击力或防御力，使自己";
  helpLines[17] =  "的实力逐渐增强。魔塔里";
  helpLines[18] =  "有很多宝物，得到它们，";
  helpLines[19] =  "也会增加您的实力。";
  helpLines[20] =  "上箭头键：向上移动";
  helpLines[21] =  "左箭头键：向左移动";
  helpLines[22] =  "右箭头键：向右移动";
  helpLines[23] =  "下箭头键：向下移动";
  helpLines[24] =  "2键：向上移动";
  helpLines[25] =  "4键：向左移动";
  helpLines[26] =  "6键：向右移动";
  helpLines[27] =  "8键：向下移动";
  helpLines[28] =  "5键：=确定按钮";
  helpLines[29] =  "碰到怪物，战斗自动开始";
  helpLines[30] =  "。";
  helpLines[31] =  "门只能用相同颜色的钥匙";
  helpLines[32] =  "打开。";

     // 初始化按钮
        setLeftCommand(  okCommand = new Command("", Command.OK, 1) );
        setRightCommand( backCommand = new Command("返回", Command.BACK, 2) );



         setCommandListener( this );
    }
     public void paint( Graphics g )
     {
        // Any exception from drawing is caught and ignored, so paint never throws.
        try
        {
            // These are absolute indices into the list, compared with index, not with the window
            // row i.
            int[] colorRow = {1, 3};   //特别颜色提醒，比如第2行和第4行显示红色
           drawList(g, helpLines, scrollTop, visibleRows, cursorRow, colorRow );
            // Called after the list so the buttons are drawn on top of it.
            super.paint( g );   //画按钮

        }
        catch ( Exception e )
        {
        }
    }
    //显示列表
     public void drawList(Graphics g, String[] list, int scrollTop,
        int visibleRows, int cursorRow, int[] colorRow )
    {

        tower.drawBackground( g );

        //画标题
        g.setColor( 0, 0xa4, 0x40 );
        g.fillRect(0, 0, screenWidth, lineHeight);
        g.setColor( 0 );

        String title = "帮助";

        g.drawString(title, 0, 0, Graphics.TOP | Graphics.LEFT);

        //画列表
        g.setColor( 255,255,255 );
        int y = lineHeight;
        for ( int i=0; i<visibleRows; i++)
        {
            int index = scrollTop + i;
            // A negative index is clamped to 0, and the loop stops once the window runs past the
            // last line.
            if ( index < 0 ) index = 0;
            if ( index > list.length - 1 )
            {
                break;
            }
            boolean isSpecialColor = false;
            // The cursor row takes precedence: for it isSpecialColor stays false, so a marked line
            // under the cursor is drawn white on blue, not red.
            if ( i != cursorRow )
            {
               for ( int j=0; j<colorRow.length; j++)
                {
                    if( index == colorRow[j] )
                    {
                        isSpecialColor = true;
                        break;
                    }
                }
                if ( isSpecialColor ) g.setColor( 255, 0, 0 );   //特别颜色提醒
            }
            else
            {
               g.setColor( 0, 0, 255 );
             g.fillRect(0, y, screenWidth, lineHeight);
            g.setColor( 255,255,255 );
            }
            g.drawString( list[index], 2, y, Graphics.TOP | Graphics.LEFT);
            // Resets the colour to white so the next row does not inherit red or the cursor
            // colour.
            if ( i == cursorRow || isSpecialColor )
            {
                 g.setColor( 255,255,255 ); //恢复正常字体颜色
            }
            y += lineHeight;
        }

        //画出滚动箭头
        drawScrollArrows(g, scrollTop, visibleRows, list.length);
    }

    //画出滚动箭头
     public void drawScrollArrows(Graphics g, int scrollTop,
        int visibleRows, int length)
    {
            g.setColor( 255, 0, 0 );
        // Up arrow near the right edge, shown only when lines are hidden above the window.
        if ( scrollTop > 0 )
        {
            //画有箭头的竖线
            g.drawLine( screenWidth - 15, 0, screenWidth - 15, lineHeight - 1);
            //画箭头
            g.drawLine( screenWidth - 15, 0, screenWidth - 20, 5);
            g.drawLine( screenWidth - 15, 0, screenWidth - 10, 5);
        }
        // Down arrow, shown while lines remain below, e.g. with 33 lines and 12 rows until
        // scrollTop reaches 21.
        if ( ( scrollTop + visibleRows ) < length )
        {
            //画有箭头的竖线
            g.drawLine( screenWidth -5, 0, screenWidth - 5, lineHeight - 1);
            //画箭头
            g.drawLine( screenWidth -5, lineHeight - 1, screenWidth - 10, 8);
            g.drawLine( screenWidth -5, lineHeight - 1 , screenWidth, 8);
        }
    }
    /**
     * UP moves the cursor within the window first and scrolls only when it is already on row 0; at
     * the very top nothing changes and no refresh happens.
     */
    protected void keyPressed(int keyCode)
    {
        int action = getGameAction( keyCode );
        if ( action == UP )
        {
            if ( helpLines != null )
            {
                if(cursorRow >  0)
                {
                    cursorRow--;
                     refresh();
                }
                else if ( scrollTop > 0 )
                {
                    scrollTop--;
                     refresh();
                }
            }
        }
        else if ( action == DOWN )
        {
            if ( helpLines != null )
            {
               // Absolute line under the cursor; DOWN does nothing once it is the last line, index
               // 32.
               int i = scrollTop + cursorRow;
               if ( i < helpLines.length - 1 )
                {
                    if( cursorRow <  ( visibleRows - 1 ) )
                    {
                        cursorRow++;
                    }
                    else
                    {
                        scrollTop++;
                    }
                    // Keeps the cursor from pointing past the last line after a move.
                    if (scrollTop + cursorRow >  helpLines.length - 1 )
                    {
                         cursorRow = helpLines.length - 1 - scrollTop ;
                    }
                     refresh();
                }
            }
        }
    }
     Command okCommand;
    Command backCommand;
    /**
     * Only backCommand is handled; okCommand has an empty label and no action, and exceptions are
     * swallowed.
     */
    public void commandAction( Command command, Displayable displayable)
    {
           try
            {
                if(command == backCommand)
                {
                 tower.showMainMenu();
                }
            }
                catch ( Exception e )
        {
        }
    }
}
