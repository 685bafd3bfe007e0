/*
 * Takes GODPOINT tokens from the players on one VMap on a fixed cooldown. On each update call,
 * once updatecd milliseconds have passed, decDivine runs for every player on the map. A player
 * with a point loses one in a committed transaction and gets a notice with the new count. A player
 * with none is teleported to the target of teleport template 50040. The cooldown is read from
 * settings once, when the object is built.
 */
package com.xy.map;

import com.xy.data.DataService;
import com.xy.def.AnnouType;
import com.xy.def.RewardType;
import com.xy.item.PlayerTransaction;
import com.xy.notice.NoticeManager;
import com.xy.template.TeleportationTemplate;
import com.xy.world.player.Player;

import java.util.List;

import jif.transaction.NoEnoughValueException;

//神界的毁灭
public class DivineMap
{
	/**
	 * Starts at 0, so with any realistic cooldown the first update call runs a pass at once.
	 */
	private long lastupdatetime = 0;
	private int updatecd = DataService.settings.getDivine_update_cd();
	private VMap vmap;

	public DivineMap(VMap vmap)
	{
		this.vmap = vmap;
	}

	public void decDivine(Player player)
	{
		PlayerTransaction tx = player.newTransaction("gm");
		int count = player.getTokenCurrency(RewardType.GODPOINT);
		// A player with zero or fewer points is moved out and returns early, so nothing is
		// deducted.
		if (count <= 0)
		{//传送到安全点
			TeleportationTemplate teleportationTemplate = (TeleportationTemplate) DataService.instance.getTemplate(
					TeleportationTemplate.class, 50040);
			int mapid = teleportationTemplate.getTargetMap();
			// Falls back to (0, 0) when the template gives no born coordinate.
			int[] pos = new int[]
			{ 0, 0 };
			if (teleportationTemplate.getBornCoordinate() != null)
			{
				pos = teleportationTemplate.getBornCoordinate();
			}
			player.goMap(mapid, pos[0], pos[1]);
			return;
		}
		try
		{
			player.decTokenCurrency(RewardType.GODPOINT, 1, tx, true);
			tx.commit();
			// count - 1 is the balance after the deduction, e.g. 5 points before leaves 4 in the
			// notice.
			NoticeManager.getDefault().notice(player, AnnouType.SYSTEM_DIVINE_NUM, count - 1);
		}
		catch (NoEnoughValueException e)
		{
			// A failed deduction undoes the transaction, and the player stays on the map without a
			// notice.
			tx.rollback();
			e.printStackTrace();
		}
	}

	public void update()
	{
		long now = System.currentTimeMillis();
		if (now - lastupdatetime >= updatecd)
		{
			List<Player> list = this.vmap.getMapPlayerAll();
			for (int i = 0; i < list.size(); i++)
			{
				Player player = list.get(i);
				decDivine(player);
			}
			// The time is taken after the loop, so the next pass waits a full cooldown from the
			// end of this one.
			lastupdatetime = System.currentTimeMillis();
		}
	}
}
