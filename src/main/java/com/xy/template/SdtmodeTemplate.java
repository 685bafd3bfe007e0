/*
 * Pairs an item category code, read from the type-id column, with its display name; unlike the
 * other tables here, it declares no id field and does not override getId.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class SdtmodeTemplate extends JsonTemplate{

    @JsonElement(name = "类型id",tType = "")
    private int StdMode;

    @JsonElement(name="类型名称",tType="")
    private String stdName;

    public int getStdMode() {
        return StdMode;
    }

    public String getStdName() {
        return stdName;
    }

}
