/*
 * Keeps the process-wide priority queue of pending marquees and sends them to every online player.
 * Each broadcast() call takes at most one marquee, the one with the least priority number. It
 * sends that marquee, re-queues it when it is not yet due, or lets it go. broadcast(List, Marquee)
 * does the sending and re-queues while repetitions remain. MarqueeService shares this queue and
 * calls broadcast() from its own thread.
 */
package com.xy.marquee;

import com.xy.ObjectAccessor;
import com.xy.net.CqPacket;
import com.xy.world.player.Player;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 跑马灯消息
 *
 */
public class MarqueeManager {
	// 跑马灯队列
	protected PriorityBlockingQueue<Marquee> marquee = new PriorityBlockingQueue<>(
			100, Marquee.comparator);

	private static MarqueeManager manager = new MarqueeManager();

	private MarqueeManager() {
	}

	public static MarqueeManager getDefault() {
		return manager;
	}

	public void addMarquee(Marquee m) {
		marquee.add(m);
	}

	public void broadcast() throws InterruptedException {
		// The copy lets the send loop iterate without being affected by players joining or leaving
		// meanwhile.
		List<Player> allPlayers = new ArrayList<>(ObjectAccessor.players.values());

		long now = System.currentTimeMillis();
		// This check comes before take, so the call returns instead of blocking on an empty queue.
		if (marquee.size() < 1) {
			return;
		}
		Marquee m = marquee.take();
		// A positive firstBroadcastTime means a scheduled start; zero means send at once.
		if (m.firstBroadcastTime > 0) {
			if (m.times < 1) {
				if (now >= m.firstBroadcastTime) {
					// The scheduled time is stored rather than now, so later gaps follow the
					// schedule even when a tick runs late. It is set before sending, so the
					// packet's eTime carries it.
					m.currTime = m.firstBroadcastTime;
					broadcast(allPlayers, m);
				} else {
					marquee.add(m);
				}
			} else {
				// Without intervals, a marquee that has already been sent is not re-added and
				// leaves the queue here.
				if (m.interval != null && m.interval.length > 0) {
					long[] interval = m.interval;
					int len = interval.length;
					// times counts the sends already done, so after the first send interval[0]
					// applies. With {60000, 30000, 10000} and times 4, the index clamps to 2 and
					// 10000 is reused.
					int index = m.times > len ? len - 1 : m.times - 1;
					long interv = interval[index];
					if (now >= m.currTime + interv) {
						// Advancing by the interval rather than to now keeps the cadence: with
						// base 1000, interval 60000 and a send at 61150, the base becomes 61000.
						m.currTime += interv;
						broadcast(allPlayers, m);
					} else {
						marquee.add(m);
					}
				}
			}
		} else {
			if (m.times < 1) {
				// An unscheduled first send uses the current time as its base.
				m.currTime = now;
				broadcast(allPlayers, m);
			} else {
				if (m.interval != null && m.interval.length > 0) {
					long[] interval = m.interval;
					int len = interval.length;
					int index = m.times > len ? len - 1 : m.times - 1;
					long interv = interval[index];
					if (now >= m.currTime + interv) {
						m.currTime += interv;
						broadcast(allPlayers, m);
					} else {
						marquee.add(m);
					}
				}
			}
		}

	}

	public void broadcast(List<Player> pList, Marquee m) {
		Iterator<Player> iter = pList.iterator();
		// The packet is built once and the same instance goes to each player.
		CqPacket resp = new CqPacket((short) 3187);
		Objects.requireNonNull(m.content, "Marquee's content is null!!!");
		resp.setData(m.makeSubData());
		while (iter.hasNext()) {
			Player player = iter.next();
			player.send(resp);
		}
		m.times++;
		// With repetition 4 the marquee is sent four times; with 0 or 1 it is sent once.
		if (m.repetition > m.times) {
			marquee.add(m);
		}
	}

	/**
	 * 跑马灯广播
	 *
	 */
	private class MarqueeCall implements Runnable {
		private List<Player> pList;
		Marquee m;

		public MarqueeCall(List<Player> pList, Marquee m) {
			this.pList = pList;
			this.m = m;
		}

		@Override
		public void run() {
			// Sends at once, without the due-time checks made in broadcast().
			broadcast(pList, m);
		}
	}

}
