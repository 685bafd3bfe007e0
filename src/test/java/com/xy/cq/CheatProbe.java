package com.xy.cq;

/** The class the load and hotfix cheats run and redefine in ChatCheatTest's child server. */
public class CheatProbe implements Runnable {
	public void run() {
		System.out.println("cheat-probe-before");
	}
}
