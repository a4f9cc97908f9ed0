// Stand-in for the Bukkit 1.6.2 API (not served by any reachable registry); see README.md.
package org.bukkit;

/** A few materials with their legacy ids: the ones the plug-in needs and some to try it with. */
public enum Material {
    AIR(0), STONE(1), DIRT(3), COBBLESTONE(4), TORCH(50), APPLE(260), DIAMOND(264), IRON_INGOT(265),
    BREAD(297), PAPER(339);

    private final int id;

    Material(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static Material getMaterial(int id) {
        for (Material material : values()) {
            if (material.id == id) {
                return material;
            }
        }
        return null;
    }
}
