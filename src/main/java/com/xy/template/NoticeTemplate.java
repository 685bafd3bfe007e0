/*
 * Holds one notice: title, body text and a jump action, each read through a getter.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class NoticeTemplate  extends  JsonTemplate {
    @JsonElement(name = "id",tType = "")
    private int id;
    @JsonElement(name = "公告标题",tType = "")
    private String title;

    @JsonElement(name = "公告内容",tType = "")
    private String desc;
    /**
     * The label codes the jump as 0 no jump, 1 jump to a map coordinate given as map id, x, y, and
     * 2 go to an NPC.
     */
    @JsonElement(name = "跳转 0不跳，1跳地图坐标（地图ID,x,y），2寻Npc",tType = "")
    private int[] jump;

    @Override
    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int[] getJump() {
        return jump;
    }

}
