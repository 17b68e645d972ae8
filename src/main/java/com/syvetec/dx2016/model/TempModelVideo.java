package com.syvetec.dx2016.model;

import java.io.Serializable;

/**
 * One video, every value kept as the string the media store or the database gave. Lists of these
 * travel in intents as VIDEO_LIST, so it stays Serializable.
 */
public class TempModelVideo implements Serializable {

    String data;
    String name;
    String size;
    String duration;
    String date;
    String artist;
    String album;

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

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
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

    public void setAlbum(String album) {
        this.album = album;
    }
}
