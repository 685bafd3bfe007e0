/*
 * Each row links a named body part to StdMode, which is read from the column labelled equipment
 * id, and to stdPlace, an equipment position id, with id as the key returned by getId.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

/**
 * 部位装备表
 */
public class StditemplaceTemplate  extends JsonTemplate {

    @Override
    public int getId() {
        return id;
    }

    @JsonElement(name = "id", tType = "")
    private int id;

    @JsonElement(name = "部位名称", tType = "")
    private String placeName;

    @JsonElement(name = "装备id", tType = "")
    private int StdMode;

    @JsonElement(name = "装备位置 id", tType = "")
    private int stdPlace;

    public String getPlaceName() {
        return placeName;
    }

    public int getStdMode() {
        return StdMode;
    }


    public int getStdPlace() {
        return stdPlace;
    }
}
