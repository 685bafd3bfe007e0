package com.xy.world.obj;

/**
 * 本对象的组件对象
 *
 */
public interface Component {

    /**
     * 是否可以销毁
     * @return
     */
    boolean isDestroy();
    
    /**
     * 获取组件所属实例对象的ID
     * @return
     */
    int getInstanceId();
    
    /**
     * 是否有效
     * @return
     */
    boolean isValid();
}
