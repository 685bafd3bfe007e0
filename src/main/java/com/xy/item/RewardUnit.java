/*
 * A single reward entry holding its kind, item id, count and display name, plus a drop rate and
 * param. It is built either from a type, id and count, or from bytes written by toBytes. It is
 * sent to clients through a Packet.
 */
package com.xy.item;

import com.xy.data.DataService;
import com.xy.def.RewardType;
import com.xy.template.StditemsTemplate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jif.net.Packet;

/**
 * 奖励结构
 * 
 */
public class RewardUnit
{
    public RewardType type;
    public String     name;             //名称
    public int        count;
    public int        itemId;
    protected int     dropRate;         //掉落概率
    protected int     param;

    public RewardUnit(RewardType type,int itemID,int count)
    {
        this.type = type;
        this.count = count;
        // A newly built reward always gets a drop rate of 1; only readBytes can set another value.
        this.dropRate = 1;
        this.itemId = itemID;
        // The enum constant name is the fallback name; item and equipment rewards replace it with
        // the template's name when DataService has a template for itemId.
        this.name = type.name();
        
        if(type == RewardType.ITEM || type == RewardType.EQUIP)
        {
            StditemsTemplate stditemsTemplate = (StditemsTemplate) DataService.instance.getTemplate(StditemsTemplate.class,this.itemId);
            if(stditemsTemplate != null)
                this.name = stditemsTemplate.getName();
        }
    }
    
    public RewardUnit(byte[] bytes)
    {
        readBytes(bytes);
    }

    public void toPacket(Packet pt)
    {
        // The packet form leaves out dropRate and uses writeString, so it is not the byte layout
        // that readBytes expects.
        pt.writeInt(type.getValue());
        pt.writeInt(itemId);
        pt.writeInt(count);
        pt.writeString(name);
    }
    
    public byte[] toBytes()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try
        {
            // Fields are written in the order type, itemId, count, dropRate, name, and readBytes
            // reads them back in exactly that order; param is never stored.
            dos.writeInt(type.getValue());
            dos.writeInt(itemId);
            dos.writeInt(count);
            dos.writeInt(dropRate);
            dos.writeUTF(name);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }
    
    public void readBytes(byte[] bytes)
    {
        // Empty input leaves every field at its Java default, so type stays null and count is 0.
        if(bytes.length == 0)
            return;
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bis);
        try
        {
            type = RewardType.getType(dis.readInt());
            itemId = dis.readInt();
            count = dis.readInt();
            dropRate = dis.readInt();
            // An IOException, for instance from truncated bytes, is only printed; fields read
            // before it stay set and the rest keep their previous values.
            name = dis.readUTF();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
