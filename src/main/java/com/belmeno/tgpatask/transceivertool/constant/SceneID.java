package com.belmeno.tgpatask.transceivertool.constant;

public enum SceneID {
    START("1"),
    MAIN_UI("2");

    private final String sceneID;

    SceneID(String sceneID) {
        this.sceneID = sceneID;
    }

    public String getSceneID() {
        return sceneID;
    }
}
