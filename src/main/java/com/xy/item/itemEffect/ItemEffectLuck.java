/*
 * Adds the luck value from params[1] to the player's weapon and sends a success or failure notice,
 * chosen by what weaponAddLuck returns.
 */
package com.xy.item.itemEffect;

import com.xy.def.AnnouType;
import com.xy.item.GameItem;
import com.xy.item.PlayerTransaction;
import com.xy.notice.NoticeManager;
import com.xy.world.player.Player;

/**
 * 装备幸运
 *
 */
public class ItemEffectLuck extends ItemEffect{
    int value;//幸运值
    @Override
    public void init(String[] params) {
        value = Integer.parseInt(params[1]);
    }
    @Override
    public boolean use(Player player, GameItem item, int num,PlayerTransaction tx) throws Exception {
      //增加
      if(player.equipmentBody.weaponAddLuck(value)){
        NoticeManager.getDefault().notice(player, AnnouType.SYSTEM_EQUIP_WISH_SUCESS);
        player.refreshProperties(false);
      }else{
        NoticeManager.getDefault().notice(player, AnnouType.SYSTEM_EQUIP_WISH_FAIL);
      }
      return true;
    }

}
