/*
 * Time-limited gift activity that keeps clients up to date. startup runs loadData, which does
 * nothing, registers the object as an hour listener and an event listener, and announces that the
 * activity list has changed. Every hour, hourChanged pushes this activity's sync to each online
 * player. shutdown acts only once CqServer.started is true: it sets needRemove, unregisters events
 * and announces the list change again.
 */
package com.xy.activity.impl;

import com.xy.ObjectAccessor;
import com.xy.activity.AbstractGiftActivityImpl;
import com.xy.cq.CqServer;
import com.xy.service.CqActivityService;
import com.xy.world.player.Player;

import jif.activity.Activity;
import jif.activity.ActivityService;
import jif.event.Event;
import jif.event.EventListener;
import jif.event.EventManager;
import jif.io.ByteStream;
import jif.service.ServiceContainer;
import jif.util.HourListener;
import jif.util.Time;

/**
 * 限时礼包活动
 */
public class TimeLimitGiftActivityImpl extends AbstractGiftActivityImpl implements HourListener,EventListener {
    private Activity activity;

    public TimeLimitGiftActivityImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void end() {
    }

    @Override
    public void save() {
    }

    @Override
    public void load() {
    }

    @Override
    public void clear() {
    }

    @Override
    public void startup() throws Exception {
        loadData();
        // This listener stays registered until needRemoveHourListener returns true, which shutdown
        // arranges.
        Time.addHourListener(this);
        EventManager.getDefault().registerListener(this);
        CqActivityService.notifyActivityListChanged();
    }

    @Override
    public void reload() {
        loadData();
    }

    private void loadData() {
    }

    @Override
    public void shutdown() throws Exception {
        // Before the server has started, shutdown leaves the listeners and needRemove unchanged.
        if(CqServer.started) {
            needRemove = true;
            EventManager.getDefault().unregisterListener(this);
            CqActivityService.notifyActivityListChanged();
        }
    }

    @Override
    public int getActivityType() {
        return 0;
    }

    @Override
    public byte[] toClient(Player player) {
        return null;
    }


    @Override
    public byte[] getReward(Player player, String params) {
        // Always returns an empty serialized stream.
        ByteStream stream = new ByteStream();
        return stream.toArray();
    }

    @Override
    public void hourChanged() {
        // Assumes the registered ActivityService is a CqActivityService. An exception for one
        // player ends the loop for all remaining players.
        CqActivityService service = (CqActivityService) ServiceContainer.getDefault().get(ActivityService.class);
        try {
            for (Player player : ObjectAccessor.players.values()) {
                service.syncActivity(player, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public byte[] syncInfo(Player player) {
        ByteStream stream = new ByteStream();
        stream.write(toClient(player));
        return stream.toArray();
    }

    @Override
    public int[] getEventTypes() {
        // The listener subscribes to no event types.
        return new int[0];
    }

    @Override
    public void handleEvent(Event event) {
    }

    //充值成功的事件
    private void chargeOk (Event event) {
        // The charge event carries the player as source and the product id as param1. Without a
        // player there is nothing to sync.
        Player player = (Player) event.source;
        if (player == null) return;
        String productID = (String) event.param1;
        CqActivityService activityService = (CqActivityService) ServiceContainer.getDefault().get(ActivityService.class);
        activityService.syncActivity(player, this);
    }

    /**
     * Read by needRemoveHourListener and set only by shutdown.
     */
    boolean needRemove = false;
    @Override
    public boolean needRemoveHourListener() {
        return needRemove;
    }

    @Override
    public void clearRedis() {
    }

}
