/*
 * Per-screen settings built from the game's layout config. Screens 5 and 6 get statistics settings
 * gated by showStatistics, with labels for numbers or pairs.
 */
package com.jallevo.educatednumbers;

public class ScreenConfigs {
    public int layoutId;
    public boolean enabled = true;
    public int requiredUpgradeLevel;
    public String[] allocationLabels;

    public static ScreenConfigs fromLayout(int layoutId) {
        ScreenConfigs configs = new ScreenConfigs();
        configs.layoutId = layoutId;
        return configs;
    }

    public static ScreenConfigs forScreen(int screenIndex, GameData.Config config) {
        ScreenConfigs configs = fromLayout(config.layoutConfig.layoutId);
        // Every other index keeps enabled true, level 0 and no labels.
        if (screenIndex == 5 || screenIndex == 6) {
            configs.enabled = config.showStatistics;
            configs.requiredUpgradeLevel = 2;
            configs.allocationLabels = new String[]{screenIndex == 5 ? "Number" : "Pair", "Hits", "Last draw"};
        }
        return configs;
    }
}
