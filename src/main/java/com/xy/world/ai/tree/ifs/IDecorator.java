package com.xy.world.ai.tree.ifs;

/**
 * 此接口定义了树修饰结点
 */
public interface IDecorator extends IBehaviour
{

}
