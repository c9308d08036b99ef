/*
 * Wraps the loaded draw history so that the statistics table and the details dialog read the same
 * draws.
 */
package com.jallevo.educatednumbers;

public class StatsState {
    public final DrawHistory history;

    public StatsState(DrawHistory history) {
        this.history = history;
    }
}
