/*
 * Converts Java objects to JSON text and JSON text back to beans, arrays of beans or maps through
 * json-lib. Both writers go through toJson, which picks a JSON array for collections and arrays
 * and a JSON object for anything else; the date variant only adds a value processor to the config.
 * The static block registers a date morpher globally, so toBean can turn text in either registered
 * pattern back into a Date.
 */
package jif.util.json;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import net.sf.ezmorph.object.DateMorpher;
import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;
import net.sf.json.util.JSONUtils;

/**
 * JSON text to and from Java beans (json-lib).
 */
public class JsonUtil {

	static {
		// Lets toBean turn date text written by getJsonStringFromJavaPOJO(obj, pattern) back into Dates.
		JSONUtils.getMorpherRegistry().registerMorpher(
				new DateMorpher(new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" }));
	}

	public static String getJsonStringFromJavaPOJO(Object obj) {
		return toJson(obj, new JsonConfig()).toString();
	}

	/**
	 * Dates are written as text in datePattern.
	 */
	public static String getJsonStringFromJavaPOJO(Object obj, final String datePattern) {
		JsonConfig config = new JsonConfig();
		config.registerJsonValueProcessor(Date.class, new JsonValueProcessor() {
			public Object processArrayValue(Object value, JsonConfig jsonConfig) {
				return format(value);
			}

			public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
				return format(value);
			}

			private Object format(Object value) {
				// A new SimpleDateFormat is made for each value, since that class is not
				// thread-safe; a null date stays null in the output.
				return value == null ? null : new SimpleDateFormat(datePattern).format((Date) value);
			}
		});
		return toJson(obj, config).toString();
	}

	public static Object getObjectFromJson(String json, Class<?> clazz) {
		return JSONObject.toBean(JSONObject.fromObject(json), clazz);
	}

	public static Object[] getObjectArrayFromJson(String json, Class<?> clazz) {
		// Every element must be a JSON object, as each is read with getJSONObject; the result is a
		// plain Object[] whose elements the caller casts to clazz.
		JSONArray array = JSONArray.fromObject(json);
		Object[] ret = new Object[array.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = JSONObject.toBean(array.getJSONObject(i), clazz);
		}
		return ret;
	}

	/** A JSONObject is a Map; nested objects and arrays stay JSONObject / JSONArray. */
	@SuppressWarnings("rawtypes")
	public static Map getMapFromJson(String json) {
		return JSONObject.fromObject(json);
	}

	private static JSON toJson(Object obj, JsonConfig config) {
		// A List or an int[] is written as [...], a bean or Map as {...}; null is not an array and
		// takes the object path.
		if (obj instanceof Collection || (obj != null && obj.getClass().isArray())) {
			return JSONArray.fromObject(obj, config);
		}
		return JSONObject.fromObject(obj, config);
	}
}
