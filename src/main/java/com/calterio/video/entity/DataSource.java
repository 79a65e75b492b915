package com.calterio.video.entity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * What to play: the URL in data, or only the video id, which the assist's data provider turns
 * into a URL. extra holds the statistics ids (see VideoExt).
 */
public class DataSource implements Serializable {

    private String data;
    private long id;
    private HashMap<String, String> extra;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public HashMap<String, String> getExtra() {
        return extra;
    }

    public void setExtra(HashMap<String, String> extra) {
        this.extra = extra;
    }
}
