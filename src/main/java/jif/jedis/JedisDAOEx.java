/*
 * Stores and reads JSON values as strings through the Redis access layer inherited from JedisDAO.
 * Writes turn the value into a string and pass it to the connection from getLocalJedis. Each write
 * runs between _beginCheck and _endCheck, sends a JedisServiceException to _onError and reports
 * false. Reads fetch the string through the inherited getStringData and parse it by its first
 * character. The typed getters narrow the parsed result and return null when the stored value has
 * the other shape.
 */
package jif.jedis;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

public class JedisDAOEx extends JedisDAO
{

	protected JedisDAOEx(JedisService ds)
	{
		super(ds);
	}
	
	public JedisDAOEx()
	{
		super();
	}
	
	public JSON getJSONData(String categoryName, String id)
	{
		return this._getJSONData(categoryName, id);
	}
	
	public JSONObject getJSONObjectData(String categoryName, String id)
	{
		JSON json = this._getJSONData(categoryName, id);
		if (json instanceof JSONObject)
			return (JSONObject) json;
		return null;
	}
	
	public JSONArray getJSONArrayData(String categoryName, String id)
	{
		JSON json = this._getJSONData(categoryName, id);
		if (json instanceof JSONArray)
			return (JSONArray) json;
		return null;
	}
	
	public boolean setJSONData(String categoryName, String id, JSON value)
	{
		// Passes false so an existing key is overwritten, and -1 seconds, which JedisDB treats as
		// a plain SET with no expiry because it only expires when seconds is above zero.
		return this._setJSONData(categoryName, id, value, false, -1);
	}
	
	public boolean setJSONDataEx(String categoryName, String id, String value, int seconds)
	{
		// The string is stored as given without parsing, so nothing checks that it is valid JSON;
		// seconds above zero give the key a time to live.
		return this._setJSONData(categoryName, id, value, false, seconds);
	}
	
	protected boolean _setJSONData(String categoryName, String id, JSON value, boolean onlyNotExist, int seconds)
	{
		this._beginCheck();
		IJedisDB _jedis = this.getLocalJedis();
		if (_jedis != null)
		{
			try
			{
				return _jedis.setStringData(categoryName, id, value.toString(), onlyNotExist, seconds);
			}
			catch (JedisServiceException e)
			{
				this._onError(e);
			}
			finally
			{
				// _endCheck runs on both the success path and the error path once a connection was
				// obtained.
				this._endCheck();
			}
		}
		return false;
	}
	
	protected boolean _setJSONData(String categoryName, String id, String value, boolean onlyNotExist, int seconds)
	{
		this._beginCheck();
		IJedisDB _jedis = this.getLocalJedis();
		if (_jedis != null)
		{
			try
			{
				return _jedis.setStringData(categoryName, id, value, onlyNotExist, seconds);
			}
			catch (JedisServiceException e)
			{
				this._onError(e);
			}
			finally
			{
				this._endCheck();
			}
		}
		return false;
	}

	protected JSON _getJSONData(String categoryName, String id)
	{
		return this._getJSONDataFromStringValue(categoryName, id);
	}

	protected JSON _getJSONDataFromStringValue(String categoryName, String id)
			throws JedisServiceException
	{
		String value = super.getStringData(categoryName, id);
		
		// A stored value that starts with neither a brace nor a bracket, such as a bare number,
		// falls through to JSONNull instead of failing.
		if (!JSONNull.getInstance().equals(value))
		try
		{
			if (value.startsWith("{"))
				return JSONObject.fromObject(value);
			if (value.startsWith("["))
				return JSONArray.fromObject(value);			
		}
		catch (Exception e)
		{
			// Parse errors become a JedisServiceException, which is unchecked and reaches the
			// callers of all three getters because none of them catch it.
			throw new JedisServiceException(e);
		}

		return JSONNull.getInstance();
	}
}

// EOF
