/*
 * Builds a random allergy list by shuffling all edible materials and taking the first
 * allergicAmount of them, each with a level from 1 to 3.
 */
package space.sea214.foodallergy.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Material;

import space.sea214.foodallergy.FoodAllergy;
import space.sea214.foodallergy.model.Allergy;

public class GenerateAllergiesList {
    // 用于生成过敏食物列表
    public static List<Allergy> generateRandomAllergies(FoodAllergy plugin) {
        List<Material> edibleFoods = Arrays.stream(Material.values())
                .filter(Material::isEdible)
                .collect(Collectors.toList());

        Collections.shuffle(edibleFoods);

        List<Allergy> allergyList = new ArrayList<>();
        int allergicAmount = plugin.getAllergicAmount();

        // min caps the count at the number of edible materials, e.g. allergicAmount 5 takes the
        // first five shuffled foods.
        for (Material food : edibleFoods.subList(0, Math.min(allergicAmount, edibleFoods.size()))) {
            // Math.random() * 3 lies in [0, 3) and truncates to 0, 1 or 2, so levels are 1, 2 or
            // 3.
            int level = (int) (Math.random() * 3) + 1;
            allergyList.add(new Allergy(food, level));
        }
        return allergyList;
    }
}
