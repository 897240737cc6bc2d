/*
 * Holds a set of collection and reporting settings read from a strategy template: on/off switches,
 * polling cycles, a target host and port, and tuning numbers. Every field starts at a default.
 * get() reads each field except mBatteryCycle by key, using that same default, so a strategy
 * missing a key yields the field's initial value. A null strategy yields an instance built
 * entirely from the initializers.
 */
package com.valneria.gpm.gem.core.game;

import com.valneria.gpm.template.CCStrategyTemplate;
import com.valneria.gpm.utils.GPMLogger;

/**
 * 保存策略的类
 */

public class ControllerInfo
{
    /**
     * 错误码
     */
    int errCode = 1;
    
    /**
     * 错误信息
     */
    String errMsg = "useDefaultValue";
    
    /**
     * 接收包的地址
     */
    String sip = "speed.gsdk.example";
    
    /**
     * 接收包的端口号
     */
    int sport = 17000;
    
    /**
     * 是否开启FPS采集
     */
    int fps = 1;
    
    /**
     * 是否开启网络延时采集值
     */
    int ping = 1;
    
    /**
     * 是否开启CPU采集
     */
    int cpu = 1;
    
    /**
     * 是否开启内存采集
     */
    int mem = 1;
    
    /**
     * 是否开启电池电量和温度采集
     */
    int battery = 1;
    
    /**
     * 是否开通网络流量采集
     */
    int netflow = 1;
    
    /**
     * 网络结果上报间隔
     */
    int frequency = 2000;

    /**
     * 策略参数fcntx0
     */
    public int fcntx0 = 20;
    
    /**
     * 策略参数pcntx00
     */
    int pcntx00 = 200;
    
    /**
     * 策略参数lfps1
     */
    public int lfps1 = 5;
    
    /**
     * 策略参数lfps2
     */
    public int lfps2 = 8;
    
    /**
     * 策略参数lfps3
     */
    public int lfps3 = 15;
    
    /**
     * 是否采集手机信号
     */
    int wifi = 1;
    
    /**
     * FPS采集组件的轮询周期,默认5s
     */
    int fps_cycle = 5000;
    
    /**
     * CPU采集模块轮询周期,默认5s
     */
    int cpu_cycle = 5000;
    
    /**
     * 信号采集轮询周期
     */
    int signal_cycle = 5000;
    
    /**
     * 自定义的参数
     */
    String speedlist = "useDefaultValue";

    /**
     * Battery的轮询周期
     */
    int mBatteryCycle = 30000;

    /**
     * Reachable only from get(), which uses it when the strategy is null; all fields then keep
     * their initializers, including errCode 1 and errMsg "useDefaultValue".
     */
    private ControllerInfo(){

    }
    
    /**
     * Takes twenty-one positional values, most of them int, so swapping two arguments still
     * compiles; the call in get() must keep this exact order. mBatteryCycle is not a parameter and
     * stays at 30000.
     */
    public ControllerInfo(int errno, String errmsg, String sip, int sport, int fps, int ping, int cpu, int mem, int battery, int netflow,
            int frequency, int fcntx0, int pcntx00, int lfps1, int lfps2, int lfps3, int wifi, int fps_cycle, int cpu_cycle, int signal_cycle,
            String speedlist)
    {
        errCode = errno;
        errMsg = errmsg;
        this.sip = sip;
        this.sport = sport;
        this.fps = fps;
        this.ping = ping;
        this.cpu = cpu;
        this.mem = mem;
        this.battery = battery;
        this.netflow = netflow;
        this.frequency = frequency;
        this.fcntx0 = fcntx0;
        this.pcntx00 = pcntx00;
        this.lfps1 = lfps1;
        this.lfps2 = lfps2;
        this.lfps3 = lfps3;
        this.wifi = wifi;
        this.fps_cycle = fps_cycle;
        this.cpu_cycle = cpu_cycle;
        this.signal_cycle = signal_cycle;
        this.speedlist = speedlist;
    }
    
    /**
     * 从策略中读取值到模型中
     *
     */
    public static ControllerInfo get(CCStrategyTemplate gemStrateyClassify)
    {
        // A null strategy is logged as an error and answered with defaults rather than an
        // exception.
        if (gemStrateyClassify == null)
        {
            GPMLogger.e("GEM strtegy is null");
            return new ControllerInfo();
        }
        
        // 错误码
        int errno = gemStrateyClassify.getInt("errno", 1);
        // The error code is only logged here; nothing in this method branches on its value.
        GPMLogger.w("GEM ERROR CODE: " + errno);
        
        // 错误信息
        String errmsg = gemStrateyClassify.getString("errmsg", "useDefaultValue", "useDefaultValue");
        
        // 网络延时上报
        int ping = gemStrateyClassify.getInt("ping", 1);
        
        // 网络延时上报频率
        int frequency = gemStrateyClassify.getInt("frequency", 2000);
        
        int pcntx00 = gemStrateyClassify.getInt("pcntx00", 200);
        
        // 接收包的地址
        String sip = gemStrateyClassify.getString("sip", "speed.gsdk.example", "speed.gsdk.example");
        
        // 接收包的port
        int sport = gemStrateyClassify.getInt("sport", 17000);
        
        // FPS是否采集上报
        int fps = gemStrateyClassify.getInt("fps", 1);
        
        // FPS上报轮询频率
        int fps_cycle = gemStrateyClassify.getInt("fps_cycle", 5000);
        
        // The lfps values, like pcntx00 and fcntx0, are copied as read with no range or ordering
        // checks, so an lfps1 larger than lfps2 is kept as is.
        int lfps1 = gemStrateyClassify.getInt("lfps1", 5);
        
        int lfps2 = gemStrateyClassify.getInt("lfps2", 8);
        
        int lfps3 = gemStrateyClassify.getInt("lfps3", 15);
        
        // CPU是否采集上报
        int cpu = gemStrateyClassify.getInt("cpu", 1);
        
        // Mem是否采集上报
        int mem = gemStrateyClassify.getInt("mem", 1);
        
        // CPU上报轮询频率
        int cpu_cycle = gemStrateyClassify.getInt("cpu_cycle", 5000);
        
        // 信号是否采集上报
        int wifi = gemStrateyClassify.getInt("wifi", 1);
        
        // 信号上报轮询频率
        int signal_cycle = gemStrateyClassify.getInt("signal_cycle", 5000);
        
        // 电池电量和温度是否采集上报
        int battery = gemStrateyClassify.getInt("battery", 1);
        
        // 网络是否采集上报
        int netflow = gemStrateyClassify.getInt("netflow", 1);
        
        int fcntx0 = gemStrateyClassify.getInt("fcntx0", 20);
        
        // 自定义上报字段
        String speedlist = gemStrateyClassify.getString("speedlist", "useDefaultValue", "useDefaultValue");
        
        // Arguments follow the constructor's order, not the order the keys were read above; for
        // example, pcntx00 is read right after frequency but is passed after fcntx0.
        return new ControllerInfo(errno, errmsg, sip, sport, fps, ping, cpu, mem, battery, netflow, frequency, fcntx0, pcntx00, lfps1, lfps2, lfps3, wifi,
                fps_cycle, cpu_cycle, signal_cycle, speedlist);
        
    }
}
