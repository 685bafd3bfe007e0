/*
 * Blob payload owned by a Player. write emits a single version byte of 6, and parse reads that
 * leading byte back from the stored bytes.
 */
package com.xy.world.player;

import com.xy.cq.CqServer;
import com.xy.db.AbstractBlobData;

import jif.io.ByteStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerBlobData
	extends AbstractBlobData
{
	Logger log = LoggerFactory.getLogger(PlayerBlobData.class);

	public PlayerBlobData(Player player)
	{
		super(player);
	}

	public void initDefault()
	{
		Player player = (Player) owner;
	}

	public PlayerBlobData clone()
	{
		PlayerBlobData playerBlobData = new PlayerBlobData((Player) owner);
		// The copy shares this object's byte array reference rather than duplicating the array.
		playerBlobData.bytes = this.bytes;

		return playerBlobData;
	}

	public void write(ByteStream stream)
	{
		Player player = (Player) owner;
		// For a player named probeRoleName nothing is written, not even the version byte.
		if (player.getName().equals(CqServer.instance.probeRoleName))
		{
			return;
		}
		byte version = 6;
		stream.writeByte(version);
	}

	public void parse()
		throws Exception
	{
		Player player = (Player) owner;
		ByteStream stream = new ByteStream(bytes);

		byte version = stream.readByte();
	}
}
