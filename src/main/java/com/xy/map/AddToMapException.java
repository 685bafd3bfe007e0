/*
 * Checked exception that VMapManager.playerAddToMap may throw; its four constructors pass the
 * message and cause straight to Exception.
 */
package com.xy.map;

public class AddToMapException extends Exception
{
	public AddToMapException()
	{
		super();
	}

	public AddToMapException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public AddToMapException(String message)
	{
		super(message);
	}

	public AddToMapException(Throwable cause)
	{
		super(cause);
	}

}
