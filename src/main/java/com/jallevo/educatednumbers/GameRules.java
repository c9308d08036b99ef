/*
 * Checks entered draws against the configured count and range, and finds the prize tier a user's
 * numbers reach in a draw.
 */
package com.jallevo.educatednumbers;

import java.util.stream.IntStream;

public class GameRules {
    public final GameData.Config config;

    public GameRules(GameData gameData) {
        config = gameData.config;
    }

    public boolean isValidDraw(int[] numbers) {
        return numbers.length == config.numbersPerDraw
                && IntStream.of(numbers).filter(n -> n >= config.minNumber && n <= config.maxNumber).distinct().count() == numbers.length;
    }

    public int prizeTier(int[] draw, int extraNumber, int[] userNumbers) {
        int matched = 0, matchedExtra = 0;
        for (int u : userNumbers) {
            for (int n : draw) {
                if (n == u) matched++;
            }
            if (u == extraNumber) matchedExtra = 1;
        }
        // The highest index whose minimums are met wins, so later tiers take precedence, and -1
        // means no tier applies.
        for (int i = config.prizeTiers.length - 1; i >= 0; i--) {
            if (matched >= config.prizeTiers[i].matchedNumbers && matchedExtra >= config.prizeTiers[i].matchedExtra) return i;
        }
        return -1;
    }
}
