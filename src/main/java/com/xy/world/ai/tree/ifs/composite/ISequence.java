package com.xy.world.ai.tree.ifs.composite;

import com.xy.world.ai.tree.ifs.IComposite;

/**
 * 树结点 顺序<br>
 */
public interface ISequence extends IComposite
{

}
