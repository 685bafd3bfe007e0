/*
 * A synchronized doubly linked list of GAgent nodes, threaded through each agent's own prev and
 * next fields rather than through wrapper nodes. A Trove int set of agent ids stops an agent being
 * linked twice. insert keeps ascending priority order by walking from the head, and falls back to
 * add, which appends at the tail. remove unlinks an agent and resets its links so it can be linked
 * again. The size counter is kept by hand next to the links.
 */
package jif.rvo2;

import gnu.trove.set.hash.TIntHashSet;

public class GAgentLinkList {
	// 集合头指针 
	GAgent first;
	// 集合尾指针 
	GAgent last;
	int size;
	/**
	 * Ids of the agents currently linked; insert and add check it before linking.
	 */
	TIntHashSet ids = new TIntHashSet();
	
	public synchronized void clear() {
		this.last = null;
		this.first = null;
		size = 0;
		this.ids.clear();
	}
	
	public synchronized int size() {
		return size;
	}
	
	/**
	 * 插入按照权重
	 */
	public synchronized GAgent insert(GAgent agent, int priority) {
		// An agent that is already present or still linked is returned unchanged. add returns null
		// in the same cases.
		if (ids.contains(agent.id)) {
			return agent;
		}
		
		if (agent.prev != null || agent.next != null) {
			return agent;
		}
		
		GAgent cur = null;
		cur = this.first;
		while (cur != null) {
			// The new agent goes before the first node with an equal or higher priority. For
			// priorities 1,5,5,9, inserting 5 places it before the first 5, so the newest agent
			// leads among equal priorities.
			if (priority <= cur.priority) {
				agent.prev = cur.prev;
				agent.next = cur;
				if (cur.prev != null) {
					cur.prev.next = agent;
				} else {
					this.first = agent;
				}

				cur.prev = agent;
				ids.add(agent.id);
				this.size++;
				return agent;
			}

			cur = cur.next;
		}

		// 说明权重最低
		return this.add(agent);
	}
	
	public synchronized GAgent add(GAgent agent) {
		if (ids.contains(agent.id)) {
			return null;
		}
		
		if (agent.prev != null || agent.next != null) {
			return null;
		}
		
		if (this.first == null) {
			// 集合没有元素
			this.last = agent;
			this.first = agent;
			agent.prev = null;
		} else {
			if (this.first == this.last) {
				this.first.next = agent;
			}
			
			this.last.next = agent;
			agent.prev = this.last;
			this.last = agent;
		}

		agent.next = null;
		ids.add(agent.id);
		this.size++;
		return agent;
	}
	
	public synchronized GAgent remove(GAgent agent) {
		ids.remove(agent.id);
		// An agent with no links can only be the sole element. Otherwise nothing is unlinked and
		// null is returned.
		if (agent.prev == null && agent.next == null) {
			if (this.first == this.last) {
				if (this.first == agent) {
					this.last = null;
					this.first = null;
					size = 0;
					return agent;
				} else {
					size = (this.first == null) ? 0 : 1;
					return null;
				}
			} else {
				return null;
			}
		}

		if (agent.prev == null) {
			// 头指针
			first = agent.next;
			if (first != null) {
				first.prev = null;
			}
		} else if (agent.next == null) {
			// 尾指针
			last = agent.prev;
			if (last != null ) {
				last.next = null;
			}
		} else {
			agent.prev.next = agent.next;
			agent.next.prev = agent.prev;
		}
		// Resetting the links lets add or insert accept this agent again.
		agent.prev = null;
		agent.next = null;
		this.size--;
		return agent;
	}
	
}
