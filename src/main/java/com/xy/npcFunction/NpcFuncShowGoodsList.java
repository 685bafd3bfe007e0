/*
 * Answers an NPC shop request by walking every NpcshopTemplate loaded in DataService and putting,
 * under the key goodsList, one SubData per template, built from its goods id, into the response
 * packet passed as obj. The shown code reads neither the player nor the incoming packet.
 */
package com.xy.npcFunction;

import com.xy.data.DataService;
import com.xy.net.CqPacket;
import com.xy.net.SubData;
import com.xy.template.NpcshopTemplate;
import com.xy.util.GoodsUtil;
import com.xy.world.player.Player;

import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.procedure.TObjectProcedure;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * <p>
 * NPC商店.根据模板总数数量决定列表数量
 */
public class NpcFuncShowGoodsList implements NpcFunc {
    private static final Logger log=LoggerFactory.getLogger(NpcFuncShowGoodsList.class);
    @Override
    public boolean handle(final Player player, CqPacket packet, Object obj) {        
        CqPacket resp = (CqPacket) obj;
        final List<SubData> goodsList = new ArrayList<>(); // 物品信息
        TIntObjectHashMap<NpcshopTemplate> npcShopList = (TIntObjectHashMap<NpcshopTemplate>) DataService.instance.getTemplateAll(NpcshopTemplate.class);
        // forEachValue walks the Trove map in hash order, not by template id, so the list carries
        // no sort order. Returning true from execute keeps the walk going over every entry.
        npcShopList.forEachValue(new TObjectProcedure<NpcshopTemplate>() {
            @Override
            public boolean execute(NpcshopTemplate sl) {
                int goodsId = sl.getGoodsId();
              SubData goodsPrice = GoodsUtil.getGoodsInfoByIdSubData(goodsId);
              goodsList.add(goodsPrice);
            return true;
            }
        });       
        resp.put("goodsList", goodsList);

        return true;
    }
}
