/*
 * Splits client-reported strings into fixed-size arrays, with "" for any missing part. Null input
 * throws NullPointerException from indexOf.
 */
package jif.util;

public class ClientInfoUtil {
	public static String[] parseVersion(String version) {
		String[] ret = new String[]{"", "", ""};
		
		// 1-000-000
		int pos = version.indexOf('-');
		if(pos == -1) {
			ret[0] = version;
			return ret;
		}
		
		ret[0] = version.substring(0, pos);
		// Only the first two dashes split, so "1-2-3-4" gives ["1","2","3-4"], and "1-000-000"
		// gives ["1","000","000"].
		version = version.substring(pos+1);
		
		pos = version.indexOf('-');
		if(pos == -1) {
			ret[1] = version;
			return ret;
		}
		
		ret[1] = version.substring(0, pos);
		ret[2] = version.substring(pos+1);
		return ret;
	}
	
	public static String[] parseModel(String model) {
		String[] ret = new String[]{"", ""};
		
		// hi3/0
		int pos = model.indexOf('/');
		if(pos == -1) {
			ret[0] = model;
			
			return ret;
		}
		
		ret[0] = model.substring(0, pos);
		ret[1] = model.substring(pos+1);

		return ret;
	}
}
