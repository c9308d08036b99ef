/*
 * Holds the fixed game settings for this lottery and the shared screen setup step.
 * createScreenData builds a GameData whose config comes from createConfig, including the prize
 * tiers from createPrizeTiers. It then derives the screen info for the requested index and, based
 * on that info and the saved user level, builds or omits the screen items. setupScreen is the
 * static step the screen fragments call after inflating their layouts. isEnabled is a shared
 * static flag that the backup and draw-list code pass along.
 */
package com.jallevo.newyorklotto;

import android.content.Context;
import android.view.View;

import com.jallevo.educatednumbers.AppUtils;
import com.jallevo.educatednumbers.DrawHistory;
import com.jallevo.educatednumbers.GameData;
import com.jallevo.educatednumbers.PrizeTier;
import com.jallevo.educatednumbers.ScreenBuilder;
import com.jallevo.educatednumbers.ScreenConfigs;

import java.util.HashMap;

public class StatsScreenHelper {
    protected static final float[] ratios = new float[]{0.7f, 0.8f, 0.8f, 0.8f, 0.8f, 0.85f, 0.75f, 0.85f};
    public static boolean isEnabled = false;

    StatsScreenHelper() {
    }

    /**
     * Applies the layout based only on gameData.screenInfo.enabled.
     */
    static void setupScreen(GameData gameData, ScreenBuilder screenBuilder, View rootView, int screenIndex) {
        ScreenBuilder.applyLayout(gameData.screenInfo.enabled, screenBuilder, rootView);
    }

    /**
     * Six numbers per draw, with maxNumber 59 and up to six selectable. There are no extra
     * numbers, second draw, multiplier or jackpot, and every value is fixed here.
     */
    private GameData.Config createConfig() {
        GameData.Config config = new GameData.Config();
        config.defaultSetting = AppUtils.resolveSetting(null);
        config.layoutConfig = ScreenConfigs.fromLayout(R.layout.generate_main_container_ver_1b);
        config.firstDrawId = 1854;
        config.drawIdOffset = 0;
        config.pageSize = 30;
        config.minNumber = 0;
        config.numbersPerDraw = 6;
        config.maxSelectedNumbers = 6;
        config.displayedNumbers = 6;
        config.extraNumbersCount = 0;
        config.extraMinNumber = 0;
        config.maxNumber = 59;
        config.extraMaxNumber = 0;
        config.hasSecondDraw = false;
        config.showStatistics = true;
        config.hasMultiplier = false;
        config.hasJackpot = false;
        config.prizeTiers = createPrizeTiers();
        config.secondaryPrizeTiers = null;
        config.versionLimits = new HashMap<>();
        config.versionLimits.put("0.9", Integer.valueOf(333));
        config.versionLimits.put("9.1", Integer.valueOf(9999));
        return config;
    }

    /**
     * Returns four colors: the darker row color first, then the numbers title color three times.
     */
    static int[] getPrizeColors(Context context) {
        int titleColor = R.color.numbersTitleColor;
        return new int[]{context.getResources().getColor(R.color.rowDrawColorDarker), context.getResources().getColor(titleColor), context.getResources().getColor(titleColor), context.getResources().getColor(titleColor)};
    }

    /**
     * Tiers run from the lowest at index 0 (3 matched numbers) to the highest at index 4 (6
     * matched). Only the 2nd tier requires a matched extra number.
     */
    private PrizeTier[] createPrizeTiers() {
        PrizeTier[] prizeTiers = new PrizeTier[5];
        prizeTiers[4] = new PrizeTier();
        prizeTiers[4].name = "1st";
        prizeTiers[4].matchedNumbers = 6;
        prizeTiers[4].matchedExtra = 0;
        prizeTiers[3] = new PrizeTier();
        prizeTiers[3].name = "2nd";
        prizeTiers[3].matchedNumbers = 5;
        prizeTiers[3].matchedExtra = 1;
        prizeTiers[2] = new PrizeTier();
        prizeTiers[2].name = "3rd";
        prizeTiers[2].matchedNumbers = 5;
        prizeTiers[2].matchedExtra = 0;
        prizeTiers[1] = new PrizeTier();
        prizeTiers[1].name = "4th";
        prizeTiers[1].matchedNumbers = 4;
        prizeTiers[1].matchedExtra = 0;
        prizeTiers[0] = new PrizeTier();
        prizeTiers[0].name = "5th";
        prizeTiers[0].matchedNumbers = 3;
        prizeTiers[0].matchedExtra = 0;
        return prizeTiers;
    }

    GameData createScreenData(int screenIndex, Context context, DrawHistory drawsData) {
        GameData screenData = new GameData();
        // The config must exist before forScreen, which receives it.
        screenData.config = createConfig();
        screenData.screenInfo = ScreenConfigs.forScreen(screenIndex, screenData.config);

        // && binds tighter than ?:, so items are null only when the screen is disabled and the
        // saved level (default 1) is at least 4. For example, a disabled screen at level 4 gets
        // null, while a disabled screen at level 1 still builds its items.
        screenData.screenItems = !screenData.screenInfo.enabled
                && AppUtils.getPreferences(context).getInt("savedUserLevel", 1) >= 4 ? null
                : ScreenBuilder.buildScreenItems(drawsData);
        return screenData;
    }
}
