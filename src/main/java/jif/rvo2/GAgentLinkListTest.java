/*
 * Stress-tests GAgentLinkList with 10000 agents that have random priorities from 0 to 99 and
 * sequential player instance ids. A background thread loops forever, randomly adding agents
 * through add or insert and removing them, while an ArrayList mirrors which agents should be
 * linked. After each round it walks the list from first and counts the nodes. It throws
 * IllegalAccessError unless that count, the mirror's size and the list's size field all agree.
 */
package jif.rvo2;

import com.xy.log.SLog;
import com.xy.world.player.Player;

import java.util.ArrayList;
import java.util.Random;

public class GAgentLinkListTest {

	public static void main(String[] args) {
		test1();
	}
	
	public static void test2() {
		
	}
	
	public static void test1() {
		final GAgentLinkList list = new GAgentLinkList();
		final GAgent[] agents = new GAgent[10000];
		Random rnd = new Random();
		for (int i=0; i<agents.length; i++) {
			int priority = rnd.nextInt(100);
			Player player = new Player();
			player.setInstanceId(i);
			// Agents are built with a null manager, so only the list logic is exercised.
			agents[i] = new GAgent(null, player, priority);
		}
		
		Thread th = new Thread(new Runnable() {
			ArrayList<GAgent> allAgents = new ArrayList<GAgent>();
			@Override
			public void run() {
				while (true) {
					int addCount = rnd.nextInt(10);
					for (int i=0; i<addCount; i++) {
						int index = rnd.nextInt(agents.length);
						GAgent agent = agents[index];
						// The mirror check keeps an agent from being added twice, so the expected
						// count stays exact.
						if (!allAgents.contains(agent)) {
							allAgents.add(agent);
							boolean add = rnd.nextBoolean();
							if (add) {
								list.add(agent);
								SLog.info("add=" + agent.unit.getInstanceId());
							} else {
								list.insert(agent, agent.priority);
								SLog.info("insert=" + agent.unit.getInstanceId());
							}
						}
					}
					
					int removeCount = rnd.nextInt(10);
					for (int i=0; i<removeCount; i++) {
						// The bound is size+1 so some draws remove nothing. With size 3 the index
						// is 0 to 3, and 3 is skipped.
						int index = rnd.nextInt(allAgents.size() + 1);
						if (index < allAgents.size()) {
							GAgent agent = allAgents.get(index);
							if (allAgents.contains(agent)) {
								list.remove(agent);
								allAgents.remove(index);
								SLog.info("remove=" + agent.unit.getInstanceId());
							}
						}
					}
					
					SLog.info("size=" + list.size);
					int count = 0;
					GAgent agent = list.first;
					while (agent != null) {
						count++;
						agent = agent.next;
					}
					if (!(count == allAgents.size() && count == list.size)) {
						throw new IllegalAccessError();
					}
				}
			}
		});
		th.start();
	}
	
}
