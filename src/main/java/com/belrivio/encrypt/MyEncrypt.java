/*
 * Frames byte arrays with a 4-byte big-endian length header and shifts bytes by a repeating key;
 * decrypt undoes encrypt when given the same key, and both change the passed array in place and
 * return it.
 */
package com.belrivio.encrypt;

/**
 * 自定义加密
 */

public class MyEncrypt 
{
	/**
	 * 在数据前加上4字节(大端)的长度头
	 * 
	 * @param data 数据
	 * @return 数据为空时原样返回
	 */
	public static byte[] encrypt(byte[] data)
	{
		int len = data.length;
		if (len > 0)
		{
			byte[] dest = new byte[len + 4];
			// Highest byte first: a 300-byte payload gets the header 00 00 01 2C.
			dest[0] = (byte) (len >> 24 & 0xff);
			dest[1] = (byte) (len >> 16 & 0xff);
			dest[2] = (byte) (len >> 8 & 0xff);
			dest[3] = (byte) (len & 0xff);
			System.arraycopy(data, 0, dest, 4, len);
			return dest;
		}
		return data;
	}
	
	/**
	 * 加密函数
	 * 
	 * @param data  数据
	 * @param srckey 加密匙字节码
	 * @return
	 */
	public static byte[] encrypt(byte[] data, byte[] srckey)
	{
		if (data == null || srckey == null)
		{
			return new byte[0];
		}
		if (data.length == 0 || srckey.length == 0)
		{
			return new byte[0];
		}
		int key = 0;
		for (int i = 0; i < data.length;++i)
		{
			// Byte addition wraps, e.g. 0x7F + 0x02 gives 0x81, and decrypt's subtraction wraps it
			// back to 0x7F; key restarts at 0 after the last srckey byte.
			data[i] = (byte)(data[i] + srckey[key]);
			++key;
			if (key == srckey.length)
			{
				key = 0;
			}
		}
		return data;
	}
	
	/**
	 * 解密函数
	 * 
	 * @param data  数据
	 * @param srckey 加密匙字节码
	 * @return
	 */
	public static byte[] decrypt(byte[] data, byte[] srckey)
	{
		if (data == null || srckey == null)
		{
			return new byte[0];
		}
		if (data.length == 0 || srckey.length == 0)
		{
			return new byte[0];
		}
		int key = 0;
		for (int i = 0; i < data.length;++i)
		{
			data[i] = (byte)(data[i] - srckey[key]);
			++key;
			if (key == srckey.length)
			{
				key = 0;
			}
		}
		return data;
	}
	
}
