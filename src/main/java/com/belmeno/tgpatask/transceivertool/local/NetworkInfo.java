/*
 * Measures network quality to one host: latency and packet loss through a native ICMP ping or UDP
 * echo on port 40000, received data rate through UDP on port 41000, and download bandwidth through
 * HTTP on port 42000. Each start method launches a named thread that first resolves _ip into
 * _realIp and then runs one probe. Probes write into shared fields (delay list, send/receive
 * counters, byte and time totals) that getAvgDelay, getAvgLoss, getAvgBandwidth and generateResult
 * read afterwards. Stop methods clear a per-probe run flag that the loops poll, then interrupt the
 * thread. Callers poll isFinishDetect before reading latency results.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;

public class NetworkInfo {
  /**
   * Static, so shared by every instance; when true, latency and loss go through NativeManager.ping
   * instead of a UDP socket.
   */
  public static boolean icmpAvailable;
  /**
   * Static switch for the loss stage of udpDetectDelay; when false the send/receive counters are
   * not touched, so a fresh instance reports -1 from getAvgLoss.
   */
  public static boolean lossDetectAvailable;
  private String _ip = "";      // 域名或者ip地址
  private int _size = 32;       // 包大小
  private int _count = 16;      // 发包次数
  private int _duration = 500;  // 上包时长（单位：ms）
  private int _sotimeout = 200; // socket超时时长（单位：ms）

  /**
   * One entry per latency probe in ms; -1 marks a timeout or exception and -10 marks a ping error
   * result. The list is never cleared, so a second startDelayDetect appends to the first run's
   * entries.
   */
  private ArrayList<Integer> _delayList = new ArrayList<>();// 延时
  private Thread _detectNetThread; // 延时线程
  private Thread _detectRateThread; // 上包速率线程
  private Thread _detectBandwidthThread; // 下包带宽线程
  /**
   * Set true when the delay thread ends, including when address resolution fails, so a poller of
   * isFinishDetect does not wait forever.
   */
  public boolean _delayDetectMainThreadFlag = false;  // 主线程运行是否完毕
  public boolean _udpDetectLossThreadSendFlag = false;  // 发包端运行是否完毕
  public boolean _udpDetectLossThreadRecvFlag = false;  // 接收端运行情况完毕

  private String _clientIp = ""; // 本地ip（内网）
  private String _realIp = ""; // 真实ip
  /**
   * In the UDP loss path the SendPkg thread increments detectSendNum and the ReceivePkg thread
   * increments detectRecvNum; both are reset at the start of each loss stage.
   */
  private long detectSendNum = 0; // 发送包总个数（用于统计丢包率）
  private long detectRecvNum = 0; // 接收包总个数（用于统计丢包率）

  /**
   * Results of udpDetectRate and httpDetectRate in Kb/s; -1 means no measurement was made.
   */
  private long _rate = -1; // 上包平均速率（单位：Kb/s）
  private long _bandwidth = -1; //下包平均速率（单位： Kb/s）

  /**
   * Bytes received and elapsed ms as of the last packet that arrived inside the _duration window.
   */
  private long rateTotalNum = 0;  // 上包速率统计使用
  private long rateTotalTime = 0;  // 上包速率统计使用ms

  private long bandwidthTotalNum = 0;  // 下包带宽统计使用
  private long bandwidthTotalTime = 0;  // 下包带宽统计使用ms

  /**
   * Run flags polled by the probe loops; start methods set them true and stop methods set them
   * false.
   */
  private boolean delayCanRunable = true;
  private boolean rateCanRunable = true;
  private boolean bandwidthCanRunable = true;


  private final int DEFAULTRECEIVEBUFFERSIZE = 1024;
  private final int RATEPORT = 41000;
  private final int UDPPORT = 40000;
  /**
   * Milliseconds between loss packets, also passed to the native ping as its interval.
   */
  private final int sendPkgInterval = 5;
  /**
   * Extra ms the UDP receiver waits after the last send, and the HTTP connect and read timeout.
   */
  private final int receiveWaitTime = 3000;

  /**
   * Payload for every latency and loss probe, sent over UDP and handed to the native ping.
   */
  private byte[] contentBytes = { 0x09, 0x00, 0x09, 0x00, 0x0A, 0x00,
                                  0x00, 0x00, 0x0A, 0x00, 0x00, 0x00,
                                  0x50, 0x10, 0x00, 0x00, 0x00, 0x00,
                                  0x00, 0x00, (byte) 0x86, 0x47, (byte) 0xF3, 0x13 };


  /**
   * size is the request length for the UDP rate probe, count the number of latency and loss
   * packets, duration the measuring window in ms for rate and bandwidth, and socketTimeout the
   * per-probe wait in ms.
   */
  public NetworkInfo(String ip, int size, int count, int duration, int socketTimeout) {
    this._ip = ip;
    this._size = size;
    this._count = count;
    this._duration = duration;
    this._sotimeout = socketTimeout;
  }

  public String getIp() {
    return _ip;
  }

  public String getRealIp() {
    return _realIp;
  }

  public String getClientIp() {
    return _clientIp;
  }

  // 根据延时列表，统计平均延时
  public float getAvgDelay() {
    // Only positive entries count, so the -1 and -10 markers and 0 ms results are left out.
    // Example: [20, -1, 30] gives 50 / 2 = 25.0; a list with no positive entry gives -1.
    int delaySum = 0;
    int count = 0;
    for (int delay : _delayList) {
      if (delay > 0) {
        delaySum += delay;
        count++;
      }
    }

    if (delaySum == 0) {
      return -1;
    }
    return count > 0 ? (float)delaySum / (float)count : -1;
  }

  // 根据发送总数以及接收总数，统计平均丢包率
  public float getAvgLoss() {
    // Returns a fraction, not a percent: 16 sent and 12 received gives 4 / 16 = 0.25. Nothing
    // sent, or more received than sent, gives -1.
    if (detectSendNum > 0 && detectSendNum >= detectRecvNum) {
      return ((float)(detectSendNum - detectRecvNum) / (float)detectSendNum);
    }
    LogUtil.i(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.getAvgLoss] detectSendNum=%d,detectRecvNum=%d", detectSendNum, detectRecvNum));
    return -1;
  }

  public float getAvgBandwidth() {
    if (bandwidthTotalTime > 0) {
      // bytes * 8 / 1024 is kilobits, and * 1000 / ms makes it per second. Example: 256000 bytes
      // in 500 ms gives 2000 * 1000 / 500 = 4000 Kb/s. It is computed in float, unlike the
      // truncated long that httpDetectRate returns.
      return (float)bandwidthTotalNum * 8 / 1024.0f * 1000 / bandwidthTotalTime;
    }
    LogUtil.i(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.getAvgBandwidth] bandwidthTotalNum=%d,bandwidthTotalTime=%d", bandwidthTotalNum, bandwidthTotalTime));
    return -1;
  }

  // 探测延时
  public void startDelayDetect() {
    final String detectNetThreadName = String.format("transceiverDetectNetThread_%s", this._ip);
    // Reset before the thread starts, so isFinishDetect reads false at once and a previous stop
    // does not end the new run.
    delayCanRunable = true; // 在检测前先置为true，可进行检测
    _delayDetectMainThreadFlag = false;
    _detectNetThread = new Thread(new Runnable() {
      @Override
      public void run() {
        LogUtil.i(ConfigConsts.LOG_TAG, "[NetworkInfo.startDelayDetect] detect speedSvr start");
        try {
          // Resolves a host name to an address; _realIp is then used by the probe and appears in
          // the result strings.
          InetAddress serverAddr = InetAddress.getByName(_ip);
          _realIp = serverAddr.getHostAddress();
        } catch (Exception ee) {
          LogUtil.i(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.startDelayDetect] parse ip[%s] error:%s", _ip, ee.toString()));
          _delayDetectMainThreadFlag = true;
          return;
        }
        // If resolution fails, the thread marks the detection finished and returns before this
        // line.
        _delayDetectMainThreadFlag = false;
        // The return value is ignored; results are read from _delayList and the loss counters.
        udpDetectDelay(_realIp, _size);
        _delayDetectMainThreadFlag = true;
        LogUtil.i(ConfigConsts.LOG_TAG, "[NetworkInfo.startDelayDetect] detect speedSvr end");
      }
    }, detectNetThreadName);

    _detectNetThread.start();
  }

  public void stopDelayDetect() {
    // The flag is checked between probes and in the loss wait loop; the interrupt breaks
    // Thread.sleep there, while a blocked socket receive ends only at its timeout.
    delayCanRunable = false;
    if (_detectNetThread != null && _detectNetThread.isAlive()) {
      _detectNetThread.interrupt();
    }
  }

  public boolean isFinishDetect() {
    return _delayDetectMainThreadFlag;
  }

  // 生成测试结果，包含ip、延时、丢包率
  public String generateResult() {
    // Delay prints with two decimals and loss as a fraction with four, so a missing value shows as
    // -1.00 or -1.0000.
    return String.format("%s %s %.2f %.4f", _ip, _realIp, getAvgDelay(), getAvgLoss());
  }

  // 生成测试详情，包含ip、真实ip、本地ip、延时列表
  public String generateDetail() {
    // The delay list prints through ArrayList.toString, e.g. [20, -1, 30].
    return String.format("%s %s %s %s;", _ip, _realIp, _clientIp, _delayList);
  }

  /**
   * Runs _count single latency probes, then, if enabled, a loss stage. Returns -1 when stopped
   * through delayCanRunable and 0 otherwise.
   */
  private long udpDetectDelay(String detectSvrIp, int detectPkgSize) {
    byte[] dataByte = contentBytes;
    // The send packet and the receive buffer are reused across all probes.
    DatagramPacket pack = new DatagramPacket(dataByte, dataByte.length);
    InetSocketAddress svr = new InetSocketAddress(detectSvrIp, UDPPORT);

    byte[] receiveBuffer = new byte[DEFAULTRECEIVEBUFFERSIZE];
    DatagramPacket receivePkg = new DatagramPacket(receiveBuffer, DEFAULTRECEIVEBUFFERSIZE);

    for (int i = 0; i < _count; ++i) {
      try {
        // Checked before each probe, so a stop takes effect within one probe's timeout.
        if (!delayCanRunable) { // 判断当前是否可以继续检测，如否则直接返回
          LogUtil.e(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.udpDetectDelay]ip=%s delayCanRunable is false", detectSvrIp));
          return -1;
        }

        // 是否采用icmp探测
        if (icmpAvailable) {
          // 通过ping方式获取延时
          String delayResult = NativeManager.getInstance().ping(detectSvrIp, this.contentBytes,
                  1, sendPkgInterval, _sotimeout);
          // A single-ping result is parsed by dropping ';' and keeping the part before the first
          // '.', so a result such as "23.456;" records 23.
          if (delayResult != null && delayResult.contains(";") && delayResult.contains(".")) { // ping成功
            ArrayList<String> delayArray = new ArrayList<>(Arrays.asList(delayResult.replaceAll(";", "").split("\\.")));
            int delay = Integer.parseInt(delayArray.get(0));
            this._delayList.add(delay);
          } else if (delayResult != null && delayResult.contains("-10")) { // 未知错误
            this._delayList.add(-10);
          } else { // 超时或其他情况
            this._delayList.add(-1);
          }
        } else {
          // 通过udp方式获取延时
          DatagramSocket udp = new DatagramSocket();
          try {
            udp.setSoTimeout(_sotimeout);
            if (!udp.isConnected()) {
              udp.connect(svr);
            }

            udp.send(pack);
            // Timing starts after send returns and stops after the reply arrives, so the cost of
            // the send call is not counted.
            long beginSystemTime = System.currentTimeMillis();
            udp.receive(receivePkg);

            int timeout = (int)(System.currentTimeMillis() - beginSystemTime);
            this._delayList.add(timeout);
          } finally {
            udp.close();
          }
        }
      } catch (Exception ee) {
        // Any failure, including a parse error of the ping result, records -1, so each probe that
        // runs leaves exactly one entry.
        this._delayList.add(-1);
        LogUtil.e(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.udpDetectDelay]ip=%s %s", detectSvrIp, ee.toString()));
      }
    }

    // 探测丢包
    if (_count > 0 && lossDetectAvailable) {
      // Counters are reset so getAvgLoss reflects only this run.
      detectSendNum = 0;
      detectRecvNum = 0;
      if (icmpAvailable) { // icmp 探测丢包
        String lossResult = NativeManager.getInstance().ping(detectSvrIp, this.contentBytes,
                _count, sendPkgInterval, _sotimeout);
        // Set to _count whatever the result, so both error branches below leave detectRecvNum at 0
        // and give a loss of 1.0.
        detectSendNum = _count; // 包总个数为发包总个数
        if (lossResult != null && lossResult.contains(";") && lossResult.contains(".")) { // ping成功
          // The trailing separator is cut off and each ';' entry that is 0 or more counts as one
          // reply, e.g. "12.5;-1;13.0;" counts 2.
          String[] sub = lossResult.substring(0, lossResult.length() - 1).split(";");
          for (String delayStr : sub) {
            if (Float.parseFloat(delayStr) >= 0) { // 延时不小于0时，算接收一个包
              detectRecvNum++;
            }
          }
        } else if (lossResult != null && lossResult.contains("-10")) { // 未知错误
          LogUtil.e(ConfigConsts.LOG_TAG, "[NetworkInfo.udpDetectDelay]detect "  +
                  "loss by icmp error so return -10");
        } else {
          LogUtil.e(ConfigConsts.LOG_TAG, "[NetworkInfo.udpDetectDelay]detect " +
                  "loss by icmp unknow error, detetc result:" + lossResult);
        }
      } else {
        try {
          // udp 探测丢包
          DatagramSocket lossUdp = new DatagramSocket();
          lossUdp.setSoTimeout(_sotimeout);
          if (!lossUdp.isConnected()) {
            lossUdp.connect(svr);
          }

          // 启动发包线程
          SendPkg sendPkg = new SendPkg();
          sendPkg.setUdpSocket(lossUdp);
          Thread sendThread = new Thread(sendPkg);
          sendThread.start();

          // 启动接收线程
          ReceivePkg receiveTask = new ReceivePkg();
          receiveTask.setUdpSocket(lossUdp);
          Thread receiveThread = new Thread(receiveTask);
          receiveThread.start();

          // 等待发包与接收包完成
          for (int i = 0; i < _count * 2; i++) {
            if (!delayCanRunable) { // 判断当前是否可以继续检测，如否则直接返回
              LogUtil.e(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.udpDetectDelay]ip=%s delayCanRunable is false", detectSvrIp));
              return -1;
            }

            if (receiveTask.getTaskStatus()) { // 接收包完成，则示延时与丢包检测完成，直接返回
              LogUtil.i(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.udpDetectDelay]ip=%s receive pkg task has done", detectSvrIp));
              return 0;
            }

            Thread.sleep(100);
          }
        } catch (Exception ee) {
          LogUtil.e(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.udpDetectDelay]ip=%s %s", detectSvrIp, ee.toString()));
        }
      }
    }
    return 0;
  }

  /**
   * Sends _count copies of the payload sendPkgInterval ms apart through the outer instance's
   * fields.
   */
  class SendPkg implements Runnable {
    private DatagramSocket udpSocket;

    private SendPkg() {}

    void setUdpSocket(DatagramSocket socket) {
      udpSocket = socket;
    };

    @Override
    public void run() {
      int sendCount = 0;
      // True only after all sends complete; the stop path returns with it still false.
      _udpDetectLossThreadSendFlag = false;
      DatagramPacket pack = new DatagramPacket(contentBytes, contentBytes.length);

      for (; sendCount < _count; sendCount++) {
        if (!delayCanRunable) { // 判断当前是否可以继续检测，如否则直接返回
          LogUtil.i(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.SendPkg] interrupt[%s] delaySvr thread, stop send pkg,has send %d[%d] pkgs", _ip, sendCount, _count));
          return;
        }

        try {
          udpSocket.send(pack);
          // Counts only sends that did not throw; a failed send is logged and the loop moves on to
          // the next packet.
          detectSendNum++;
          Thread.sleep(sendPkgInterval);
        } catch (Exception e1) {
          LogUtil.i(ConfigConsts.LOG_TAG, String.format("[%s]send pkg fail:%s", _ip, e1.toString()));
        }
      }
      LogUtil.i(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.SendPkg] nomal done [%s] delaySvr thread, done send pkg,has send %d[%d] pkgs", _ip, sendCount, _count));
      _udpDetectLossThreadSendFlag = true;
    }
  };

  /**
   * Counts replies on the shared socket until a deadline passes or _count replies arrive, then
   * closes the socket and marks itself done for the polling loop.
   */
  class ReceivePkg implements Runnable {
    private DatagramSocket udpSocket;
    /**
     * Set on both exit paths of run, so the waiting loop in udpDetectDelay stops either way.
     */
    private boolean delaytaskDone = false;

    private ReceivePkg() {}

    void setUdpSocket(DatagramSocket socket) {
      udpSocket = socket;
    };

    boolean getTaskStatus() {
      return delaytaskDone;
    };
    @Override
    public void run() {
      int revCount = 0;
      _udpDetectLossThreadRecvFlag = false;
      byte[] revBuffer = new byte[1024];
      DatagramPacket revPkt = new DatagramPacket(revBuffer, 1024);

      long headTime = System.currentTimeMillis();
      // Deadline is the send time of all packets plus receiveWaitTime: 16 packets give 5 * 16 +
      // 3000 = 3080 ms after start.
      long timeout = sendPkgInterval * _count + headTime + receiveWaitTime;
      while (System.currentTimeMillis() < timeout && detectRecvNum < _count) {
        revCount++;
        if (!delayCanRunable) { // 判断当前是否可以继续检测，如否则直接返回
          LogUtil.i(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.ReceivePkg] interrupt[%s] delaySvr thread, stop receive pkg,loop %d times,has receive %d[%d] pkgs", _ip, revCount, detectRecvNum, _count));
          if (udpSocket != null) {
            udpSocket.close();
          }
          delaytaskDone = true;
          return ;
        }

        try {
          // Blocks for up to _sotimeout; a timeout is logged and the loop tries again until the
          // deadline.
          udpSocket.receive(revPkt);
          detectRecvNum++;
        } catch (Exception ee) {
          LogUtil.i(ConfigConsts.LOG_TAG, String.format("at the [%d] time, receive ERROR:%s", revCount, ee.toString()));
        }
      }

      try {
        if (udpSocket != null) {
          // Closing the shared socket also ends sending: a later send in SendPkg throws and is
          // logged.
          udpSocket.close();
        }
      } catch (Exception e) {
        LogUtil.e(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.udpDetectDelay]ip=%s %s", _ip, e.toString()));
      }

      delaytaskDone = true;
      _udpDetectLossThreadRecvFlag = true;
    }
  };

  // 探测速率
  private long udpDetectRate(String ip, int size) {
    long realCostTime, totalCostTime = System.currentTimeMillis();
    long currentTime = System.currentTimeMillis();
    int loopCount = 0;
    long recvTotalByte = 0;

    DatagramSocket udp = null;
    try {
      udp=new DatagramSocket();
      udp.setSoTimeout(_duration);

      //发送建立连接协议数据包
      InetSocketAddress svr = new InetSocketAddress(ip, RATEPORT);
      byte[] bytBuff = new byte[size];
      byte[] receiveBuffer = new byte[DEFAULTRECEIVEBUFFERSIZE];

      // Request layout: bytes 0-1 hold size and bytes 2-3 hold _duration, both cut to short and
      // big-endian, followed by the current time in ms as decimal ASCII from byte 4. size must
      // leave room for that time string, or arraycopy throws and is logged.
      byte[] sendBuff = intToBytesBig((short)size);
      bytBuff[0] = sendBuff[0];
      bytBuff[1] = sendBuff[1];

      byte[] sendDurationBuff = intToBytesBig((short)_duration);
      bytBuff[2] = sendDurationBuff[0];
      bytBuff[3] = sendDurationBuff[1];

      // 将系统时间发给服务端
      sendBuff = String.valueOf(System.currentTimeMillis()).getBytes();
      System.arraycopy(sendBuff, 0, bytBuff, 4, sendBuff.length);

      DatagramPacket pack = new DatagramPacket(bytBuff,bytBuff.length);
      if (!udp.isConnected()) {
        udp.connect(svr);
      }
      udp.send(pack);

      // 重置开始时间
      currentTime = System.currentTimeMillis();
      totalCostTime = currentTime;

      while (rateCanRunable) {
        DatagramPacket receivePkg = new DatagramPacket(receiveBuffer, DEFAULTRECEIVEBUFFERSIZE);
        udp.receive(receivePkg);
        currentTime = System.currentTimeMillis();

        // The packet that lands past the window is added to recvTotalByte, and to the final speed,
        // but not to rateTotalNum.
        recvTotalByte += receivePkg.getLength();
        realCostTime = currentTime - totalCostTime;
        if (realCostTime <= _duration) {
          loopCount++;
          rateTotalNum = recvTotalByte;
          rateTotalTime = realCostTime;
        } else {
          break;
        }
      }
      try {
        udp.close();
      } catch (Exception ee) {
        LogUtil.e(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.udpDetectRate]ip=%s %s", ip, ee.toString()));
      }

    } catch (Exception ee) {
      LogUtil.e(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.udpDetectRate]ip=%s %s", ip, ee.toString()));
      if (udp != null) {
        udp.close();
      }
    }

    realCostTime = currentTime - totalCostTime;
    LogUtil.i(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.udpDetectRate]%s count=%d cost=%d total=%d", _realIp, loopCount, realCostTime, recvTotalByte));

    if (realCostTime > 0) {
      // Integer maths truncates at each step: 102400 bytes in 500 ms gives 800 * 1000 / 500 = 1600
      // Kb/s.
      long speed = recvTotalByte * 8 / 1024 * 1000 / realCostTime; // Kb/s
      return speed;
    } else {
      return -1;
    }
  }

  // http方式检测下载速率
  // http方式不用像udp多次发送请求，直接连接，开始接收数据即可
  private long httpDetectRate(String ip, int size) {
    long realCostTime, totalCostTime = System.currentTimeMillis();
    long currentTime = System.currentTimeMillis();
    int loopCount = 0;
    long recvTotalByte = 0;

    URLConnection connection = null;
    BufferedInputStream bis = null;
    try {
      String httpRate = String.format("http://%s:42000/testdownload", ip);
      URL url = new URL(httpRate);
      connection = url.openConnection();
      connection.setConnectTimeout(receiveWaitTime);
      connection.setReadTimeout(receiveWaitTime);
      bis = new BufferedInputStream(connection.getInputStream());

      byte[] receiveBuffer = new byte[DEFAULTRECEIVEBUFFERSIZE];
      currentTime = System.currentTimeMillis();
      // Timing starts once the stream is open, so connect and response header time are excluded.
      totalCostTime = currentTime;

      int numRead = 0;
      while (bandwidthCanRunable) {
        numRead = bis.read(receiveBuffer);
        if (numRead < 0) { // 数据已读完
          break;
        }
        currentTime = System.currentTimeMillis();
        recvTotalByte += numRead;

        realCostTime = currentTime - totalCostTime;
        if (realCostTime <= _duration) {
          loopCount++;
          bandwidthTotalNum = recvTotalByte;
          bandwidthTotalTime = realCostTime;
        } else {
          break;
        }
      }
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (bis != null) {
          bis.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      // Only an HTTP connection has a disconnect method; other URLConnection types are left as
      // they are.
      if (connection instanceof HttpURLConnection) {
        ((HttpURLConnection) connection).disconnect();
      }
    }

    realCostTime = currentTime - totalCostTime;
    LogUtil.i(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.httpDetectRate]%s count=%d(循环次数),cost=%d(ms), total=%d(byte)", _realIp, loopCount, realCostTime, recvTotalByte));

    if (realCostTime > 0) {
      // Kb/s
      return recvTotalByte * 8 / 1024 * 1000 / realCostTime;
    } else {
      return -1;
    }
  }

  /**
   * On resolution failure the thread returns without touching _rate, which keeps its earlier
   * value.
   */
  public void startRateDetect() {
    rateCanRunable = true;
    final String detectRateThreadName = String.format("transceiverDetectRateThread_%s", this._ip);
    _detectRateThread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          InetAddress serverAddr = InetAddress.getByName(_ip);
          _realIp = serverAddr.getHostAddress();
        } catch (Exception ee) {
          LogUtil.i(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.startRateDetect] parse ip error:%s", ee.toString()));
          return;
        }

        // Totals reset before each probe so values from a previous run do not carry over.
        rateTotalNum = 0;
        rateTotalTime = 0;

        LogUtil.i(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.startRateDetect] detect[%s] rateSvr start", _realIp));
        _rate = udpDetectRate(_realIp, _size);
        LogUtil.i(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.startRateDetect] detect[%s] rateSvr end", _realIp));
      }
    }, detectRateThreadName);

    _detectRateThread.start();
  }

  public void stopRateDetect() {
    // The flag is checked only at the top of the receive loop; a blocked receive ends at its
    // _duration timeout.
    rateCanRunable = false;
    if (_detectRateThread != null && _detectRateThread.isAlive()) {
      _detectRateThread.interrupt();
      LogUtil.i(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.stopRateDetect] interrupu[%s] rateSvr thread", _realIp));
    }
  }

  // http方式探测下载带宽
  public void startBandwidthDetect() {
    bandwidthCanRunable = true;
    final String detectRateThreadName = String.format("transceiverDetectBandwidthThread_%s", this._ip);
    _detectBandwidthThread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          InetAddress serverAddr = InetAddress.getByName(_ip);
          _realIp = serverAddr.getHostAddress();
        } catch (Exception ee) {
          LogUtil.i(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.startBandwidthDetect] parse ip error:%s", ee.toString()));
          return;
        }

        // Reset so getAvgBandwidth returns -1 if this run receives nothing inside the window.
        bandwidthTotalNum = 0;
        bandwidthTotalTime = 0;

        LogUtil.i(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.startBandwidthDetect] detect[%s] bandwidthSvr start", _realIp));
        _bandwidth = httpDetectRate(_realIp, _size);
        LogUtil.i(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.startBandwidthDetect] detect[%s] bandwidthSvr end", _realIp));
      }
    }, detectRateThreadName);

    _detectBandwidthThread.start();
  }

  public void stopBandwidthDetect() {
    // The flag is checked between reads; a blocked read ends at the receiveWaitTime timeout.
    bandwidthCanRunable = false;
    if (_detectBandwidthThread != null && _detectBandwidthThread.isAlive()) {
      _detectBandwidthThread.interrupt();
      LogUtil.i(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.stopBandwidthDetect] interrupu[%s] bandwidthSvr thread", _realIp));
    }
  }

  /**
   * Two-byte big-endian encoding, high byte first: 500 gives 0x01, 0xF4.
   */
  private static byte[] intToBytesBig(short i) {
    byte[] b = new byte[2];
    b[0] = (byte)((i>>8) & 0xFF);
    b[1] = (byte)(i & 0xFF);
    return b;
  }
}
