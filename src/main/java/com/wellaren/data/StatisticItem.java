package com.wellaren.data;

/** One labelled number of a statistics card, already formatted. */
public class StatisticItem {
    /**
     * Both fields are display text; no number is kept.
     */
    public String label;
    public String value;
}
