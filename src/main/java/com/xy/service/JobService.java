/*
 * Schedules Job objects to run once at their execution time on a thread pool sized to the
 * processor count. Each job and its ScheduledFuture are kept by job id so the job can be
 * cancelled.
 */
package com.xy.service;

import com.xy.job.Job;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jif.service.Service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobService implements Service {
	private Logger logger = LoggerFactory.getLogger(JobService.class);
	
	private Map<String,Job> jobs = new ConcurrentHashMap<String,Job>();
	private Map<String,ScheduledFuture<?>> futures = new ConcurrentHashMap<String,ScheduledFuture<?>>();
	
	private ScheduledThreadPoolExecutor exec = null;
	
	private boolean start = false;


	@Override
	public void startup() throws Exception {
		// startup is idempotent through start; it must run before startJob or delJob, which use
		// exec.
		if(start) return;
		exec = new ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors());
		start = true;
		logger.info("game job is start....................");
	}
	
	
	
	@Override
	public void shutdown() throws Exception {
		// shutdownNow interrupts running jobs and drops queued ones; the maps are cleared so a
		// later startup begins empty.
		exec.shutdownNow();
		start = false;
		jobs.clear();
		futures.clear();
		
	}
	
	/** 开始一个任务 */
	public void startJob(Job job){
		if (job == null) return;

		
		long delay = job.getJobExceuteTime() - System.currentTimeMillis();
		// A time already past clamps to 0, so the job runs immediately.
		delay = delay < 0 ? 0 : delay;
		
		ScheduledFuture<?> future = exec.schedule(job, delay, TimeUnit.MILLISECONDS);
		jobs.put(job.getId(), job);
		futures.put(job.getId(), future);
	}
	
	/** 结束一个任务 */
	public void delJob(String id){
		Job job = jobs.get(id);
		if(job == null) return;
		ScheduledFuture<?> future = futures.get(id);
		// cancel(true) may interrupt a running job; remove also takes it out of the executor
		// queue.
		future.cancel(true);
		exec.remove((Runnable) future);

		jobs.remove(id);
		futures.remove(id);
		
	}
	

	public void loadJob(){
		
		
	}
	


	
}
