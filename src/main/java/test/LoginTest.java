/*
 * Runs a login sequence against a game server over a raw socket. It requests a user id and reads
 * it from the JSON reply, then asks for the role list, creates a role when that list is missing,
 * and logs in with role position 1. Each request is a query string framed by toSocketData with a
 * 4-byte big-endian length header. Each reply is read into a fixed buffer and decoded by skipping
 * its first four bytes and parsing the rest as JSON.
 */
package test;

import com.alibaba.fastjson.JSONObject;
import com.xy.log.SLog;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class LoginTest {
	public static void main(String[] args) throws SocketTimeoutException, IOException, InterruptedException {

		
		String adress = "10.0.0.106";
		int port = 7200;
		String str = "service=role.getUserId&codekey=demo1234";
		
		Socket socket = null;
		socket=new Socket(adress, port);
		
		byte[] byteStr = toSocketData(str);
		
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		DataInputStream in = new DataInputStream(socket.getInputStream());
		out.write(byteStr);
		out.flush();
		
		byte[] b = new byte[1024];
		// One read fills at most 1024 bytes; the unused bytes stay zero and decode to NUL
		// characters, which trim() removes before parsing.
		in.read(b);
		SLog.info();
		
		// substring(4) drops the four header bytes, which decode as characters but carry only the
		// length.
		String key = new String(b,"UTF-8").substring(4);
		key = key.trim();
		SLog.info("第一次连接，输入玩家用户名：" + key);
		JSONObject jobj = JSONObject.parseObject(key);
		int userId = jobj.getJSONObject("data").getIntValue("userId");
		
		// 登陆
		String str2 = "service=role.getRoleList&userId=" + userId + "&serverId=1";
		
		Thread.sleep(5000);
		out.write(toSocketData(str2));
		out.flush();
		
		b = new byte[1024];
		in.read(b);
		
		jobj = byteToJson(b);
		SLog.info("获得玩家基本信息-->" + jobj);
		// When roleList is absent, a role is created and jobj becomes the creation reply, so the
		// role-list log below reads roleList from that reply instead.
		if (jobj.getJSONObject("data").getJSONArray("roleList") == null) {
			String str3 ="service=role.creatRole&userId=" + userId + "&rolePos=" + 1 + "&serverId=1&name=robot01&job=1";
			out.write(toSocketData(str3));
			out.flush();
			b = new byte[1024];
			in.read(b);
			
			jobj = byteToJson(b);
			SLog.info("创建玩家基本信息-->" + jobj);
		}
		
		SLog.info("英雄列表：" + jobj.getJSONObject("data").getJSONArray("roleList").getJSONObject(0).getIntValue("rolePos"));
		
		String str4 ="service=role.roleLogin&token=YOUR_TOKEN_HERE&userId=" + userId + "&rolePos="+1+"&serverId=1";
		out.write(toSocketData(str4));
		out.flush();
		b = new byte[2048];
		in.read(b);
		jobj=byteToJson(b);
		SLog.info("玩家成功登陆-->" + jobj);
		
		
	}
	
	
	/**
	 * Prints each byte's signed decimal value, followed by an SLog.info call with no arguments.
	 */
	public static void printByte(byte[] b){
		for(byte t : b){ 
			System.out.print(t);
			SLog.info();
		}
	}

	
	public static void socketClient(){
		
		
		
	}

	public static int getSocketDataLen(byte[] b){
		
		return 0;
	}
	/**
	 * Returns null only for a zero-length array; a buffer of zeros still gets past this check and
	 * reaches the parser as an empty string.
	 */
	public static JSONObject byteToJson(byte[] b){
		if (b.length <= 0) {
			return null;
		}
		String key = "";
		try {
			key = new String(b, "UTF-8").substring(4);
			key = key.trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		SLog.info(key);
		JSONObject jobj = JSONObject.parseObject(key);
		return jobj;
	}
	public static byte[] toSocketData(String str) {
		if (str == null) {
			return null;
		}
		// getBytes uses the platform default charset, while replies are decoded as UTF-8; the
		// header counts bytes, not characters.
		byte[] tempByte = str.getBytes();
		// 长度头按字节数计算
		int len = tempByte.length;
		byte[] byteStr = new byte[4 + len];

		// i runs from 0 to 3, writing the lowest byte at index 3 and the highest at index 0, so a
		// length of 300 (0x12C) becomes 00 00 01 2C.
		for (int i = 0; i < 4; i++) {
			if (i == 0) {
				byteStr[3 - i] = (byte) (len & 0xff);
			}
			byteStr[3 - i] = (byte) (len >> 8 * i & 0xff);
		}

		int index = 4;
		for (byte t : tempByte) {
			byteStr[index++] = t;
		}
		return byteStr;
	}
	/**
	 * Prints every response header, then joins the body lines without newlines; an IOException is
	 * printed, and the text read so far is returned, which is empty if nothing was read.
	 */
	public static String sendGet(String url,String param){  
	        String result = "";  
	        BufferedReader in = null;  
	        String urlNameStr = url + "?" + param;  
	        try {  
	            URL realURL = new URL(urlNameStr);  
	            URLConnection connection = (HttpURLConnection) realURL.openConnection();  
	            connection.connect();  
	            //map是返回的头返回类型  
	            Map<String, List<String>> map = connection.getHeaderFields();  
	            for (String key : map.keySet()) {  
	                System.out.print(key + "-->" + map.get(key));  
	                
	            }  
	            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));  
	            String line;  
	            while ((line = in.readLine()) != null) {  
	                result += line;  
	            }  
	        } catch (MalformedURLException e) {  
	            e.printStackTrace();  
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        } finally {  
	            try {  
	                if (in != null) {
	                    in.close();  
	                }
	            } catch (IOException e) {  
	                e.printStackTrace();  
	            }  
	        }  
	        return result;  
	    }  
}
