package unnamed;

// A menu tree: the open submenu's items, the cursor and the open submenu's id (-1 at the root)
public final class Menu {
    public int cursor;
    public int selectedId = -1;
    private MenuItem root;
    private MenuItem open;

    public Menu(MenuItem root) {
        this.root = root;
        open = root;
    }

    public int size() {
        return open.children.length;
    }

    public MenuItem itemAt(int i) {
        return open.children[i];
    }

    public MenuItem currentItem() {
        return open.children[cursor];
    }

    /**
     * Clamps the cursor to the open items, then scrolls the shared GameRenderer window so the
     * cursor stays among its maxVisibleRows rows.
     */
    public void move(int step) {
        cursor = Math.max(0, Math.min(size() - 1, cursor + step));
        if (cursor < GameRenderer.scrollIndex) {
            GameRenderer.scrollIndex = cursor;
        } else if (cursor >= GameRenderer.scrollIndex + GameRenderer.maxVisibleRows) {
            // Puts the cursor on the bottom row: with 4 rows and cursor 6, scrollIndex becomes 3.
            GameRenderer.scrollIndex = cursor - GameRenderer.maxVisibleRows + 1;
        }
    }

    // Opens the item under the cursor if it is a submenu
    public boolean enter() {
        MenuItem item = currentItem();
        if (item.children == null) {
            return false;
        }
        open = item;
        selectedId = item.textId;
        cursor = 0;
        GameRenderer.scrollIndex = 0;
        return true;
    }

    // Returns to the parent submenu, with the cursor on the one that was open
    public boolean back() {
        if (open == root) {
            return false;
        }
        MenuItem closed = open;
        open = open.parent;
        // The root has no title, so -1, as the constructor leaves it.
        selectedId = open == root ? -1 : open.textId;
        cursor = 0;
        GameRenderer.scrollIndex = 0;
        // Steps with move(1) so scrollIndex follows the cursor. The closed submenu is always one
        // of its parent's children.
        while (open.children[cursor] != closed) {
            move(1);
        }
        return true;
    }
}
