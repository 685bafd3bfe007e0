/*
 * Checked exception that carries neither a message nor a cause.
 */
package jif.transaction;

// 数值不足异常
public class NoEnoughValueException extends Exception
{
	public NoEnoughValueException()
	{
	}
}
