/*
 * At startup, places the world's static units onto their maps from data templates: teleport points
 * first, then monster spawns, then NPCs. Each loader reads every template of its kind, looks up
 * the target VMap through MapService, and adds the built unit at the template's coordinates.
 * Monster loading also builds map2Monsters, an index from map id to spawn template ids, and picks
 * summonTemplate. Both are kept on the service and read later.
 */
package com.xy.service;

import com.xy.data.DataService;
import com.xy.log.SLog;
import com.xy.map.VMap;
import com.xy.math.Vector2f;
import com.xy.template.MonsterattTemplate;
import com.xy.template.MonsterbornTemplate;
import com.xy.template.NpcTemplate;
import com.xy.template.TeleportationTemplate;
import com.xy.util.IntList;
import com.xy.util.TIntObjectHashMapEx;
import com.xy.world.obj.Monster;
import com.xy.world.obj.Npc;
import com.xy.world.obj.TransferUnit;
import com.xy.world.skill.Skill;

import gnu.trove.map.hash.TIntObjectHashMap;

import jif.packethandler.OPHandler;
import jif.service.Service;
import jif.service.ServiceContainer;

@OPHandler
public class CreatureService implements Service {
    /**
     * Set by loadMonster to the last attribute template whose monster type is 3, in the table's
     * iteration order; stays null if there is none.
     */
    MonsterattTemplate summonTemplate;
    /**
     * Map id to the ids of every MonsterbornTemplate on that map. A spawn is recorded here even
     * when no Monster is created for it.
     */
    TIntObjectHashMapEx<IntList> map2Monsters = new TIntObjectHashMapEx<IntList>();
    @Override
    public void startup() throws Exception {
        // Each loader resolves maps by id through MapService from the container, so those maps
        // must already exist when startup runs.
        loadTransfer();
        loadMonster();
        loadNpc();
    }

    /**
     * Joins each spawn template to its attribute template through getMonsterInfoId, indexes the
     * spawn, and creates a live monster only for complete entries.
     */
    private void loadMonster() {
        MapService mapService = ServiceContainer.getDefault().get(MapService.class);
        SkillService skillService = ServiceContainer.getDefault().get(SkillService.class);
        @SuppressWarnings("unchecked")
        TIntObjectHashMap<MonsterbornTemplate> mbts = (TIntObjectHashMap<MonsterbornTemplate>) DataService.instance.getTemplateAll(MonsterbornTemplate.class);
        @SuppressWarnings("unchecked")
        TIntObjectHashMap<MonsterattTemplate> mats = (TIntObjectHashMap<MonsterattTemplate>) DataService.instance.getTemplateAll(MonsterattTemplate.class);

        for (MonsterbornTemplate mbt : mbts.valueCollection()) {
            VMap map = mapService.getMap(mbt.getMapId());
            MonsterattTemplate mat = mats.get(mbt.getMonsterInfoId());

            // The list for a map is created when the first spawn on that map is seen, and every
            // later spawn appends to it.
            IntList intList = map2Monsters.get(mbt.getMapId());
            if (intList == null) {
                intList = new IntList(1, true);
                map2Monsters.put(mbt.getMapId(), intList);
            }
            intList.add(mbt.getId());

            // A spawn with no attribute template, no position, or a refresh time of 0 or less is
            // indexed but never placed. For example, refreshTime 0 leaves the map without that
            // monster.
            if (mat != null && mbt.getPos() != null && mbt.getRefreshTime() > 0) {
                Monster m = new Monster(mat, mbt.getPos());
                m.setMbtId(mbt.getId());
                // Same shift the fight handlers apply to client angles: a template angle of 180
                // becomes 90.
                m.setAngle(mbt.getAngle() - 90);//转为客户端
                m.setRefreshTime(mbt.getRefreshTime());
                m.setMoveSpeed(mat.getMoveSpeed());
                //随机一个打死后重生的活动位置
                int[] ss = m.randomPos();
                // The point from randomPos is both the stored respawn point and the place the
                // monster first appears. The template position given to the constructor is not
                // used to place it.
                m.bornX = ss[0];
                m.bornZ = ss[1];
                map.addObject(m, new Vector2f(ss[0], ss[1]));
                //读技能
                Skill skill = skillService.getSkill(mat.getSkill());
                // A missing skill is only logged, and the monster still gets a null skill.
                if (skill == null) {
                    SLog.info("skill2 = null, mat.getSkill()=" + mat.getSkill());
                }

                //读AI
                m.setSkill(skill);
                m.setAI();
                m.setName(mat.getName());

                // Every placed monster gets buff 73 and has RVO pass turned off before it goes
                // live.
                m.addBuff(73);
                m.setRvoPass(false);

            }
        }

        for (MonsterattTemplate mat : mats.valueCollection()) {
            if (mat.getMonsterType() == 3) {
                summonTemplate = mat;
            }
        }
    }


    public void createMonster() {
    }

    private void loadNpc() {
        MapService mapService = ServiceContainer.getDefault().get(MapService.class);

        @SuppressWarnings("unchecked")
        TIntObjectHashMap<NpcTemplate> nts = (TIntObjectHashMap<NpcTemplate>) DataService.instance.getTemplateAll(NpcTemplate.class);
        for (NpcTemplate nt : nts.valueCollection()) {
            VMap map = mapService.getMap(nt.getMapId());
            Npc npc = new Npc(nt);
            npc.setName(nt.getName());
            float[] p = nt.getPoison();
            if (p != null && p.length > 1) {
                npc.setAngle(nt.getAngle() - 90);//转为客户端
                map.addObject(npc, new Vector2f(p[0], p[1]));
            }
        }
    }

    private void loadTransfer() {
        MapService mapService = ServiceContainer.getDefault().get(MapService.class);

        @SuppressWarnings("unchecked")
        TIntObjectHashMap<TeleportationTemplate> tts = (TIntObjectHashMap<TeleportationTemplate>) DataService.instance.getTemplateAll(TeleportationTemplate.class);
        for (TeleportationTemplate tt : tts.valueCollection()) {
            if (tt.getTeleportationType() == 1) {
                VMap map = mapService.getMap(tt.getLocationMap());
                TransferUnit transfer = new TransferUnit(tt);
                transfer.setName(tt.getName());
                transfer.setRadius(tt.getRadii());
                int[] p = tt.getLocationCoordinate();
                if (p != null) {
                    map.addObject(transfer, new Vector2f(p[0], p[1]));
                }
            }
        }
    }

    /**
     * Returns the service's own index, so callers see and share the same lists that loadMonster
     * filled.
     */
    public TIntObjectHashMapEx<IntList> getmap2Monsters(){
        return map2Monsters;
    }

    @Override
    public void shutdown() throws Exception {

    }
}
