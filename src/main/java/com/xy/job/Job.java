/*
 * Describes a deferred reflective call: a class name, a method name, a target time and optional
 * arguments, kept serializable so a job can be stored or handed around. run() loads the class by
 * name, builds a fresh instance through its no-argument constructor and invokes the named method
 * on it. Any failure is logged rather than thrown. beforeCheck() lets a caller refuse a job
 * already marked as run or lacking a method name.
 */
package com.xy.job;

import java.io.Serializable;
import java.lang.reflect.Method;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Job implements Serializable, Runnable {

	private static final long serialVersionUID = -1504244625604740914L;

	private Logger logger = LoggerFactory.getLogger(Job.class);

	// 任务ID
	protected String id;
	// 服务名
	protected String serviceName;
	// 方法
	protected String methodName;
	// 执行时间
	protected long jobExceuteTime;
	// 参数
	protected Object[] params;
	// 是否正在执行任务
	private transient boolean isJobRun = false;

	public Job() {
		super();
	}

	public Job(String id, String serviceName, String methodName,
			long jobExceuteTime, Object[] params) {
		this.id = id;
		this.serviceName = serviceName;
		this.methodName = methodName;
		this.jobExceuteTime = jobExceuteTime;
		this.params = params;
	}

	public Job(String id, String serviceName, String methodName,
			long jobExceuteTime) {
		this.id = id;
		this.serviceName = serviceName;
		this.methodName = methodName;
		this.jobExceuteTime = jobExceuteTime;
	}

	/**
	 * Returns false once run() has set the flag, or when methodName is null or empty.
	 */
	protected boolean beforeCheck() {
		// 已经执行过的任务，不允许在执行一次。
		if (isJobRun) {
			return false;
		}
		// 参数为空
		if (StringUtils.isEmpty(methodName)) {
			logger.error("serviceName or methodName is null,jobId={}", id);
			return false;
		}
		return true;
	}

	@Override
	public void run() {
		// The flag is set before the reflective call, so a job whose call throws still counts as
		// run. Because the field is transient, a deserialized copy starts at false.
		isJobRun = true;
		try {
			Class clazz = Class.forName(serviceName);
			if (params == null || params.length == 0) {
				// getDeclaredMethod finds only methods declared on the class itself, not inherited
				// ones. A new instance is made on every run, so no instance state carries over
				// between runs.
				Method method = clazz.getDeclaredMethod(methodName);
				method.invoke(clazz.newInstance());
			} else {
				// 注意这里只适用于单参数调用
				Method method = clazz.getDeclaredMethod(methodName, String.class);// 第一个参数是serviceName类里的方法名，后面的参数是方法的参数类型
				method.invoke(clazz.newInstance(), params[0]);// 参数2 调用方法所需的参数
			}
		} catch (Exception e) {
			// Class-not-found, missing method, missing no-arg constructor and exceptions thrown by
			// the target all end here, so run() never propagates them to its caller.
			logger.error("jobis error jobId={}", id);
			logger.error("job is error serviceName={},methodName={}",
					serviceName, methodName);
			logger.error(e.getMessage(), e);
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public long getJobExceuteTime() {
		return jobExceuteTime;
	}

	public void setJobExceuteTime(long jobExceuteTime) {
		this.jobExceuteTime = jobExceuteTime;
	}

	public boolean isJobRun() {
		return isJobRun;
	}

	public void setJobRun(boolean isJobRun) {
		this.isJobRun = isJobRun;
	}

}
