/*
 * Builds text digests and signed parameter strings: encrypt turns a string into a 32-character
 * lowercase hex MD5, and the map overload sorts parameters by key, appends the app key, hashes the
 * result and stores it under verifyString, so compareTo can recompute it and check it. encode is a
 * separate URL-encoding helper. Empty or blank input and caught exceptions give an empty string or
 * false.
 */
package com.belrivio.encrypt;

import com.belrivio.StrTool;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

public class Md5 
{
	/**
	 * 将字符转化编码
	 * @param ostr 原字符串
	 * @param nstr 编码字符集
	 * @return 编码结果,失败时返回空串
	 */
	public static String encode(String ostr, String nstr) 
	{
		try
		{
			// An unknown charset name throws here and falls through to the empty-string return
			// below.
			return URLEncoder.encode(ostr, nstr);
		}
		catch (Exception e)
		{
		}
		return "";
	}
	
	/**
	 * 将内容转化编码
	 * @param ostr
	 * @return
	 */
	public static String encode(String ostr)
	{
		return encode(ostr, "UTF-8");
	}
	
	/**
	 * 将字符串经过md5加密成字节码后,再把字节码转化成字符串返回
	 * @param ostr 原字符串内容
	 * @param nstr 字符集,默认UTF-8
	 * @return
	 */
	public static String encrypt(String ostr, String nstr)
	{
		if (ostr == null || "".equals(ostr))
		{
			return "";
		}
		if (StrTool.isBlank(nstr))
		{
			nstr = "UTF-8";
		}
		try
		{
			int offset = 0;
			StringBuilder builder = new StringBuilder();
	        MessageDigest md = MessageDigest.getInstance("md5");
			md.update(ostr.getBytes(nstr));
	        byte[] r = md.digest();
	        while (offset < r.length)
	        {
	        	int t = (r[offset]);
	        	// Java bytes are signed, so adding 256 maps -1 to 255 ("ff"), and a value under 16
	        	// such as 10 gets a leading zero to give "0a", keeping every byte at two hex
	        	// digits.
	        	if (t < 0)
	        	{
	        		t += 256;
	        	}
	        	if (t < 16)
	        	{
	        		builder.append("0");
	        	}
	        	builder.append(Integer.toHexString(t));	        	
	        	++offset;
	        }
	        return builder.toString();
		}
		catch (Exception e)
		{
		}
		return "";
	}

	/**
	 * 字符串经过md5加密编码
	 * @param ostr
	 * @return
	 */
	public static String encrypt(String ostr)
	{
		return encrypt(ostr, "UTF-8");
	}
	
	/**
	 * 校验参数中的verifyString签名,校验后参数中不再含有verifyString
	 */	
	public static boolean compareTo(Map<String, Object> data, String appID)
	{
		if (data == null || data.size() == 0)
		{
			return false;
		}
		if (StrTool.isBlank(appID))
		{
			return false;
		}
		if (data.containsKey("verifyString") == false)
		{
			return false;
		}
		// The incoming signature is removed first so it stays out of the string that encrypt
		// rebuilds; encrypt then stores its own result under the same key, which is read and
		// removed, so data ends without verifyString.
		String verifyString = (String)data.get("verifyString");
		data.remove("verifyString");
		encrypt(data, appID);
		String ltr = (String)data.get("verifyString");
		data.remove("verifyString");
		return ltr != null && ltr.equals(verifyString);
	}
	
	/**
	 * 按键名排序后拼接参数并签名,签名写入参数的verifyString中
	 * @return 拼接后的参数串(含verifyString)
	 */	
	public static String encrypt(Map<String, Object> data, String appID)
	{
		if (data == null || data.size() == 0)
		{
			return "";
		}
		if (StrTool.isBlank(appID))
		{
			return "";
		}
		String[] keys = data.keySet().toArray(new String[data.size()]);
		Arrays.sort(keys, null);
		StringBuilder builder = new StringBuilder();
		for (String key : keys)
		{
			// Keys are in natural String order, so {b=2, a=1} with appID K hashes "a=1&b=2&key=K";
			// each pair, the last one too, ends with &.
			builder.append(key).append("=").append(data.get(key)).append("&");
		}
		
		String verifyString = builder.toString() + "key=" + appID;
		verifyString = Md5.encrypt(verifyString).toLowerCase();
		data.put("verifyString", verifyString);
		builder.append("verifyString=").append(verifyString);
		return builder.toString(); 
	}
}
