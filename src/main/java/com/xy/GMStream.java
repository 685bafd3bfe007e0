package com.xy;

public interface GMStream 
{
	/**
	 * 序列化
	 * @return 
	 */
	public byte[] toGMBytes();
}
