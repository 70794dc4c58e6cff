package unnamed;

// One entry of a menu tree: its text, its parent and, for a submenu, its children
public final class MenuItem {
    public int textId;
    public MenuItem parent;
    public MenuItem[] children;

    public MenuItem(int textId, MenuItem[] children) {
        this.textId = textId;
        this.children = children;
        // Links each child back to this item; a leaf has null children and links nothing.
        for (int i = 0; children != null && i < children.length; i++) {
            children[i].parent = this;
        }
    }

    // The text id of the submenu this item stands in: its title
    public int parentTextId() {
        // Only items inside a submenu have a parent; on a root this throws.
        return parent.textId;
    }
}
