/*
 * Holds process-wide settings as static constants and static mutable flags, so no instance is ever
 * created. Path constants are built from the JVM's file separator; where it is "/", WEB_BASE_PATH
 * becomes "/WEB-INF/deploy/". The flags are read and written through static accessors and share
 * one copy per class loader. Fields without a setter here, such as key and paramsPath, are
 * protected, so a subclass or same-package code assigns them.
 */
package com.belrivio;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class Config {
    /**
     * Read once, when the class is initialised. Every path constant below concatenates it, so the
     * paths follow the host OS.
     */
    public static final String SEP = System.getProperty("file.separator");// 路径表示符

    /**
     * A literal placeholder string; nothing in this class replaces it with a real directory.
     */
    public final static String CATALINA_HOME = "${catalina.home}";// 路径表示符

    public final static String WEB_BASE_PATH = SEP + "WEB-INF" + SEP + "deploy" + SEP;// web资源根路径
    public final static String WEB_PLATFORM_PATH = SEP + "WEB-INF" + SEP + "platform" + SEP;// web资源根路径

    public static final String LOG4J = "log4j.properties";// 日志配置文件
    public static final String CMD = "cmd.xml";// 指令配置表
    public static final String DATABASE = "database.xml";// 数据库配置文件
    public static final String MEMCACHED = "memcached.txt";// 内存库配置文件

    /**
     * A relative path, "data/" on a "/" system, so the code that opens files with it decides what
     * it is relative to.
     */
    public static final String BASE_PATH = "data" + SEP; // 配置文件默认路径

    public final static String CHARSET = "UTF-8";
    /**
     * Evaluates to "text/html;charset=UTF-8".
     */
    public final static String CONTENT_TYPE = "text/html;" + "charset=" + CHARSET;
    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    protected static Properties pro;

    /**
     * Read by getKey and getkeyBytes, and must be assigned before getkeyBytes is called.
     */
    protected static String key;
    protected static String paramsPath;
    /**
     * Starts true, unlike the other boolean flags, and this class gives it no setter.
     */
    protected static boolean isDebug = true;

    protected static boolean isStart = false;

    protected static boolean isPay = false;// 是否支持支付
    protected static boolean isPayTest = false;// 是否开启充值
    protected static boolean isCheckSystemOpen = false;// 是否检查system_open表限制
    protected static int loginUserNumLimit = 0;// 登录人数限制, <=0为不限制

    public static boolean isTestToB = false; // 自定义调试参数,仅供测试用
    public static boolean isTest = false; // 自定义调试参数,仅供测试用

    protected static boolean isLog; // 是否开启日志总开关
    protected static boolean isCheckDbMd5; // 是否检查db文件md5
    protected static boolean isCheckVersion; // 是否检查版本号
    protected static boolean isMEM; // 是否开启内存数据库

    public static String realPath;

    public static String getKey() {
        return key;
    }

    /**
     * Encodes key as UTF-8. A null key throws NullPointerException, because only the encoding
     * exception is caught. UTF-8 is required on every Java platform, so the empty-array return is
     * reached only through that exception.
     */
    public static byte[] getkeyBytes() {
        try {
            return key.getBytes(Config.CHARSET);
        } catch (UnsupportedEncodingException e) {

        }
        return new byte[0];
    }

    public static String getParamsPath() {
        return paramsPath;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static boolean isStart() {
        return isStart;
    }

    public static void setStart(boolean isStart) {
        Config.isStart = isStart;
    }

    public static boolean isMEM() {
        return isMEM;
    }

    public static boolean isPayTest() {
        return isPayTest;
    }

    public static void setPayTest(boolean isPayTest) {
        Config.isPayTest = isPayTest;
    }

    public static boolean isPay() {
        return isPay;
    }

    public static void setPay(boolean isPay) {
        Config.isPay = isPay;
    }

    public static boolean isCheckSystemOpen() {
        return isCheckSystemOpen;
    }

    public static void setCheckSystemOpen(boolean isCheckSystemOpen) {
        Config.isCheckSystemOpen = isCheckSystemOpen;
    }

    public static int getLoginUserNumLimit() {
        return loginUserNumLimit;
    }

    public static void setLoginUserNumLimit(int loginUserNumLimit) {
        Config.loginUserNumLimit = loginUserNumLimit;
    }

    public static boolean isLog() {
        return isLog;
    }

    public static void setLog(boolean isLog) {
        Config.isLog = isLog;
    }

    public static boolean isCheckDbMd5() {
        return isCheckDbMd5;
    }

    public static void setCheckDbMd5(boolean isCheckDbMd5) {
        Config.isCheckDbMd5 = isCheckDbMd5;
    }

    public static boolean isCheckVersion() {
        return isCheckVersion;
    }

    public static void setCheckVersion(boolean isCheckVersion) {
        Config.isCheckVersion = isCheckVersion;
    }
}
