package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** Stand-in for Bukkit's item stack: a material and its lore, handed out as a copy in ItemMeta. */
public class ItemStack {
    private final Material type;
    private List<String> lore;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    public ItemMeta getItemMeta() {
        return new Meta(lore);
    }

    /**
     * A null meta throws here, unlike Bukkit, which clears the meta and returns true.
     */
    public boolean setItemMeta(ItemMeta meta) {
        lore = meta.getLore();
        return true;
    }

    private static final class Meta implements ItemMeta {
        private List<String> lore;

        Meta(List<String> lore) {
            setLore(lore);
        }

        @Override
        public boolean hasLore() {
            return lore != null && !lore.isEmpty();
        }

        @Override
        public List<String> getLore() {
            return lore == null ? null : new ArrayList<>(lore);
        }

        @Override
        public void setLore(List<String> lore) {
            this.lore = lore == null ? null : new ArrayList<>(lore);
        }
    }
}
