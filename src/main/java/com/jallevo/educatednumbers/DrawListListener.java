/*
 * Callbacks the draw list uses to keep its loaded rows with the host, request a reload and save an
 * entered draw.
 */
package com.jallevo.educatednumbers;

import java.util.Map;

public interface DrawListListener {
    DrawList.State getState();

    void setState(DrawList.State state);

    void loadDraws();

    void saveDraw(Map<Integer, String> numbers, String drawDate, String drawID, String userNumbers, String action, boolean wasDoingInternetSync);
}
