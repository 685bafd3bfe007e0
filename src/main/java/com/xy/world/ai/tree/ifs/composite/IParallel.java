package com.xy.world.ai.tree.ifs.composite;

import com.xy.world.ai.tree.ifs.IComposite;

/**
 * 树结点 并行 <br>
 */
public interface IParallel extends IComposite
{

}
