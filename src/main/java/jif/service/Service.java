package jif.service;

/**
 * 服务接口 
 */
public interface Service {
	/**
	 * 标识服务启动完成之后执行的事情
	 */
	void startup() throws Exception;
	
	/**
	 * 标识服务完成停服前的最终事项
	 */
	void shutdown() throws Exception;
}
