package com.belmeno.tgpatask.transceivertool.constant;

public enum ErrorCode {
    SUCCESS(0),
    FAILED(-1),
    NO_CALLBACK(1),
    ERROR_AUTH_COS(2),
    ERROR_AUTH_DECRYPT(3),
    ERROR_CONFIG_FUNC_CLOSE(4),
    ERROR_CONFIG_PARAM_INVALID(5),
    ERROR_DATA_DNS_PARSE(6),
    ERROR_DATA_INIT_INVALID(7),
    ERROR_DATA_INIT_PARSE(8),
    ERROR_HTTP_RESP_ERROR(9),
    ERROR_HTTP_RESP_INVALID(10),
    ERROR_HTTP_RESP_NULL(11),
    ERROR_HTTP_TIMEOUT(12),
    ERROR_IP_NOT_IN_WHITELIST(13),
    ERROR_NETENV_UNSUPPORT(14),
    ERROR_NETSTACK_UNSUPPORT(15),
    ERROR_OSVERSION_UNSUPPORT(16),
    ERROR_PARAM_REQ_INVALID(17),
    ERROR_PARAM_TASK_INVALID(18),
    ERROR_PRIVATE_FILE(19),
    ERROR_PROCESS_EXECUTE_READ(20),
    ERROR_PROCESS_NO_CMD(21),
    ERROR_STATUS_UNSUPPORT(22),
    ERROR_SYSTEM_COMPRESS(23),
    ERROR_SYSTEM_FILELIST_EMPTY(24),
    ERROR_SYSTEM_FILE_SIZE(25),
    ERROR_SYSTEM_IO(26),
    ERROR_SYSTEM_NO_FILE(27),
    ERROR_TASK_FAIL_UNKNOWN(28),
    ERROR_TASK_OVER_MAXIMUM(29);

    private final int key;

    ErrorCode(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public String getKeyStr() {
        return String.valueOf(key);
    }

    /** Never null: an unknown code maps to FAILED. */
    public static ErrorCode getByCode(int code) {
        for (ErrorCode errorCode : values()) {
            if (errorCode.key == code) {
                return errorCode;
            }
        }
        return FAILED;
    }
}
