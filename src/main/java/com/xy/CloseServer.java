/*
 * Sends a close command to configured servers: main loads config.xml into ConfigData, reads each
 * connections.connection entry, and for those of type direct opens a socket to the address and
 * port and writes the length-prefixed text built by toSocketData.
 */
package com.xy;

import java.io.DataOutputStream;
import java.net.Socket;
import java.util.List;

import jif.conf.ConfigData;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.XMLConfiguration;

public class CloseServer 
{
	/**
	 * 在字符串数据前加上4字节的长度头
	 */
	public static byte[] toSocketData(String str) 
	{
		if (str == null) 
		{
			return null;
		}
		// The header counts chars, so it matches the payload only when each char encodes to one
		// byte, as with this ASCII command.
		int len = str.length();
		byte[] byteStr = new byte[len + 4];
		for (int i = 0; i < 4; i++) 
		{
			if (i == 0) 
			{
				byteStr[3 - i] = (byte) (len & 0xff);
			}
			// Byte i of the header takes bits 8i to 8i+7 at index 3-i, so the 20-character
			// "service=server.close" gets 00 00 00 14.
			byteStr[3 - i] = (byte) ((len >> (8 * i)) & 0xff);
		}
		byte[] tempByte = str.getBytes();
		int index = 4;
		for (byte t : tempByte) 
		{
			byteStr[index++] = t;
		}
		return byteStr;
	}
	public static void main(String[] args) throws Exception 
	{
		XMLConfiguration conf = new XMLConfiguration("config.xml");
		ConfigData.loadConfig(conf);
		@SuppressWarnings("unchecked")
		List<HierarchicalConfiguration> l = ConfigData.getConfiguration().configurationsAt("connections.connection");
		for (Configuration cfg : l)
		{	
			try
			{
				if ("direct".equals(cfg.getString("type")) == false) 
				{
					continue;
				}
				String address = cfg.getString("address");
				int port = cfg.getInt("port");
				String str = "service=server.close";
				Socket socket = new Socket(address, port);
				try
				{
					DataOutputStream out = new DataOutputStream(socket.getOutputStream());
					out.write(toSocketData(str));
					out.flush();
				}
				finally
				{
					socket.close();
				}
			} 
			catch (Exception e) 
			{
				// A failure on one connection is printed and the loop goes on to the next one.
				e.printStackTrace();
			}
		}
	}
}
