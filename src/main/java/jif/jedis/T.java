/*
 * Demo task: each run takes the next sequence number and calls one of two DemoUsage demos
 * depending on whether that number is odd or even. The run whose number equals DemoUsage.threadNum
 * waits one second and then sets DemoUsage.exist.
 */
package jif.jedis;

import java.util.concurrent.atomic.AtomicInteger;

class T implements Runnable {
	static final AtomicInteger count = new AtomicInteger(0);

	@Override
	public void run() {
		int current = count.incrementAndGet();

		if (current % 2 == 0) {
			DemoUsage.usageDemo();
		} else {
			DemoUsage.usageDemo2();
		}

		if (current == DemoUsage.threadNum) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			DemoUsage.exist = true; 
		}
	}
}
