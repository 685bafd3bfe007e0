/*
 * Load test that reads the server address, port and robot count from an XML config when the class
 * loads, then runs that many concurrent tasks, each opening a socket, sending one length-prefixed
 * NPC goods-list request and logging the JSON reply. The static block sets the shared fields and
 * the latch before main runs. main submits one task per robot to a cached pool and waits on the
 * latch, which every task counts down in its finally block. Helpers frame outgoing strings with a
 * 4-byte big-endian length, strip that header from replies, and send HTTP GET requests.
 */
package test;

import com.alibaba.fastjson.JSONObject;
import com.xy.log.SLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 测试用例：
 * 多个机器人并发请求npc商品列表
 */
public class npcTest implements Runnable {

    private static final Logger logger = Logger.getLogger(npcTest.class);
    public static String filePath = "./config/PTconfig.xml";
    public static String socketAddress;
    public static int socketPort;
    /**
     * serverId and intervalTime are read from the config but in this class are only written to the
     * startup log line.
     */
    public static int serverId;
    public static int intervalTime;
    public static long roleCount;
    public static InputStream input;
    /**
     * Starts at zero so that main returns at once if the config cannot be read. Once the config
     * loads it is replaced with a count equal to roleCount.
     */
    public static CountDownLatch countDownLatch = new CountDownLatch(0);
    public static AtomicInteger i = new AtomicInteger(1);//测试角色名序号，每次加一

    static {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        // Only when the root appender named "D" is a FileAppender is its file renamed to a
        // timestamped name; activateOptions makes the appender open the new file.
        Appender appender = LogManager.getLoggerRepository().getRootLogger().getAppender("D");
        if (appender instanceof FileAppender) {
            FileAppender fileAppender = (FileAppender) appender;
            fileAppender.setFile("PTest-" + df.format(new Date()) + ".log");
            fileAppender.activateOptions();
        }

        SAXReader reader = new SAXReader();
        try {
            //1:初始化参数
            input = new BufferedInputStream(new FileInputStream(filePath));
            Document document = reader.read(input);
            Element root = document.getRootElement();
            socketAddress = root.element("socket").elementText("address");
            socketPort = Integer.parseInt(root.element("socket").elementText("port"));
            serverId = Integer.parseInt(root.elementText("serverId"));
            intervalTime = Integer.parseInt(root.elementText("intervalTime"));
            roleCount = Long.parseLong(root.elementText("roleCount"));
            // Sized to roleCount because main starts exactly roleCount tasks and each one counts
            // down once.
            countDownLatch = new CountDownLatch((int) roleCount);

        } catch (FileNotFoundException e) {
            logger.error("FileInputStream Error!", e);
        } catch (DocumentException e) {
            logger.error("XMLDocument reading error!", e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    logger.error(e);
                }
            }
        }
        logger.info(socketAddress + "|" + socketPort + "|severId=" + serverId + "|intervalTime=" + intervalTime + "|robotsCount=" + roleCount);
    }


    @Override
    public void run() {
        // getAndAdd is atomic, so concurrent tasks get distinct names test1, test2 and so on.
        String name = "test" + i.getAndAdd(1);
        String logName = "|" + name + "|";

        //2:请求npc商品列表
        String request =  "service=npc.showGoodsList&npcId=100000043";
        Socket socket = null;
        DataOutputStream out=null;
        DataInputStream in=null;
        try {
            socket = new Socket(socketAddress, socketPort);    // 与服务器建立连接
            out=new DataOutputStream(socket.getOutputStream());
            in=new DataInputStream(socket.getInputStream());
            // The request goes out as a 4-byte length header followed by the request bytes, built
            // by toSocketData.
            out.write(toSocketData(request));
            out.flush();

            byte[] buffer=new byte[1024];
            // A single read of at most 1024 bytes is taken as the whole reply.
            in.read(buffer);

            // 跳过4字节长度头
            String receiveData = new String(buffer,"UTF-8");
            // Drops the four characters decoded from the length header. trim then removes the NUL
            // characters left in the unused tail of the buffer, since trim strips every character
            // up to U+0020.
            receiveData =receiveData.substring(4);
            receiveData = receiveData.trim();


            // The parsed object is discarded. A JSON parse error is not an IOException, but the
            // finally block still counts the latch down.
            JSONObject.parseObject(receiveData);
            logger.info(logName+"1-sendData："+socketAddress+":"+socketPort+"?"+request);
            logger.info(logName+"1-receiveData："+receiveData);

        } catch (IOException e) {
            logger.error(e);
        }finally {
            try {
                //最后关闭所有连接
                if (socket != null) socket.close();
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                logger.error(e);
            }
            // Counting down in finally means a failed connection still releases main.
            countDownLatch.countDown();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        // A cached pool creates threads as tasks arrive, so all robots run at the same time rather
        // than queueing.
        ExecutorService executorService = Executors.newCachedThreadPool();

        logger.info("============测试机器人数量："+roleCount+"===============");
        for (int i=0;i<roleCount;i++){
            executorService.execute(new npcTest());
        }
        // Returns once every task has counted down, or at once if the latch count is zero.
        countDownLatch.await();//阻塞主线程
        executorService.shutdown();
        logger.info("====================所有玩家登陆完毕==============================");
    }

    /**
     * @param bytes 打印byte[]
     */
    public static void printByte(byte[] bytes) {
        for (byte t : bytes) {
            System.out.print(t);
            SLog.info();
        }
    }
    public static int getSocketDataLen(byte[] bytes) {
        return 0;
    }
    public static void socketClient() {
    }

    /**
     * java 二进制转json，跳过前4字节长度头
     * @param bytes 带长度头的字节数据
     * @return 解析出的json对象，数据为空时返回null
     */
    public static JSONObject byteToJson(byte[] bytes){
        // Returns null for an empty array. Otherwise it decodes as UTF-8, removes the first four
        // characters for the header and trims padding before parsing.
        if (bytes.length<=0) return null;
        String jsonStr = "";
        //字节流转字符串
        try {
            jsonStr = new String(bytes,"UTF-8");
            jsonStr = jsonStr.substring(4);
            jsonStr = jsonStr.trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        JSONObject jobj = JSONObject.parseObject(jsonStr);
        return jobj;
    }

    /**
     * socket 传输数据转换：4字节大端长度头 + 数据
     * @param text 要发送的字符串
     * @return 带长度头的字节数据，text为null时返回null
     */
    public static byte[] toSocketData(String text){
        if (text == null){
            return null;
        }else {
            // getBytes uses the platform default charset, so the header counts encoded bytes, not
            // characters.
            byte[] tempByte=text.getBytes();
            int len = tempByte.length;
            byte[] byteStr=new byte[4+len];
            // Writes the length most significant byte first. For len 300 the header is 0,0,1,44:
            // byteStr[3]=300&0xff=44, byteStr[2]=(300>>8)&0xff=1, and the two higher bytes are 0.
            for(int i=0;i<4;i++){
                if (i==0){
                    byteStr[3-i]=(byte) (len & 0xff);
                }
                byteStr[3-i]=(byte) ((len>>8*i) & 0xff);
            }
            int index=4;
            for(byte t:tempByte){
                byteStr[index++]=t;
            }
            return byteStr;
        }
    }


    /**
     * 向指定URL发送GET方法的请求
     * @param url 发送请求的URL
     * @param param 请求参数，请求参数应该是 name1=value1&name2=value2 的形式。
     * @return URL 所代表远程资源的响应结果
     */
    public static String sendGet(String url, String param) {
        String result = "";
        BufferedReader in = null;
        // The parameters are appended after "?" exactly as given, with no encoding.
        String urlNameStr = url + "?" + param;
        try {
            URL realURL = new URL(urlNameStr);
            // 打开和URL之间的连接
            URLConnection connection = (HttpURLConnection)realURL.openConnection();
            // 建立实际的连接
            connection.connect();
            // 获取所有响应头字段
            Map<String, List<String>> map = connection.getHeaderFields();
            // 遍历所有的响应头字段
            for (String key : map.keySet()) {
                // Each header is printed without a line break.
                System.out.print(key + "-->" + map.get(key));
            }
            // 定义 BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // Lines are joined with no separator, so the body's line breaks are lost.
                result += line;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If an exception occurs, this returns whatever was read so far, which is an empty string
        // when nothing was read.
        return result;
    }

}
