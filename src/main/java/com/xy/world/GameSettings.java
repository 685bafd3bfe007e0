/*
 * Holds server-wide tuning values read from the SystemSetting template table. load() fetches every
 * SystemSettingTemplate from DataService and walks them with Trove's forEachValue. For each row it
 * switches on the key string and parses the value into the matching field: plain integers through
 * Integer.parseInt, '|'-separated number lists through StringUtil.stringToIntArray, and one text
 * list through String.split. Unknown keys are skipped, and a setting whose row is missing keeps
 * its previous value, which is 0 or null before the first load. The level cap is also copied into
 * the static Const.LEVEL_MAX, so that shared value depends on load() having run.
 */
package com.xy.world;

import com.xy.data.DataService;
import com.xy.template.SystemSettingTemplate;
import com.xy.util.Const;

import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.procedure.TObjectProcedure;

import jif.util.StringUtil;

/**
 * 游戏通用参数,从SystemSetting表加载
 */
public class GameSettings {
    /** 排行刷新时间 */
    private int top_refreshTime;

    /** 开启红名红纹 */
    private int fight_OpenBlood;

    /**是否开启游戏日志 */
    private int game_ShowLog;

    /** 角色等级上限 */
    private int level_limit;

    /** 金币上限*/
    private int gold_limit;

    /** 钻石上限*/
    private int diamond_limit;

    /** 绑钻上限*/
    private int diamond_bind_limit;

    /** 银币上限*/
    private int silver_limit;

    /** 天元石上限*/
    private int adamant_limit;

    /** 怪物归属时间 */
    private int fight_monsterBelongTime;

    /** 角色掉线多久清除 */
    private int server_offlineTime;

    /** 角色死亡多少时间刷新复活点 */
    private int fight_deathRole;

    /** 怪物死亡多少时间刷新 */
    private int fight_deathMonster;

    /** 组队掉落重置时间 */
    private int team_dropTime;

    /** 药品CD */
    private int medicinal_CdTime;

    /**自动吃药设置 */
    private int[][] AutoYao;

    /** 技能CD */
    private int skill_CdTime;

    /**自动吃药 */
    private int[] medicinal_healAuto;

    /**自动吃药 */
    private int[] medicinal_magicAuto;

    /**自动吃药 */
    private int[] medicinal_heal1Auto;

    /** 幸运成功率上限 */
    private int luck_max;

    /** 诅咒成功率上限 */
    private int curse_max;

    /** 科技增幅 */
    private int tech_propadd;

    /** 祝福属性增加几率 */
    private int[][] greatProp_prob;

    /** 掉落道具保护时间 */
    private int drop_protectTime;

    /** 掉落道具多久清理 */
    private int drop_clearTime;

    /** 捡取物品范围 */
    private int pick_range;

    /** 捡取物品间隔时间 */
    private int pick_spaceTime;

    /** 默认捡取设置 */
    private int[][] default_pickSet;

    /** 默认出售设置 */
    private int[][] default_soldSet;

    /** 离线摆摊多少时间刷新 */
    private int shop_offlineTime;

    /** 好友数量上限 */
    private int friend_maxLimit;

    /** 世界排名刷新时间 */
    private int rank_refreshTime;

    /** 贵族榜排名刷新时间 */
    private int nobilityrank_refreshTime;

    /** 角色新手等级上限 */
    private int newbie_level;

    /**
     * Filled by load() from the "expDecay.team" row; it stays 0 if the table has no such row.
     */
    private int expDecay_team;

    /**
     * Filled by load() from the "expDecay.level" row; like the other int settings, it is 0 until
     * load() sees that key.
     */
    private int expDecay_level;

    /** 开始扣减经验的等级*/
    private int expDecay_startLevel;

    /** 武器强化幸运最大值*/
    private int luck_weponMax;

    /** 项链强化幸运最大值*/
    private int luck_neckMax;

    /** 自动摇摇乐 */
    private int[][] auto_matic;

    /** 寻路距离 */
    private int patchFind_distance;

    /** 复活戒指CD */
    private int reviveRing_cdTime;

    /**一键复活和点击复活时间*/
    private int relive_time;

    //摆摊角色最多拥有摊位数
    private int stall_num;
    //积分任务经验上限
    private int pointexp_limit;
    //积分任务经验CD
    private int pointexp_cd;
    
    /** 捡取物品保护时间 */
    private int pick_protectTime;


    /**
     * Reads the same relive_time field as getRelive_time, so both getters always return the same
     * value.
     */
    public int getReliveTime(){
        return relive_time;
    }

    /**
     * Filled from the "top.refreshTime" row; the getters here only read what load() or a setter
     * last stored.
     */
    public int getTop_refreshTime() {
        return top_refreshTime;
    }

    /**
     * Setters only replace the field; they check no range and do not touch any other state, so a
     * value set here is overwritten the next time load() meets the same key.
     */
    public void setTop_refreshTime(int top_refreshTime) {
        this.top_refreshTime = top_refreshTime;
    }

    /**
     * Loaded from the mixed-case key "fight.OpenBlood"; keys are matched exactly, so the case in
     * the table must agree.
     */
    public int getFight_OpenBlood() {
        return fight_OpenBlood;
    }

    public void setFight_OpenBlood(int fight_OpenBlood) {
        this.fight_OpenBlood = fight_OpenBlood;
    }

    public int getGame_ShowLog() {
        return game_ShowLog;
    }

    public void setGame_ShowLog(int game_ShowLog) {
        this.game_ShowLog = game_ShowLog;
    }

    public int getLevel_limit() {
        return level_limit;
    }

    /**
     * Changes only this field; Const.LEVEL_MAX is updated by load() alone, so calling this after
     * load() leaves the two values different.
     */
    public void setLevel_limit(int level_limit) {
        this.level_limit = level_limit;
    }

    public int getGold_limit() {
        return gold_limit;
    }

    public void setGold_limit(int gold_limit) {
        this.gold_limit = gold_limit;
    }

    public int getDiamond_limit() {
        return diamond_limit;
    }

    public void setDiamond_limit(int diamond_limit) {
        this.diamond_limit = diamond_limit;
    }

    /**
     * Fed by the key "diamond_bind.limit", which uses an underscore where most keys use a dot; it
     * is a separate row from "diamond.limit".
     */
    public int getDiamond_bind_limit() {
		return diamond_bind_limit;
	}

	public void setDiamond_bind_limit(int diamond_bind_limit) {
		this.diamond_bind_limit = diamond_bind_limit;
	}

	public int getSilver_limit() {
        return silver_limit;
    }

    public void setSilver_limit(int silver_limit) {
        this.silver_limit = silver_limit;
    }

    public int getAdamant_limit() {
        return adamant_limit;
    }

    public void setAdamant_limit(int adamant_limit) {
        this.adamant_limit = adamant_limit;
    }

    public int getFight_monsterBelongTime() {
        return fight_monsterBelongTime;
    }

    public void setFight_monsterBelongTime(int fight_monsterBelongTime) {
        this.fight_monsterBelongTime = fight_monsterBelongTime;
    }

    public int getServer_offlineTime() {
        return server_offlineTime;
    }

    public void setServer_offlineTime(int server_offlineTime) {
        this.server_offlineTime = server_offlineTime;
    }

    public int getFight_deathRole() {
        return fight_deathRole;
    }

    public void setFight_deathRole(int fight_deathRole) {
        this.fight_deathRole = fight_deathRole;
    }

    public int getFight_deathMonster() {
        return fight_deathMonster;
    }

    public void setFight_deathMonster(int fight_deathMonster) {
        this.fight_deathMonster = fight_deathMonster;
    }

    public int getTeam_dropTime() {
        return team_dropTime;
    }

    public void setTeam_dropTime(int team_dropTime) {
        this.team_dropTime = team_dropTime;
    }

    public int getMedicinal_CdTime() {
        return medicinal_CdTime;
    }

    public void setMedicinal_CdTime(int medicinal_CdTime) {
        this.medicinal_CdTime = medicinal_CdTime;
    }

    /**
     * Returns the stored array itself rather than a copy, so a caller that writes into it changes
     * the setting for every other reader.
     */
    public int[][] getAutoYao() {
        return AutoYao;
    }

    public void setAutoYao(int[][] autoYao) {
        AutoYao = autoYao;
    }

    public int getSkill_CdTime() {
        return skill_CdTime;
    }

    public void setSkill_CdTime(int skill_CdTime) {
        this.skill_CdTime = skill_CdTime;
    }

    /**
     * Holds the array StringUtil.stringToIntArray built from the "medicinal.healAuto" value, split
     * on '|'; it is null until load() meets that key.
     */
    public int[] getMedicinal_healAuto() {
        return medicinal_healAuto;
    }

    public void setMedicinal_healAuto(int[] medicinal_healAuto) {
        this.medicinal_healAuto = medicinal_healAuto;
    }

    /**
     * Built the same way from "medicinal.magicAuto"; it is the same array object on every call
     * until load() or the setter replaces it.
     */
    public int[] getMedicinal_magicAuto() {
        return medicinal_magicAuto;
    }

    public void setMedicinal_magicAuto(int[] medicinal_magicAuto) {
        this.medicinal_magicAuto = medicinal_magicAuto;
    }

    /**
     * Built the same way from "medicinal.heal1Auto"; like the other two lists, it is null if that
     * row is absent.
     */
    public int[] getMedicinal_heal1Auto() {
        return medicinal_heal1Auto;
    }

    public void setMedicinal_heal1Auto(int[] medicinal_heal1Auto) {
        this.medicinal_heal1Auto = medicinal_heal1Auto;
    }

    /**
     * Reads a public field that is declared further down; Java lets methods use fields declared
     * later in the class.
     */
    public int getSabac_countdown() {
        return sabac_countdown;
    }

    public void setSabac_countdown(int sabac_countdown) {
        this.sabac_countdown = sabac_countdown;
    }

    /**
     * Same pattern as getSabac_countdown: it is backed by a public field declared below and filled
     * from "hero.countdown".
     */
    public int getHero_countdown() {
        return hero_countdown;
    }

    public void setHero_countdown(int hero_countdown) {
        this.hero_countdown = hero_countdown;
    }

    public int getLuck_max() {
        return luck_max;
    }

    public void setLuck_max(int luck_max) {
        this.luck_max = luck_max;
    }

    public int getCurse_max() {
        return curse_max;
    }

    public void setCurse_max(int curse_max) {
        this.curse_max = curse_max;
    }

    public int getTech_propadd() {
        return tech_propadd;
    }

    public void setTech_propadd(int tech_propadd) {
        this.tech_propadd = tech_propadd;
    }

    public int[][] getGreatProp_prob() {
        return greatProp_prob;
    }

    public void setGreatProp_prob(int[][] greatProp_prob) {
        this.greatProp_prob = greatProp_prob;
    }

    public int getDrop_protectTime() {
        return drop_protectTime;
    }

    public void setDrop_protectTime(int drop_protectTime) {
        this.drop_protectTime = drop_protectTime;
    }

    public int getDrop_clearTime() {
        return drop_clearTime;
    }

    public void setDrop_clearTime(int drop_clearTime) {
        this.drop_clearTime = drop_clearTime;
    }

    public int getPick_range() {
        return pick_range;
    }

    public void setPick_range(int pick_range) {
        this.pick_range = pick_range;
    }

    public int getPick_spaceTime() {
        return pick_spaceTime;
    }

    public void setPick_spaceTime(int pick_spaceTime) {
        this.pick_spaceTime = pick_spaceTime;
    }

    
    /**
     * The returned array is the stored one, so element changes made through it are seen by every
     * later caller.
     */
    public int[][] getDefault_pickSet() {
		return default_pickSet;
	}


	public void setDefault_pickSet(int[][] default_pickSet) {
		this.default_pickSet = default_pickSet;
	}


	public int[][] getDefault_soldSet() {
		return default_soldSet;
	}


	public void setDefault_soldSet(int[][] default_soldSet) {
		this.default_soldSet = default_soldSet;
	}


	public int getShop_offlineTime() {
        return shop_offlineTime;
    }

    public void setShop_offlineTime(int shop_offlineTime) {
        this.shop_offlineTime = shop_offlineTime;
    }

    public int getFriend_maxLimit() {
        return friend_maxLimit;
    }

    public void setFriend_maxLimit(int friend_maxLimit) {
        this.friend_maxLimit = friend_maxLimit;
    }

    public int getRank_refreshTime() {
        return rank_refreshTime;
    }

    public void setRank_refreshTime(int rank_refreshTime) {
        this.rank_refreshTime = rank_refreshTime;
    }

    public int getNobilityrank_refreshTime() {
        return nobilityrank_refreshTime;
    }

    public void setNobilityrank_refreshTime(int nobilityrank_refreshTime) {
        this.nobilityrank_refreshTime = nobilityrank_refreshTime;
    }

    public int getNewbie_level() {
        return newbie_level;
    }

    public void setNewbie_level(int newbie_level) {
        this.newbie_level = newbie_level;
    }

    public int getExpDecay_team() {
        return expDecay_team;
    }

    public void setExpDecay_team(int expDecay_team) {
        this.expDecay_team = expDecay_team;
    }

    public int getExpDecay_level() {
        return expDecay_level;
    }

    public void setExpDecay_level(int expDecay_level) {
        this.expDecay_level = expDecay_level;
    }

    public int getExpDecay_startLevel() {
        return expDecay_startLevel;
    }

    public void setExpDecay_startLevel(int expDecay_startLevel) {
        this.expDecay_startLevel = expDecay_startLevel;
    }

    public int getLuck_weponMax() {
        return luck_weponMax;
    }

    public void setLuck_weponMax(int luck_weponMax) {
        this.luck_weponMax = luck_weponMax;
    }

    public int getLuck_neckMax() {
        return luck_neckMax;
    }

    public void setLuck_neckMax(int luck_neckMax) {
        this.luck_neckMax = luck_neckMax;
    }

    public int[][] getAuto_matic() {
        return auto_matic;
    }

    public void setAuto_matic(int[][] auto_matic) {
        this.auto_matic = auto_matic;
    }

    public int getPatchFind_distance() {
        return patchFind_distance;
    }

    public void setPatchFind_distance(int patchFind_distance) {
        this.patchFind_distance = patchFind_distance;
    }

    public int getReviveRing_cdTime() {
        return reviveRing_cdTime;
    }

    public void setReviveRing_cdTime(int reviveRing_cdTime) {
        this.reviveRing_cdTime = reviveRing_cdTime;
    }

    public int getRelive_time() {
        return relive_time;
    }

    public void setRelive_time(int relive_time) {
        this.relive_time = relive_time;
    }

    public int getStall_num() {
        return stall_num;
    }

    public void setStall_num(int stall_num) {
        this.stall_num = stall_num;
    }

    /**
     * Filled from the key "pointexplimit", which, unlike most keys, has no dot; a dotted spelling
     * in the table would not match.
     */
    public int getPointexp_limit() {
        return pointexp_limit;
    }

    public void setPointexp_limit(int pointexp_limit) {
        this.pointexp_limit = pointexp_limit;
    }

    /**
     * Filled from the key "pointexpCD", matched exactly, case included.
     */
    public int getPointexp_cd() {
        return pointexp_cd;
    }

    public void setPointexp_cd(int pointexp_cd) {
        this.pointexp_cd = pointexp_cd;
    }


    /**
     * Loaded from "pick.protectTime" as a single integer.
     */
    public int getPick_protectTime() {
		return pick_protectTime;
	}


	public void setPick_protectTime(int pick_protectTime) {
		this.pick_protectTime = pick_protectTime;
	}
	/**
	 * Public and filled by load() from "firewall.interval"; it has no getter, so readers use the
	 * field directly.
	 */
	public int firewall_interval;
	/**
	 * Public array filled from "pet.extraAC" by StringUtil.stringToIntArray with '|' as the
	 * separator.
	 */
	public int[] pet_extraAC;

    // 宠物附加AC
    public int[] getPet_extraAC() {
        // Hands back the same array object that load() stored, so changing an element through it
        // changes the shared setting.
        return this.pet_extraAC;
    }

    public void setPet_extraAC(int[] pet_extraAC){
		this.pet_extraAC=pet_extraAC;
	}

    /**
     * Read from the "backnumber" row as one integer; it is public as well as exposed through the
     * getter.
     */
    public int backnumber;
    public int getBacknumber() {
        return backnumber;
    }
    public void setBacknumber(int backnumber) {
        this.backnumber = backnumber;
    }

    /**
     * Loaded from "sabac.map"; it is public, so code may read it either directly or through
     * getSabac_map.
     */
    public int sabac_map;
    /**
     * Loaded from "royleroom.map", a key with the same spelling as the field.
     */
    public int royleroom_map;
//龙城地图
    public int getSabac_map() {
        return sabac_map;
    }
    public void setSabac_map(int sabac_map) {
        this.sabac_map = sabac_map;
    }
//皇家大厅地图
    public  int getRoyleroom_map() {
        return royleroom_map;
    }
    public void setRoyleroom_map(int royleroom_map) {
        this.royleroom_map = royleroom_map;
    }
    //神域守护CD
    public int divine_update_cd;
    /**
     * Fed by the key "costspeed.shenyuzhi", not by a key named after this field.
     */
    public int getDivine_update_cd() {
        return divine_update_cd;
    }
    public void setDivine_update_cd(int divine_update_cd) {
        this.divine_update_cd = divine_update_cd;
    }
    //积分怪物ID、数量、刷新时间
    public int monsterid;
    public int monsternum;
    public int monsterupdatetime;

    /**
     * monsterid, monsternum and monsterupdatetime all come from the single "pointexp.mon" row, as
     * its first, second and third numbers.
     */
    public int getMonsterid() {
        return monsterid;
    }
    public void setMonsterid(int monsterid) {
        this.monsterid = monsterid;
    }

    public int getMonsternum() {
        return monsternum;
    }
    public void setMonsternum(int monsternum) {
        this.monsternum = monsternum;
    }

    public int getMonsterupdatetime() {
        return monsterupdatetime;
    }
    public void setMonsterupdatetime(int monsterupdatetime) {
        this.monsterupdatetime = monsterupdatetime;
    }

    /**
     * The three countdowns are set from "sabac.countdown", "hero.countdown" and
     * "hero.anncountdown"; the getters for the first two are declared higher up in the class.
     */
    public int sabac_countdown;
    public int hero_countdown;
    public int hero_anncountdown;

    public int getHero_anncountdown() {
        return hero_anncountdown;
    }

    public void setHero_anncountdown(int hero_anncountdown) {
        this.hero_anncountdown = hero_anncountdown;
    }

    /**
     * Unlike the other list settings, this stays text: load() splits the raw value on '|' without
     * converting the pieces to numbers.
     */
    public String[] sabac_rewardtime;

    /**
     * Returns the pieces exactly as String.split produced them, so trailing empty pieces are
     * already gone.
     */
    public String[] getSabac_rewardtime() {
        return sabac_rewardtime;
    }

    public void setSabac_rewardtime(String[] sabac_rewardtime) {
        this.sabac_rewardtime = sabac_rewardtime;
    }

    /**
     * Loaded from the "resurrectioncost" row as one integer.
     */
    public int resurrectioncost;

    public int getResurrectioncost() {
        return resurrectioncost;
    }

    public void setResurrectioncost(int resurrectioncost) {
        this.resurrectioncost = resurrectioncost;
    }
//对话距离
    public int dialoguedistance;
    public int getDialoguedistance() {
        return dialoguedistance;
    }

    public void setDialoguedistance(int dialoguedistance) {
        this.dialoguedistance = dialoguedistance;
    }




    /**
     * Applies every SystemSetting row to its field. It can run again to reload: keys that are
     * present overwrite their fields, while fields with no row keep their old values, because
     * nothing is reset first.
     */
    public void load() {

        // The unchecked cast assumes the templates come back as a Trove int-keyed map; any other
        // map type fails here with a ClassCastException before any field is set.
        @SuppressWarnings("unchecked")
		TIntObjectHashMap<SystemSettingTemplate> ssts = (TIntObjectHashMap<SystemSettingTemplate>) DataService.instance
                .getTemplateAll(SystemSettingTemplate.class);
        // forEachValue visits rows in hash-map order. If two rows carry the same key, whichever is
        // visited last wins, and that order is not defined.
        ssts.forEachValue(new TObjectProcedure<SystemSettingTemplate>() {
            @Override
            public boolean execute(SystemSettingTemplate sst) {
                // The raw text is parsed per key below. A value that is not a plain integer makes
                // Integer.parseInt throw NumberFormatException, which escapes load() and leaves
                // the rows already visited applied.
                String values = sst.getValues();
                // A String switch compares with equals, so keys must match exactly, case included;
                // a row with a null key throws a NullPointerException here.
                switch (sst.getKey()) {
                    case "top.refreshTime":
                        top_refreshTime = Integer.parseInt(values);
                        break;
                    case "fight.OpenBlood":
                        fight_OpenBlood = Integer.parseInt(values);
                        break;
                    case "game.ShowLog":
                        game_ShowLog = Integer.parseInt(values);
                        break;
                    case "level.limit":
                        level_limit = Integer.parseInt(values);
                        // Publishes the cap to the static Const.LEVEL_MAX as well, so code that
                        // reads the constant sees the table value once load() has processed this
                        // row.
                        Const.LEVEL_MAX = level_limit;
                        break;
                    case "gold.limit":
                        gold_limit = Integer.parseInt(values);
                        break;
                    case "diamond_bind.limit":
                        diamond_bind_limit = Integer.parseInt(values);
                        break;
                    case "diamond.limit":
                        diamond_limit = Integer.parseInt(values);
                        break;
                    case "silver.limit":
                        silver_limit = Integer.parseInt(values);
                        break;
                    case "adamant.limit":
                        adamant_limit = Integer.parseInt(values);
                        break;
                    case "fight.monsterBelongTime":
                        fight_monsterBelongTime = Integer.parseInt(values);
                        break;
                    case "server.offlineTime":
                        server_offlineTime = Integer.parseInt(values);
                        break;
                    case "fight.deathRole":
                        fight_deathRole = Integer.parseInt(values);
                        break;
                    case "fight.deathMonster":
                        fight_deathMonster = Integer.parseInt(values);
                        break;
                    case "team.dropTime":
                        team_dropTime = Integer.parseInt(values);
                        break;
                    case "medicinal.CdTime":
                        medicinal_CdTime = Integer.parseInt(values);
                        break;
                    case "skill.CdTime":
                        skill_CdTime = Integer.parseInt(values);
                        break;
                    case "medicinal.healAuto":
                        // The '|' char is passed to StringUtil as the separator; the resulting int
                        // array replaces the field as a whole.
                        medicinal_healAuto = StringUtil.stringToIntArray(values, '|');
                        break;
                    case "medicinal.magicAuto":
                        medicinal_magicAuto = StringUtil.stringToIntArray(values, '|');
                        break;
                    case "medicinal.heal1Auto":
                        medicinal_heal1Auto = StringUtil.stringToIntArray(values, '|');
                        break;
                    case "luck.max":
                        luck_max = Integer.parseInt(values);
                        break;
                    case "curse.max":
                        curse_max = Integer.parseInt(values);
                        break;
                    case "tech.propadd":
                        tech_propadd = Integer.parseInt(values);
                        break;
                    case "drop.protectTime":
                        drop_protectTime = Integer.parseInt(values);
                        break;
                    case "drop.clearTime":
                        drop_clearTime = Integer.parseInt(values);
                        break;
                    case "pick.range":
                        pick_range = Integer.parseInt(values);
                        break;
                    case "pick.spaceTime":
                        pick_spaceTime = Integer.parseInt(values);
                        break;
                    case "shop.offlineTime":
                        shop_offlineTime = Integer.parseInt(values);
                        break;
                    case "friend.maxLimit":
                        friend_maxLimit = Integer.parseInt(values);
                        break;

                    case "rank.refreshTime":
                        rank_refreshTime = Integer.parseInt(values);
                        break;
                    case "nobilityrank.refreshTime":
                        nobilityrank_refreshTime = Integer.parseInt(values);
                        break;
                    case "newbie.level":
                        newbie_level = Integer.parseInt(values);
                        break;
                    case "expDecay.team":
                        expDecay_team = Integer.parseInt(values);
                        break;
                    case "expDecay.level":
                        expDecay_level = Integer.parseInt(values);
                        break;
                    case "expDecay.startLevel":
                        expDecay_startLevel = Integer.parseInt(values);
                        break;
                    case "luck.weponMax":
                        luck_weponMax = Integer.parseInt(values);
                        break;
                    case "luck.neckMax":
                        luck_neckMax = Integer.parseInt(values);
                        break;
                    case "patchFind.distance":
                        patchFind_distance = Integer.parseInt(values);
                        break;
                    case "reviveRing.cdTime":
                        reviveRing_cdTime = Integer.parseInt(values);
                        break;
                    case "relive.time":
                        relive_time = Integer.parseInt(values);
                        break;
                    case "stall.num":
                        stall_num = Integer.parseInt(values);
                        break;  
                      //积分任务经验上限
                    case "pointexplimit":
                        pointexp_limit = Integer.parseInt(values);
                        break;
                    case "pointexpCD":
                        pointexp_cd = Integer.parseInt(values);
                        break;
                    case "pick.protectTime":
                        pick_protectTime = Integer.parseInt(values);
                        break;
                    case "firewall.interval":
                        firewall_interval = Integer.parseInt(values);
                        break;
                    case "pet.extraAC":
                        pet_extraAC = StringUtil.stringToIntArray(values, '|');
                        break;
                    case "backnumber":
                        backnumber = Integer.parseInt(values);
                        break;
                    case "sabac.map":
                        sabac_map = Integer.parseInt(values);
                        break;
                    case "royleroom.map":
                        royleroom_map = Integer.parseInt(values);
                        break;
                    // The key name differs from the field it feeds; renaming either side breaks
                    // the match without any error.
                    case "costspeed.shenyuzhi":
                        divine_update_cd = Integer.parseInt(values);
                        break;
                    //怪物ID|数量|刷新时间
                    case "pointexp.mon":
                        // Needs at least three numbers: element 0 goes to monsterid, 1 to
                        // monsternum and 2 to monsterupdatetime. A shorter array throws
                        // ArrayIndexOutOfBoundsException and aborts the load, and any extra
                        // elements are ignored.
                        int[] ss = StringUtil.stringToIntArray(values, '|');
                        monsterid = ss[0];
                        monsternum = ss[1];
                        monsterupdatetime = ss[2];
                        break;
                    case "sabac.countdown":
                        sabac_countdown = Integer.parseInt(values);
                        break;
                    case "hero.countdown":
                        hero_countdown = Integer.parseInt(values);
                        break;
                    case "hero.anncountdown":
                        hero_anncountdown = Integer.parseInt(values);
                        break;
                    case "sabac.rewardtime":
                        // split takes a regex, so the bar is escaped; an unescaped "|" matches the
                        // empty string and splits between every character. For example, "a|b"
                        // gives {"a","b"}, "a||b" gives {"a","","b"} and "a|b|" gives {"a","b"}.
                        sabac_rewardtime = values.split("\\|");
                        break;
                    case "resurrectioncost":
                        resurrectioncost = Integer.parseInt(values);
                        break;
                    case "dialoguedistance":
                        dialoguedistance = Integer.parseInt(values);
                        break;
                    // Unrecognised keys land here silently, so a misspelled key in the table
                    // leaves its field at its previous value and reports nothing.
                    default:
                        break;

                }


                // Returning true tells Trove to keep iterating; false would stop after this row
                // and skip the remaining settings.
                return true;
            }
        });
    }
}
