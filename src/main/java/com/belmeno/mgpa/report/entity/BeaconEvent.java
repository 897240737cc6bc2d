package com.belmeno.mgpa.report.entity;

public enum BeaconEvent {
    VMP_IN_GAME_PRE_DOWNLOAD("vmp_in_game_pre_download"),
    VMP_PRE_DOWNLOAD_FILE_DELETE("vmp_pre_download_file_delete");

    private final String value;

    BeaconEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
