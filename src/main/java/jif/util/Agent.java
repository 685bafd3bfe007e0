package jif.util;

import java.lang.instrument.Instrumentation;

import jif.util.hotfix.HotSwap;

/**
 * 运行时注入;通过修改此eclipse库的 MENIFEST.MF 文件.不依赖文件名
 * 需要在当前项目生成 jar 然后在运行的 CLASSPATH 中添加这个lib
 */
public class Agent {
	/**
	 * The JVM calls this when the jar is loaded as a Java agent. It keeps Instrumentation for
	 * HotSwap.
	 */
	public static void premain(String agentArgs, Instrumentation inst) {
		try {
			HotSwap.inst = inst;
			System.out.printf("agent ok.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
