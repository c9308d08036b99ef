/*
 * Plain holder for a game's configuration, which rules, paging and statistics read through config.
 * GameRules treats number ranges as inclusive and scans prizeTiers from the last entry down.
 */
package com.jallevo.educatednumbers;

import java.util.Map;

public class GameData {
    public Config config;
    public ScreenConfigs screenInfo;
    public String screenItems;

    public static class Config {
        public String defaultSetting;
        public ScreenConfigs layoutConfig;
        public int firstDrawId, drawIdOffset, pageSize, minNumber, numbersPerDraw, maxSelectedNumbers,
                displayedNumbers, extraNumbersCount, extraMinNumber, maxNumber, extraMaxNumber;
        public boolean hasSecondDraw, showStatistics, hasMultiplier, hasJackpot;
        public PrizeTier[] prizeTiers, secondaryPrizeTiers;
        public Map<String, Integer> versionLimits;
    }
}
