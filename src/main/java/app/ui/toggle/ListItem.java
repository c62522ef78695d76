/*
 * Base row item whose view type and id are both 0.
 */
package app.ui.toggle;

public class ListItem {
    public int getViewType() {
        return 0;
    }

    public long getId() {
        return 0;
    }
}
