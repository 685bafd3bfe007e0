/*
 * Checked exception for too few game items; its message is kept in errMsg, not passed to
 * Exception.
 */
package com.xy.item;

public class NoEnoughGameItemException extends Exception
{
    public String errMsg = null;
    public NoEnoughGameItemException()
    {
    }

    public NoEnoughGameItemException(String eMsg)
    {
        this.errMsg = eMsg;
    }
}
