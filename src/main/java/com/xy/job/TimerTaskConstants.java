package com.xy.job;

public class TimerTaskConstants {

	/**
	 * The timed jobs: the class and the one-String-argument method that Job runs by reflection.
	 */
	public enum TimerTaskJobConstants {
		sabac("com.xy.job.TimerTaskService.SabacService", "sabacEnd"),
		heroofdeer("com.xy.job.TimerTaskService.HeroOfDeerActivityEnd", "overGoMap");

		private final String serviceName;
		private final String method;

		TimerTaskJobConstants(String serviceName, String method) {
			this.serviceName = serviceName;
			this.method = method;
		}

		public String getServiceName() {
			return serviceName;
		}

		public String getMethod() {
			return method;
		}
	}
}
