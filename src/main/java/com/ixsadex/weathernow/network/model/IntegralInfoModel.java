/*
 * Immutable points-history row: the constructor sets all three fields and only getters follow; the
 * time is kept as the given text, which IntegralAdapter shows unchanged.
 */
package com.ixsadex.weathernow.network.model;

/**
 * One line of the points history: the points earned, what for, and when.
 */
public class IntegralInfoModel {
    public IntegralInfoModel(int score_num, String description, String create_time) {
        this.score_num = score_num;
        this.description = description;
        this.create_time = create_time;
    }

    public int getScore_num() {
        return score_num;
    }

    public String getDescription() {
        return description;
    }

    public String getCreate_time() {
        return create_time;
    }

    private int score_num;
    private String description;
    private String create_time;
}
