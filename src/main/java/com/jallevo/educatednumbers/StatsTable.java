/*
 * Counts, for each number, how many draws hold it and the id of the most recent one, in arrays
 * indexed by the number itself.
 */
package com.jallevo.educatednumbers;

public class StatsTable {
    public int[] hits, lastDrawId;

    public static StatsTable create(StatsState state, GameRules rules, boolean countExtra) {
        StatsTable table = new StatsTable();
        table.hits = new int[rules.config.maxNumber + 1];
        table.lastDrawId = new int[rules.config.maxNumber + 1];
        for (DrawHistory.Draw d : state.history.draws) {
            for (int n = rules.config.minNumber; n < table.hits.length; n++) {
                // History runs newest first, so the id is set only on a number's first hit, and
                // slots below minNumber stay zero.
                if (d.holds(n, countExtra) && table.hits[n]++ == 0) table.lastDrawId[n] = d.id;
            }
        }
        return table;
    }
}
