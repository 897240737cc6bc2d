/*
 * When the strategy's "domain" switch is on, probes six slots of host and port read from the
 * strategy by resolving each name and opening a TCP socket. It then reports one event that maps d1
 * through d6 to underscore-joined result strings. The work runs synchronously on the calling
 * thread, so a call can block for the DNS lookups plus up to three seconds per connect attempt.
 */
package com.valneria.gpm.gem.core.connect;

import com.valneria.gpm.gem.base.report.GemReportHelper;
import com.valneria.gpm.gem.base.utils.CollectionCompat;
import com.valneria.gpm.template.CCStrategyTemplate;
import com.valneria.gpm.utils.GPMLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Map;

/**
 * Description: 网络连通情况测试
 */
public final class ConnectivityTester
{
    
    /******************************************* 成员变量 *******************************************/
    
    private final GemReportHelper mGemReportHelper;
    private final CCStrategyTemplate mCCStrategyTemplate;
    
    
    /**
     * 构造一个测试器
     */
    public ConnectivityTester(CCStrategyTemplate ccStrategyTemplate, GemReportHelper gemReportHelper)
    {
        mCCStrategyTemplate = ccStrategyTemplate;
        mGemReportHelper = gemReportHelper;
    }
    
    
    /**
     * 检测网络联通状态的方法
     */
    public void testConnectivity()
    {
        // Missing dependencies only log a warning, and no event is sent.
        if (null == mCCStrategyTemplate || null == mGemReportHelper)
        {
            GPMLogger.w("[ConnectivityTester] testConnectivity: null == mCCStrategyTemplate || null == mGemReportHelper");
            return;
        }
        
        // 先检查是否打开连通性检测
        boolean isOpen = mCCStrategyTemplate.getBool("domain", false);
        if (!isOpen)
        {
            return;
        }
        
        // 通过socket连接的方式检测网络连通情况
        Map<String, String> connectMap = CollectionCompat.createMap(6);
        connectMap.put("d1", getSocketConnectivity("domain1", "port1"));
        connectMap.put("d2", getSocketConnectivity("domain2", "port2"));
        connectMap.put("d3", getSocketConnectivity("domain3", "port3"));
        connectMap.put("d4", getSocketConnectivity("domain4", "port4"));
        connectMap.put("d5", getSocketConnectivity("domain5", "port5"));
        connectMap.put("d6", getSocketConnectivity("domain6", "port6"));
        
        // 上报连通性
        mGemReportHelper.reportEvent("gsdk_report_con", connectMap);
    }
    
    
    /**
     * 从策略中读取域名和端口，尝试socket连接并返回结果字符串
     */
    private String getSocketConnectivity(String domainKey, String portKey) {
        final String fallbackD = "0.0.0.0";
        // Keys are read per slot, so domain3 and port3 feed d3; an absent port reads as 0.
        String defaultDomain = mCCStrategyTemplate.getString(domainKey, fallbackD, fallbackD);
        int defaultPort = mCCStrategyTemplate.getInt(portKey, 0);
        return getSocketConnectivity(defaultDomain, defaultPort);
    }    
    
    
    /**
     * 尝试socket连接请求域名，并返回结果字符串
     */
    private static String getSocketConnectivity(String defaultDomain, int defaultPort)
    {
        // A missing domain returns at once without network access, and port 0 is written as -1;
        // for example, port 0 gives "-1_-1_-1_-1_-1_-1" and port 443 gives "-1_-1_-1_-1_443_-1".
        if (null == defaultDomain || (null != defaultDomain && defaultDomain.length() == 0))
        {
            return "-1_-1_-1_-1_" + (0 == defaultPort ? -1 : defaultPort) + "_-1";
        }
        
        Socket socket = new Socket();
        String ip = "-1";
        long conTime = -1;
        String httpdns = getHttpDns(defaultDomain);
        // 检查域名是否可用
        long ts1 = System.currentTimeMillis();
        boolean isConnected = false;
        try
        {
            ip = InetAddress.getByName(defaultDomain).getHostAddress();
            long ts2 = System.currentTimeMillis();
            // conTime measures only the name lookup, not the TCP connect that follows.
            conTime = ts2 - ts1;
            
            SocketAddress sockaddr = new InetSocketAddress(defaultDomain, defaultPort);

            // A lookup or connect failure lands in the catch. If the lookup failed, ip and conTime
            // stay at -1; in either case isConnected stays false.
            socket.connect(sockaddr, 3 * 1000); // 3秒超时
            
            isConnected = socket.isClosed() || !socket.isConnected() ? false : true;
            socket.close();
            
        } catch (Exception e) {
            GPMLogger.w("getSocketConnectivity error:" + e.getMessage());
        }
        finally
        {
            try
            {
                // Runs on every path; closing a socket that is already closed has no effect.
                socket.close();
            }
            catch (IOException e)
            {
                GPMLogger.w("getSocketConnectivity close socket error:" + e.getMessage());
            }
        }

        return defaultDomain + "_" + conTime + "_" + ip + "_" + httpdns+ "_" + defaultPort + "_" + isConnected;
    }

    // HttpDns解析未启用, 固定返回"-1"
    private static String getHttpDns(String host){
        return "-1";

    }
}
