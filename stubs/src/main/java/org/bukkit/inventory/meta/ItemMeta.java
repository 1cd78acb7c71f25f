package org.bukkit.inventory.meta;

import java.util.List;

/** Stand-in for Bukkit's item meta: the lore alone. */
public interface ItemMeta {
    boolean hasLore();

    List<String> getLore();

    void setLore(List<String> lore);
}
