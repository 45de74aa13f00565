/*
 * Maps a numeric item code to a change in the player's stats and returns a message for the UI.
 * Most branches change static fields of TowerScreen (attackPower, defensePower, gold), so every
 * TowerScreen instance sees those changes. Item 21 is the only branch that changes the instance
 * held in game. Codes 6 to 9 only build a message and change no state here, and any code without a
 * branch changes nothing and returns an empty string.
 */
package DallaNo;

// 道具效应处理模块
public class ItemEffect {
    public DemonTower tower;
    public TowerScreen game;

    /**
     * Both references are stored, but only game is read in this class, and only by item 21.
     */
    public ItemEffect(DemonTower dt, TowerScreen tc) {
        this.tower = dt;
        this.game = tc;
    }

    /**
     * 应用道具效应到玩家状态。
     * @param item 道具编号
     * @return 描述效应的字符串，用于UI反馈
     */
    public String applyItemEffect(int item) {
        // Stays empty for any code without a branch, such as 10, 11, 16, 22, 23, 26 or anything
        // below 6 or above 30, so the caller gets "" and no stat changes.
        String message = "";
        if (item >= 6 && item <= 9) {
            // The range check above keeps item - 6 within 0..3, so code 6 picks the first entry
            // and code 9 the last; no key count is changed in this method.
            String[] keys = { "\u9ec4", "\u84dd", "\u7ea2", "\u7eff" };
            message = "\u5f97\u5230" + keys[item - 6] + "\u94a5\u5319\u4e00\u628a\uff01";
        } else if (item == 12) { // 红宝石：攻击力+3
            TowerScreen.attackPower += 3;
            message = "\u7ea2\u5b9d\u77f3\uff0c\u653b\u51fb\u529b\u957f3\uff01";
        } else if (item == 13) { // 蓝宝石：防御力+3
            TowerScreen.defensePower += 3;
            message = "\u84dd\u5b9d\u77f3\uff0c\u9632\u5fa1\u529b\u957f3\uff01";
        } else if (item == 14) { // 小滴血：HP+200
            TowerScreen.gold += 200;
            message = "\u5c0f\u6ef4\u8840\uff0c\u751f\u547d\u503c\u957f200\uff01";
        } else if (item == 15) { // 大滴血：HP+500
            TowerScreen.gold += 500;
            message = "\u5927\u6ef4\u8840\uff0c\u751f\u547d\u503c\u957f500\uff01";
        } else if (item == 17) { // 铁剑：攻击力+10
            TowerScreen.attackPower += 10;
            message = "\u94c1\u5251\uff0c\u653b\u51fb\u529b\u957f10\uff01";
        } else if (item == 18) { // 铁盾：防御力+10
            TowerScreen.defensePower += 10;
            message = "\u94c1\u76fe\uff0c\u9632\u5fa1\u529b\u957f10\uff01";
        } else if (item == 19) { // 小锦囊：攻防+10，HP+1000
            TowerScreen.gold += 1000;
            TowerScreen.attackPower += 10;
            TowerScreen.defensePower += 10;
            message = "\u5c0f\u9526\u56ca\uff0c\u5b9e\u529b\u957f\u4e00\u7ea7\uff01";
        } else if (item == 20) { // 大锦囊：攻防+30，HP+3000
            TowerScreen.gold += 3000;
            TowerScreen.attackPower += 30;
            TowerScreen.defensePower += 30;
            message = "\u5927\u9526\u56ca\uff0c\u5b9e\u529b\u957f\u4e09\u7ea7\uff01";
        } else if (item == 21) { // 金饼：金币+300
            // Item 21 adds 300 to the instance field game.hitPoints, unlike the other effects,
            // which change static TowerScreen fields.
            game.hitPoints += 300;
            message = "\u91d1\u997c\uff0c\u91d1\u5e01\u52a0300\uff01";
        } else if (item == 24) { // 十字架：全面提升
            // Multiplies before dividing, and integer division truncates: 100 becomes 400 / 3 =
            // 133, and 10 becomes 40 / 3 = 13, so small values gain little.
            TowerScreen.gold = TowerScreen.gold * 4 / 3;
            TowerScreen.attackPower = TowerScreen.attackPower * 4 / 3;
            TowerScreen.defensePower = TowerScreen.defensePower * 4 / 3;
            message = "\u5341\u5b57\u67b6\uff0c\u5b9e\u529b\u5927\u589e\uff01";
        } else if (item == 25) { // 圣水瓶：HP翻倍
            // Doubling leaves a value of 0 at 0.
            TowerScreen.gold = 2 * TowerScreen.gold;
            message = "\u5723\u6c34\u74f6\uff0c\u751f\u547d\u52a0\u500d\uff01";
        } else if (item == 27) { // 钢剑：攻击力+40
            TowerScreen.attackPower += 40;
            message = "\u94a2\u5251\uff0c\u653b\u51fb\u529b\u957f40\uff01";
        } else if (item == 28) { // 钢盾：防御力+30
            TowerScreen.defensePower += 30;
            message = "\u94a2\u76fe\uff0c\u9632\u5fa1\u529b\u957f30\uff01";
        } else if (item == 29) { // 神光剑：攻击力+150
            TowerScreen.attackPower += 150;
            message = "\u795e\u5149\u5251\uff0c\u653b\u51fb\u529b\u957f150\uff01";
        } else if (item == 30) { // 光芒盾：防御力+190
            TowerScreen.defensePower += 190;
            message = "\u5149\u8292\u76fe\uff0c\u9632\u5fa1\u529b\u957f190\uff01";
        }
        return message;
    }
}
