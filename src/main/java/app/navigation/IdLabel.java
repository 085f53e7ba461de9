/*
 * Pairs an integer id with a label, and toString returns the label so the object can be shown
 * directly as text.
 */
package app.navigation;

public final class IdLabel {
    private int id;
    private String label;

    public IdLabel(int i, String str) {
        this.id = i;
        this.label = str;
    }

    public final int getId() {
        return this.id;
    }

    public final String toString() {
        return this.label;
    }
}
