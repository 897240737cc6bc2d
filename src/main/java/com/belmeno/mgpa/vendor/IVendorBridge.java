package com.belmeno.mgpa.vendor;

import java.util.HashMap;

/**
 * Each bridge is one link of a fallback chain: VendorBridgeManager links bridges in list order
 * through setSuccessor and keeps whichever bridge reports a successful connection.
 */
public interface IVendorBridge {

    /**
     * 检查这个桥的通信接口是否可用
     * @return 是否可用的错误码
     */
    VendorErrCode isAvailable();

    /**
     * 获取这个桥的类型
     * @return 返回桥类型
     */
    VendorBridgeType getBridgeType ();

    /**
     * 获取主流程的下一个备用桥
     * @return 桥对象
     */
    IVendorBridge getSuccessor();

    /**
     * 设置下一个备用的桥对象
     *  @param successor 需要设置的桥
     */
    void setSuccessor(IVendorBridge successor);

    /**
     * 检查下一个备用桥
     */
    void checkSuccessor();

    /**
     * 检查厂商的相关所有功能和平台是否可用
     */
    void checkVendorServer();

    /**
     * 获取渠道的系统数据
     *  @param key 获取数据的关键字
     * @param data 额外调用时需要的数据参数
     * @return 对应关键字获取到的渠道数据
     */
    String getSystemData(VendorKey key, String data);

    /**
     * 更新游戏的相关数据到渠道
     * @param gameData 更新的游戏的相关数据集合
     */
    void updateGameInfo(HashMap<Integer, String> gameData);

    /**
     * 更新游戏的相关数据到渠道
     * @param name 更新的游戏的相关数据字段
     * @param value 更新的游戏的相关数据值
     */
    void updateGameInfo(int name, String value);

    /**
     * 更新游戏的相关数据到渠道,并发送给SSP
     * @param name 更新的游戏的相关数据字段
     * @param value 更新的游戏的相关数据值
     */
    void updateGameInfoToSSP(int name, String value);

    /**
     * 更新游戏的相关数据到渠道,并发送给SSP
     * @param gameData 更新的游戏的相关数据集合
     */
    void updateGameInfoToSSP(HashMap<Integer, String> gameData);

    /**
     * 更新游戏的一些数据到渠道
     * @param fpsChange 发送给渠道，渠道需要使用的游戏数据
     */
    void updateGameInfo(String fpsChange);

    /**
     * 检测SSP是否可用
     * @return 可用返回true,不可用返回false
     */
    @Deprecated
    boolean isSSPAvailable ();

    /**
     * 获取SSP设备硬件信息
     * @return 设备的硬件信息
     */
    String getSSPHardwareData();

    /**
     * 工具类
     */
    interface LogTool {
        /**
         * Passed to VendorBridgeManager.setProxyUtils, which hands it to LogUtil.setProxy in place
         * of the default logger.
         */
        boolean isDebugMode();

        void print(String msg);

        void debug(String msg);

        void error(String msg);
    }

    /**
     * Passed to OSUtil.setProxy by setProxyUtils. The manager lowercases the manufacturer to pick
     * its default bridge list.
     */
    interface OSTool {
        String getBrand();

        String getManufacturer();
    }
}
