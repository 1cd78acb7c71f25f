/*
 * Pairs a fixed food with a level that can change later; setLevel accepts any int, since nothing
 * here checks the 0 to 3 range.
 */
package space.sea214.foodallergy.model;

import org.bukkit.Material;

// 一种过敏食物及其过敏程度（0 为已清除，1-3 为轻、中、重）
public class Allergy {
    private final Material food;
    private int level;

    public Allergy(Material food, int level) {
        this.food = food;
        this.level = level;
    }

    public Material getFood() {
        return food;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
