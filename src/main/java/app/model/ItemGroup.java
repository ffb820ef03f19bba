/*
 * Gives a name to a list of ShortcutConfig entries; the list reference is stored as given, not
 * copied.
 */
package app.model;

import java.util.ArrayList;

public class ItemGroup {
    public String name;
    public ArrayList<ShortcutConfig> items;

    public ItemGroup(String name, ArrayList<ShortcutConfig> items) {
        this.name = name;
        this.items = items;
    }
}
