/*
 * Carries a quote together with an int position and a text label, all set only in the constructor
 * and read back through getters.
 */
package app.events;

import app.models.Quote;

public class PositionedItem {

    private Quote item;
    private int position;
    private String label;

    public PositionedItem(Quote item, int position, String label) {
        this.item = item;
        this.position = position;
        this.label = label;
    }

    public Quote getItem() { return item; }

    public int getPosition() { return position; }

    public String getLabel() { return label; }
}
