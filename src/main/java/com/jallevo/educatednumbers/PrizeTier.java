/*
 * Minimum main-number and extra-number matches that qualify for one prize tier.
 */
package com.jallevo.educatednumbers;

public class PrizeTier {
    public String name;
    public int matchedNumbers;
    public int matchedExtra;
}
