/*
 * Maps a sound id to its name and a text saying what the sound is used for, read through getters
 * with getId overriding JsonTemplate.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class MusicTemplate extends JsonTemplate {
    @JsonElement(name = "id",tType = "")
    private int id;
    @JsonElement(name = "音效命名",tType = "")
    private String musicname;
    @JsonElement(name = "音效作用",tType = "")
    private String effect;

    @Override
    public int getId() {
        return id;
    }

    public String getMusicname() {
        return musicname;
    }

    public String getEffect() {
        return effect;
    }

}
