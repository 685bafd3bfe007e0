/*
 * Describes one item definition: its name, category code, job limits, model and icons, and
 * attribute rows. It also covers requirements, price, stacking, score, quality, linked skill and
 * buff with trigger chance, binding and notice flags, use limits, cooldown, durability and weight.
 * Values come straight from labelled columns and the getters return them unchanged. The only logic
 * is isEquip, which classes the item as equipment from its category code. The serial-number column
 * supplies id, which getId returns.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

/**
 * 道具表
 */
public class StditemsTemplate extends JsonTemplate {
    @Override
    public int getId() {
        return id;
    }

    @JsonElement(name="序列号",tType="")
    private int id;

    @JsonElement(name="名字",tType="")
    private String name;

    /**
     * StdMode is the category code that isEquip tests, and codes above 99 mark equipment, in line
     * with the 100 to 111 part codes listed in ResettingTemplate.
     */
    @JsonElement(name="道具分类",tType="")
    private int StdMode;

    /**
     * Job restriction is an array, so a single item can list more than one allowed job.
     */
    @JsonElement(name="道具职业限制",tType="")
    private int[] profession;

    @JsonElement(name="模型",tType="")
    private int Shape;

    @JsonElement(name="图标",tType="")
    private String Looks;

    /**
     * Per its label, pro is a list of [attribute type, value] pairs, so {{1, 20}} would give
     * attribute type 1 a value of 20.
     */
    @JsonElement(name="属性属性类型,值],[",tType="")
    private int [][] pro;

    @JsonElement(name="属性限制",tType="")
    private int Need;

    @JsonElement(name="(need)限制等级",tType="")
    private int NeedLevel;

    @JsonElement(name="价格",tType="")
    private int Price;

    @JsonElement(name="物品在地面颜色的显示设置",tType="")
    private String Color;

    @JsonElement(name="简单备注",tType="")
    private String Descr;

    @JsonElement(name="物品叠加功能",tType="")
    private int OverLap;

    @JsonElement(name="物品在地面的图标",tType="")
    private String groundIcon;

    @JsonElement(name="装备评分",tType="")
    private int equipScore;

    @JsonElement(name="品质",tType="")
    private int quality;

    @JsonElement(name="对应技能",tType="")
    private int bindSkill;

    @JsonElement(name="对应buff",tType="")
    private int buff;

    @JsonElement(name="是否绑定",tType="")
    private int bind;

    @JsonElement(name="buff触发几率",tType="")
    private int buffProb;

    @JsonElement(name="道具特殊值",tType="")
    private String itemValue;

    @JsonElement(name="道具获取后是否全服公告",tType="")
    private int announcement;

    @JsonElement(name="道具获取后是否提示",tType="")
    private int hint;

    /**
     * Although named like a yes/no flag, isAddProp is an int[][] and its getter returns the loaded
     * array rather than a boolean.
     */
    @JsonElement(name="是否有附加属性",tType="")
    private int [][]isAddProp;

    @JsonElement(name="是否可被使用",tType="")
    private int isUse;

    @JsonElement(name="使用次数",tType="")
    private int number;

    @JsonElement(name="快捷按钮",tType="")
    private int quickbutton;

    @JsonElement(name="CD时间",tType="")
    private int Cdtime;

    @JsonElement(name="图标路径",tType="")
    private String picPath;

    @JsonElement(name="道具类型（客户端用）",tType="")
    private int StdType;

    @JsonElement(name="",tType="")
    private int usenumber;

    @JsonElement(name="装备耐久度",tType="")
    private int durability;

    @JsonElement(name="重量",tType="")
    private int weight;


    public String getName() {
        return name;
    }

    public int getStdMode() {
        return StdMode;
    }

    /**
     * Array getters such as this one return the stored array itself, so writes through the result
     * alter the shared definition.
     */
    public int[] getProfession() {
        return profession;
    }

    public int getShape() {
        return Shape;
    }

    public String getLooks() {
        return Looks;
    }

    public int[][] getPro() {
        return pro;
    }

    public int getNeed() {
        return Need;
    }

    public int getNeedLevel() {
        return NeedLevel;
    }

    public int getPrice() {
        return Price;
    }

    public String getColor() {
        return Color;
    }

    public String getDescr() {
        return Descr;
    }

    public int getOverLap() {
        return OverLap;
    }

    public String getGroundIcon() {
        return groundIcon;
    }

    public int getEquipScore() {
        return equipScore;
    }

    public int getQuality() {
        return quality;
    }

    public int getBindSkill() {
        return bindSkill;
    }

    public int getBuff() {
        return buff;
    }

    public int getBind() {
        return bind;
    }

    public int getBuffProb() {
        return buffProb;
    }

    public String getItemValue() {
        return itemValue;
    }

    public int getAnnouncement() {
        return announcement;
    }

    public int getHint() {
        return hint;
    }

    public int[][] getIsAddProp() {
        return isAddProp;
    }

    public int getIsUse() {
        return isUse;
    }

    public int getNumber() {
        return number;
    }

    public int getQuickbutton() {
        return quickbutton;
    }

    public int getCdtime() {
        return Cdtime;
    }

    public String getPicPath() {
        return picPath;
    }

    public int getStdType() {
        return StdType;
    }

    public int getUsenumber() {
        return usenumber;
    }

    public int getDurability() {
        return durability;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * 是否是装备
     */
    public boolean isEquip(){
        // The comparison is strict, so StdMode 100 returns true while 99, zero and any negative
        // code return false.
        return StdMode > 99;
    }
}
