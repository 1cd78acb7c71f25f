package org.bukkit;

/** Stand-in for Bukkit's materials: a dozen foods and a few items that cannot be eaten. */
public enum Material {
    APPLE(true), BAKED_POTATO(true), BREAD(true), CARROT(true), COOKED_BEEF(true), COOKED_CHICKEN(true),
    COOKED_PORKCHOP(true), COOKIE(true), GOLDEN_APPLE(true), MELON_SLICE(true), POTATO(true), PUMPKIN_PIE(true),
    DIAMOND(false), DIRT(false), STICK(false), STONE(false);

    private final boolean edible;

    Material(boolean edible) {
        this.edible = edible;
    }

    public boolean isEdible() {
        return edible;
    }
}
