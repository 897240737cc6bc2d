package com.melvatia.sdk;

/**
 * Int constants selecting the report channel, defined as 0 to 2.
 */
public interface ReportChannelType {

    /**
     * 指定 Beacon 通道
     */
    int CHANNEL_BEACON = 0;

    /**
     * 指定 TDM 通道
     */
    int CHANNEL_TDM = 1;

    /**
     * 指定 国际通道
     */
    int CHANNEL_INTL = 2;
}
