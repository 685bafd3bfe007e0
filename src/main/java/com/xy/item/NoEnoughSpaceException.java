/*
 * Checked exception for a lack of room, which can carry the template id of the item that did not
 * fit; itemTemplateId stays -1 when no id is given.
 */
package com.xy.item;

public class NoEnoughSpaceException extends Exception
{
    public int itemTemplateId = -1;
    public NoEnoughSpaceException()
    {
        super();
    }

    public NoEnoughSpaceException(String msg)
    {
        super(msg);
        itemTemplateId = -1;
    }

    public NoEnoughSpaceException(int itemTempId, String msg)
    {
        super(msg);
        itemTemplateId = itemTempId;
    }
    
    public NoEnoughSpaceException(int itemTempId)
    {
        super();
        itemTemplateId = itemTempId;
    }
}
