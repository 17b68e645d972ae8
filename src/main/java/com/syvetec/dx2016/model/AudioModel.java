package com.syvetec.dx2016.model;

import java.io.Serializable;

/**
 * One song. Lists of these travel between screens in intents as AUDIO_LIST, so it stays
 * Serializable. id is the MediaStore id, data the file path, date the DATE_ADDED seconds.
 */
public class AudioModel implements Serializable {

    String id;
    String data;
    String name;
    String date;
    String artist;
    long size;
    int duration;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
