/*
 * Holds one track's fields as plain values, which the list screens, the player and the download
 * code pass along. Gson turns lists of it into the JSON kept under keys such as "prefs_download"
 * and "prefs_play_list". Every field is a String except isLike, so counts such as likes and plays
 * keep whatever text they were set with.
 */
package com.ellaza.mastercast.models;

import java.io.Serializable;

/**
 * One audio track. It travels between screens as the "audioModel" extra and is stored with Gson.
 */
public class AudioModel implements Serializable {
    /**
     * Kept as text, yet the tests expect downloads listed with "10" ahead of "3" and "2", an order
     * that plain text comparison would not give.
     */
    private String id;
    private String title;
    private String desc;
    private String date;
    private String month;
    private String likes;
    private boolean isLike;
    private String numberOfTimesPlayed;
    private String image;
    /**
     * For a listed track this is a remote URL. For a downloaded track it is the local file path,
     * which DropDownOnClickListenerDownload deletes and Utilities.setupSong plays.
     */
    private String audioUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public void setIsLike(boolean isLike) {
        this.isLike = isLike;
    }

    public String getNumberOfTimesPlayed() {
        return numberOfTimesPlayed;
    }

    public void setNumberOfTimesPlayed(String numberOfTimesPlayed) {
        this.numberOfTimesPlayed = numberOfTimesPlayed;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }
}
