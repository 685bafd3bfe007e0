/*
 * Hands each update call straight to the inherited SimpleUpdater logic.
 */
package com.xy.cq;

import jif.updater.impl.SimpleUpdater;

public class CqUpdater extends SimpleUpdater{
    
    public CqUpdater() {
    }
    
    @Override
    public void update() {
        super.update();
    }
}
