package jif.service;

/**
 * Services registered by class are looked up by that same class through get.
 */
public interface IServiceContainer {
	/**
	 * 注册服务
	 * @param serviceClass	服务类型
	 * @param service	服务实例
	 */
	<T extends Service> void register(Class<T> serviceClass, T service) throws ServiceException;
	
	/**
	 * 替换服务
	 * @param serviceClass	服务类型
	 * @param service	服务实例
	 */
	<T extends Service> void replace(Class<T> serviceClass, T service);
	
	/**
	 * 注册服务
	 * <p>注册的服务必须是一个无参构造函数，启动的时候自动实例化并注册。</p>
	 * 
	 * @param clazz	服务类型
	 */
	<T extends Service> void register(Class<T> clazz) throws ServiceException;
	
	/**
	 * 取得服务
	 * @param serviceClass	服务类型
	 */
	<T extends Service> T get(Class<T> serviceClass);
	
	/**
	 * 关闭容器
	 */
	void shutdown();
}
