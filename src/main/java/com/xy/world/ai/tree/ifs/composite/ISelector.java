package com.xy.world.ai.tree.ifs.composite;

import com.xy.world.ai.tree.ifs.IComposite;

/**
 * 树结点 选择器<br>
 */
public interface ISelector extends IComposite
{

}
