/*
 * One reset-table row, keyed by id, holding the part codes that may be reset and the cost of a
 * reset.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

/**
 *  重置表
 */
public class ResettingTemplate extends JsonTemplate {
    @Override
    public int getId() {
        return id;
    }

    @JsonElement(name = "id", tType = "")
    private int id;

    /**
     * The part codes this label lists, 100 to 111, all exceed 99, which is the threshold
     * StditemsTemplate.isEquip uses to mark equipment.
     */
    @JsonElement(name = "重置部位100-武器101-衣服102-头盔103-护腕104-项链105-戒指106-勋章107-腰带108-靴子109-兵法110-神石111-斗笠"
            , tType = "")
    private int [] StdMode;

    @JsonElement(name = "重置花费1积分2元宝3绑定元宝4金币5银币6金刚石7声望值8神域值9经验", tType = "")
    private int [] cost;


    public int[] getStdMode() {
        return StdMode;
    }


    public int[] getCost() {
        return cost;
    }
}
