/*
 * Pairs a display string with a count, defaulting to empty and 1.
 */
package DallaNo;

public class TextItem {
    public String text = "";
    public int count = 1;

    public TextItem(String text, int attr, int count) {
        this.text = text;
        this.count = count;
    }
}
