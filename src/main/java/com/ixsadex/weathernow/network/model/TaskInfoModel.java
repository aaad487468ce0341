/*
 * Immutable task row: the constructor stores the id, points, repeat type, description, condition
 * and title once, and only getters read them back.
 */
package com.ixsadex.weathernow.network.model;

/**
 * One task of the task list. A missing title is kept as "", which the list hides.
 */
public class TaskInfoModel {
    public TaskInfoModel(int id, int score_num, int repeat_type, String description, int condition, String title) {
        this.id = id;
        this.score_num = score_num;
        this.repeat_type = repeat_type;
        this.description = description;
        this.condition = condition;
        // Normalising null to "" means getTitle never returns null, so callers can test isEmpty or
        // call setText without a null check.
        this.title = title == null ? "" : title;
    }

    public int getId() {
        return id;
    }

    public int getScore_num() {
        return score_num;
    }

    public String getDescription() {
        return description;
    }

    public int getCondition() {
        return condition;
    }

    public String getTitle() {
        return title;
    }

    private int id;
    private int score_num;
    private int repeat_type;
    private String description;
    private int condition;
    private String title;
}
