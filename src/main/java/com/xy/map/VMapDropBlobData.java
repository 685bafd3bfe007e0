/*
 * Turns a map's dropped items into bytes and back. write emits a version byte, an item count and
 * each ItemMapObj, and sets isSave when there was at least one item. parse reads the same layout
 * and puts items younger than the configured drop clear time back on the owning map. It then
 * empties the bytes, so a second parse does nothing.
 */
package com.xy.map;

import com.xy.data.DataService;
import com.xy.db.AbstractBlobData;
import com.xy.def.GameObjectType;
import com.xy.world.obj.ItemMapObj;
import com.xy.world.obj.MapUnit;

import java.util.List;

import jif.io.ByteStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VMapDropBlobData extends AbstractBlobData
{
	Logger log = LoggerFactory.getLogger(VMapDropBlobData.class);
	public static final byte version = 1;

	public VMapDropBlobData(VMap map)
	{
		super(map);
	}

	@Override
	public void initDefault()
	{
	}

	@Override
	public VMapDropBlobData clone()
	{
		// The copy shares both the owner and the byte array reference with this instance.
		VMapDropBlobData mapBlobData = new VMapDropBlobData((VMap) owner);
		mapBlobData.bytes = bytes;
		return mapBlobData;
	}

	@Override
	public void write(ByteStream stream)
	{
		VMap map = (VMap) owner;
		stream.writeByte(version);
		List<MapUnit> dropList = map.getTypeObjects(GameObjectType.ITEM);
		int count = (dropList == null) ? 0 : dropList.size();
		stream.writeInt(count);
		if (count > 0)
		{
			isSave = true;
			for (MapUnit mu : dropList)
			{
				try
				{
					((ItemMapObj) mu).write(stream);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			isSave = false;
		}
	}

	@Override
	public void parse() throws Exception
	{
		if (bytes == null || bytes.length < 1)
		{
			return;
		}
		VMap map = (VMap) owner;
		ByteStream stream = new ByteStream(bytes);
		int v = stream.readByte();
		// Data written under another version is skipped, and the bytes are left as they are.
		if (v != version)
		{
			return;
		}
		int count = stream.readInt();
		long now = System.currentTimeMillis();
		long limit = DataService.settings.getDrop_clearTime();
		if (count > 0)
		{
			for (int i = 0; i < count; i++)
			{
				ItemMapObj imo = ItemMapObj.read(stream);
				// When getTime and the limit are both in milliseconds, a 60000 limit restores an
				// item stamped 30 s ago and leaves out one that is 90 s old.
				if (imo != null && (now - imo.getTime()) < limit)
				{
					map.addObject(imo);
				}
			}
		}
		bytes = new byte[0];
		return;
	}
}
