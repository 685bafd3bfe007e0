/*
 * Ties the marquee queue to the server's startup, shutdown and events. startup registers for
 * events, takes MarqueeManager's queue and runs a single named thread. That thread calls
 * broadcast() every 200 ms until shutdown clears the flag and interrupts its sleep. addSendNotice
 * and test queue marquees built with Builder. handleEvent turns a player event into an online
 * notice through NoticeManager.
 */
package com.xy.marquee;

import com.xy.def.AnnouType;
import com.xy.guild.Guild;
import com.xy.log.LogDecorator;
import com.xy.notice.NoticeManager;
import com.xy.util.TimeUtil;
import com.xy.world.player.Player;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;

import jif.event.Event;
import jif.event.EventListener;
import jif.event.EventManager;
import jif.packethandler.OPHandler;
import jif.service.Service;
import jif.updater.Updatable;

@OPHandler
public class MarqueeService implements EventListener, Service,Updatable {
	public static final LogDecorator log = new LogDecorator(MarqueeService.class);

	MarqueeCall MarqueeCall;
	ExecutorService exec;
	protected PriorityBlockingQueue<Marquee> marquee;

	@Override
	public void startup() throws Exception {
		EventManager.getDefault().registerListener(this);
		this.marquee = MarqueeManager.getDefault().marquee;
		// A single thread sends marquees one at a time; the thread factory names it MarqueeThread.
		this.exec = Executors.newFixedThreadPool(1, (r) -> {
			return new Thread(r, "MarqueeThread");
		});
		MarqueeCall = new MarqueeCall();
		// The flag is set before execute so the loop does not exit on its first check.
		MarqueeCall.running = true;
		exec.execute(MarqueeCall);
	}

	@Override
	public void shutdown() throws Exception {
		// The flag is cleared first because an interrupt alone is only printed and the loop would
		// keep going.
		MarqueeCall.running = false;
		exec.shutdownNow();
	}

	public void test(Player player){
		MarqueeManager.getDefault().addMarquee(new Marquee(AnnouType.MARQUEE_SHABAK_ADVANCE));
		Guild g= new Guild();
        g.setGuildName("跑马灯测试");
        // The guild goes in the second slot, which MARQUEE_SHABAK_END reads. The marquee is sent
        // at the scheduled time, then after gaps of 60 s, 30 s and 10 s, for four sends in all.
        Marquee	marquee = new Marquee.Builder(AnnouType.MARQUEE_SHABAK_END.getValue(), null, g)
                .firstBroadcastTime(TimeUtil.dateStrtoTimestamp("2019/03/28 20:42:00"))
                .announContent("2019/03/23 17:55:00的测试")
                .intervalTime(1 * 60 * 1000, 30 * 1000, 10 * 1000).repetitionCount(4)
                .priority(0).broadcastType(1).build();
        MarqueeManager.getDefault().addMarquee(marquee);
        // Sent at once, then every 60 s, ten times in all.
        marquee = new Marquee.Builder(5, player).intervalTime( 1 * 60 * 1000).repetitionCount(10).build();
        MarqueeManager.getDefault().addMarquee(marquee);
	}

	public void addSendNotice(byte MarqueeType, long starttime, String data, int cuont, int unit,
                              int type, Player player,Object obj){
        // The arguments become {player, obj}; data is used only when the id has no template or is
        // custom. unit is in seconds and is multiplied as an int before widening to long, so
        // values above 2147483 wrap.
        Marquee	marquee = new Marquee.Builder(MarqueeType,player,obj)
                .firstBroadcastTime(starttime).announContent(data)
                .intervalTime(unit * 1000).repetitionCount(cuont)
                .priority(0).broadcastType(type).build();
        MarqueeManager.getDefault().addMarquee(marquee);
    }



	@Override
	public int[] getEventTypes() {
		return new int[] { 
				603,
				604 };
	}

	@Override
	public void handleEvent(Event event) {
		// The event source must be a Player; any other type throws ClassCastException.
		Player player = (Player) event.source;
		if (player == null) {
			return;
		}
		// Only event 603 is acted on; 604 is registered but reaches no case.
		switch (event.type) {
		case 603:
			if (NoticeManager.getDefault().isNoticeSbkOwnerLogin(player.getId())) {
				NoticeManager.getDefault().notice(null, AnnouType.MARQUEE_SHABAK_OWNER_ONLINE, player);
			} else {
				NoticeManager.getDefault().notice(null, AnnouType.MARQUEE_PLAYER_TOP_ONLINE, player);
			}
			break;
		}
	}
	
	class MarqueeCall implements Runnable{
		public volatile boolean running;
		@Override
		public void run() {
			while (running) {
				try {
					try {
						// A runtime exception is printed so the loop keeps running, but the
						// marquee being handled is not re-queued.
						MarqueeManager.getDefault().broadcast();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					// The 200 ms pause means at most five queue heads are examined per second.
					Thread.sleep(200L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public boolean update() {
		
		// Does no per-tick work; the marquee thread drives sending.
		return false;
	}

}
