/*
 * Stores the base attributes of a character of one job and level. These include experience, paired
 * minimum and maximum values for defence, magic defence, attack, magic and Taoist power, and
 * health and mana pools. They also include luck and curse, hit and dodge values, regeneration,
 * movement and attack speed, and carry limits. Each value comes from a labelled column and is
 * returned unchanged by its getter, with id as the key from getId.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

/**
 * 角色属性
 */
public class RoleAttributeTemplate extends JsonTemplate {
    @Override
    public int getId() {
        return id;
    }

    @JsonElement(name="id",tType="")
    private int id;

    /**
     * Per the label, jobs packs class and sex into one number: 1 and 2 are warrior, 3 and 4 mage,
     * 5 and 6 Taoist, with the odd values male and the even values female.
     */
    @JsonElement(name="职业1男战2女站3男法4女法5男道6女道",tType="")
    private int jobs;

    @JsonElement(name="等级",tType="")
    private int levels;

    /**
     * Experience is a long, unlike the int stats, so a level threshold above Integer.MAX_VALUE
     * (about 2.1 billion) still fits.
     */
    @JsonElement(name="经验值",tType="")
    private long exp;

    /**
     * Each stat range is split into a Min and a Max field read from separate columns, and nothing
     * here relates the two, so any code that treats them as a range takes their order from the
     * data.
     */
    @JsonElement(name="防御最小",tType="")
    private int acMin;

    @JsonElement(name="防御最大",tType="")
    private int acMax;

    @JsonElement(name="魔防最小",tType="")
    private int macMin;

    @JsonElement(name="魔防最大",tType="")
    private int macMax;

    @JsonElement(name="攻击最小",tType="")
    private int dcMin;

    @JsonElement(name="攻击最大",tType="")
    private int dcMax;

    @JsonElement(name="魔法最小",tType="")
    private int mcMin;

    @JsonElement(name="魔法最大",tType="")
    private int mcMax;

    @JsonElement(name="道术最小",tType="")
    private int scMin;

    @JsonElement(name="道术最大",tType="")
    private int scMax;

    @JsonElement(name="最大生命",tType="")
    private int hp;

    @JsonElement(name="最大魔法值",tType="")
    private int mp;

    @JsonElement(name="幸运值",tType="")
    private int luck;

    @JsonElement(name="诅咒值",tType="")
    private int curse;

    @JsonElement(name="命中",tType="")
    private int hit;

    @JsonElement(name="敏捷",tType="")
    private int dex;

    @JsonElement(name="魔法命中",tType="")
    private int magicHit;

    @JsonElement(name="魔法闪避",tType="")
    private int magicDex;

    @JsonElement(name="中毒闪避",tType="")
    private int poisonDex;

    @JsonElement(name="生命恢复",tType="")
    private int hpRecover;

    @JsonElement(name="魔法恢复",tType="")
    private int mpRecover;

    /**
     * Per its label, moveSpeed is the distance moved per second and is a float, so fractional
     * speeds are kept. By contrast, attSpeed is the interval between attacks, so a larger attSpeed
     * means slower attacking.
     */
    @JsonElement(name="移动速度每秒移动距离",tType="")
    private float moveSpeed;

    @JsonElement(name="攻击速度每次攻击间隔时间",tType="")
    private int attSpeed;

    /**
     * The labels give two separate weight limits, one for the character and one for the backpack.
     */
    @JsonElement(name="角色负重",tType="")
    private int charload;

    @JsonElement(name="背包负重",tType="")
    private int knapload;

    public int getJobs() {
        return jobs;
    }

    public int getLevels() {
        return levels;
    }

    public long getExp() {
        return exp;
    }

    public int getAcMin() {
        return acMin;
    }

    public int getAcMax() {
        return acMax;
    }

    public int getMacMin() {
        return macMin;
    }

    public int getMacMax() {
        return macMax;
    }

    public int getDcMin() {
        return dcMin;
    }

    public int getDcMax() {
        return dcMax;
    }

    public int getMcMin() {
        return mcMin;
    }

    public int getMcMax() {
        return mcMax;
    }

    public int getScMin() {
        return scMin;
    }

    public int getScMax() {
        return scMax;
    }

    public int getHp() {
        return hp;
    }

    public int getMp() {
        return mp;
    }

    public int getLuck() {
        return luck;
    }

    public int getCurse() {
        return curse;
    }

    public int getHit() {
        return hit;
    }

    public int getDex() {
        return dex;
    }

    public int getMagicHit() {
        return magicHit;
    }

    public int getMagicDex() {
        return magicDex;
    }

    public int getPoisonDex() {
        return poisonDex;
    }

    public int getHpRecover() {
        return hpRecover;
    }

    public int getMpRecover() {
        return mpRecover;
    }

    public float getMoveSpeed() {
        return moveSpeed;
    }

    public int getAttSpeed() {
        return attSpeed;
    }

    public int getCharload() {
        return charload;
    }

    public int getKnapload() {
        return knapload;
    }
}
