/*
 * Holds one monster's attribute record: identity and model, behaviour codes, ranges, min/max pairs
 * for defence, magic defence, attack, magic and Taoist power, vital stats, timing, drops and
 * collision shape. Each field carries a @JsonElement whose name is the Chinese label of its data
 * entry. The class has no setters and no logic, so nothing here writes the fields, and an unset
 * field stays 0, 0.0f or null. getId overrides the JsonTemplate method and returns the id field.
 * Every other getter returns its field unchanged, arrays included.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class MonsterattTemplate extends JsonTemplate {
    @JsonElement(name = "id",tType = "")
    private int id;
    @JsonElement(name = "怪物名称",tType = "")
     private String name;
    @JsonElement(name = "怪物模型",tType = "")
        private int modelID;
    /**
     * The label gives the codes 1 active monster, 2 passive monster, 3 summoned beast and 4
     * anti-invisibility monster; the int is kept as read, with no range check.
     */
    @JsonElement(name = "怪物类型1主动怪2被动怪3召唤神兽4反隐形怪",tType = "")
        private int monsterType;
    /**
     * The label gives the codes 1 normal monster and 2 boss.
     */
    @JsonElement(name = "怪物品质1普通怪2BOSS",tType = "")
        private int monsterQua;
    /**
     * The label reads monster field of view, not defence.
     */
    @JsonElement(name = "怪物视野",tType = "")
        private int defenceField;
    /**
     * The label reads: combat is dropped once beyond this distance.
     */
    @JsonElement(name = "超过这个距离后脱战",tType = "")
        private int chase;
    /**
     * The label marks the follow range as used only for pets.
     */
    @JsonElement(name = "跟随范围宠物专用",tType = "")
    private int follow;
    @JsonElement(name = "使用AI",tType = "")
        private int useAi;
    @JsonElement(name = "怪物等级",tType = "")
        private int levels;
    /**
     * Each field from here to scMax pairs with its Max partner: defence, magic defence, attack,
     * magic and Taoist. The class does not order a pair, so a min above its max is stored as
     * given.
     */
    @JsonElement(name = "防御最小",tType = "")
        private int acMin;
    @JsonElement(name = "防御最大",tType = "")
        private int acMax;
    @JsonElement(name = "魔防最小",tType = "")
        private int macMin;
    @JsonElement(name = "魔防最大",tType = "")
        private int macMax;
    @JsonElement(name = "攻击最小",tType = "")
        private int dcMin;
    @JsonElement(name = "攻击最大",tType = "")
        private int dcMax;
    @JsonElement(name = "魔法最小",tType = "")
        private int mcMin;
    @JsonElement(name = "魔法最大",tType = "")
        private int mcMax;
    @JsonElement(name = "道术最小",tType = "")
        private int scMin;
    @JsonElement(name = "道术最大",tType = "")
        private int scMax;
    @JsonElement(name = "最大生命",tType = "")
        private int hp;
    @JsonElement(name = "最大魔法值",tType = "")
        private int mp;
    @JsonElement(name = "幸运值",tType = "")
        private int luck;
    @JsonElement(name = "诅咒值",tType = "")
        private int curse;
    @JsonElement(name = "命中",tType = "")
        private int hit;
    @JsonElement(name = "敏捷",tType = "")
        private int dex;
    @JsonElement(name = "魔法命中",tType = "")
        private int magicHit;
    @JsonElement(name = "魔法闪避",tType = "")
        private int magicDex;
    @JsonElement(name = "中毒闪避",tType = "")
        private int poisonDex;
    /**
     * The label says health is restored once every 3 seconds; mpRecover uses the same period.
     */
    @JsonElement(name = "生命恢复每3秒恢复一次",tType = "")
        private int hpRecover;
    @JsonElement(name = "魔法恢复每3秒恢复一次",tType = "")
        private int mpRecover;
    /**
     * The label gives distance moved per second; stored as a float, unlike most stats.
     */
    @JsonElement(name = "移动速度每秒移动距离",tType = "")
        private float moveSpeed;
    /**
     * The label gives milliseconds between attacks, so 1000 means one attack per second and 500
     * means two.
     */
    @JsonElement(name = "攻击速度每次攻击间隔时间毫秒",tType = "")
        private int attSpeed;
    @JsonElement(name = "技能",tType = "")
        private int skill;
    @JsonElement(name = "攻击距离",tType = "")
        private int attDistance;
    /**
     * The label names drop ids or drop-group ids, the same label wording as the id of
     * MonsterdropTemplate.
     */
    @JsonElement(name = "掉落id掉落组id",tType = "")
        private int[] dropId;
    @JsonElement(name = "经验值",tType = "")
        private int exp;
    /**
     * The label reads: whether a boss appearing or dying is announced to the whole server, 0 no, 1
     * yes.
     */
    @JsonElement(name = "boss出现/死亡后是否全服公告0否1是",tType = "")
        private int announcement;
    @JsonElement(name = "怪物死亡音效",tType = "")
        private int deadMusic;
    /**
     * Model radius is a float while modelsize below is an int.
     */
    @JsonElement(name = "模型半径",tType = "")
    private float modelradius;
    @JsonElement(name = "模型缩放比例",tType = "")
        private int modelsize;
    @JsonElement(name = "宠物传送距离",tType = "")
        private int transport;
    /**
     * The label asks whether the monster can be knocked back.
     */
    @JsonElement(name = "可否击退",tType = "")
        private int repelable;
    /**
     * The label gives how long the corpse stays after death, in milliseconds, held as a float.
     */
    @JsonElement(name = "死亡后尸体存在时间（单位毫秒）",tType = "")
        private float corpsetime;
    /**
     * The label gives the collision centre as [x,y,z], so three elements are expected.
     */
    @JsonElement(name = "碰撞中心[x,y,z]",tType = "")
        private float[] capsulecenter;
    @JsonElement(name = "碰撞高度",tType = "")
        private float capsuleheight;
    /**
     * The label gives the scale of the effect shown when the monster is selected.
     */
    @JsonElement(name = "选中特效缩放比例",tType = "")
    private float TargetingEffect;

    @Override
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getModelID() {
        return modelID;
    }

    public int getMonsterType() {
        return monsterType;
    }

    public int getMonsterQua() {
        return monsterQua;
    }

    public int getDefenceField() {
        return defenceField;
    }

    public int getChase() {
        return chase;
    }

    public int getFollow() {
        return follow;
    }

    public int getUseAi() {
        return useAi;
    }

    public int getLevels() {
        return levels;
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

    public int getSkill() {
        return skill;
    }

    public int getAttDistance() {
        return attDistance;
    }

    /**
     * Returns the stored array itself, not a copy, so a change made by a caller is seen by every
     * later reader; getCapsulecenter behaves the same.
     */
    public int[] getDropId() {
        return dropId;
    }

    public int getExp() {
        return exp;
    }

    public int getAnnouncement() {
        return announcement;
    }

    public int getDeadMusic() {
        return deadMusic;
    }

    public float getModelradius() {
        return modelradius;
    }

    public int getModelsize() {
        return modelsize;
    }

    public int getTransport() {
        return transport;
    }

    public int getRepelable() {
        return repelable;
    }

    public float getCorpsetime() {
        return corpsetime;
    }

    public float[] getCapsulecenter() {
        return capsulecenter;
    }

    public float getCapsuleheight() {
        return capsuleheight;
    }

    public float getTargetingEffect() {
        return TargetingEffect;
    }

}
