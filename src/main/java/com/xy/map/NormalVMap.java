/*
 * VMap variant whose AOI callback is a NormalVMapAOICallback, created on the first request and
 * reused after that.
 */
package com.xy.map;

import com.xy.aoi.AOICallback;
import com.xy.aoi.NormalVMapAOICallback;
import com.xy.template.MapTemplate;

public class NormalVMap extends VMap
{
	private AOICallback callback;

	public NormalVMap()
	{
		super();
	}

	public NormalVMap(MapTemplate template, VMapManager manager)
	{
		super(template, manager);
	}

	@Override
	protected AOICallback getAOICallback()
	{
		if (callback == null)
		{
			callback = new NormalVMapAOICallback(this);
		}
		return callback;
	}

}
