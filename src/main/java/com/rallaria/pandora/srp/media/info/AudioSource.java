/*
 * Holds an audio input type, system or in-game, given as an int or a boolean; the nested class
 * keeps engine name strings and int codes.
 */
package com.rallaria.pandora.srp.media.info;

/**
 * 声音输入源的设置
 */
public class AudioSource {

    public static final int SYSTEM = 0x01;

    public static final int IN_GAME_AUDIO = 0x02;

    public int type;

    public AudioSource(int type) {
        this.type = type;
    }

    public AudioSource(boolean IN_GAME) {
        this.type = IN_GAME ? IN_GAME_AUDIO : SYSTEM;
    }

    public int getAudioType() {
        return type;
    }

    public static class MusicEngineType {

        public static final String WWISE = "Wwise";

        public static final String FMOD = "Fmod";

        public static final int TYPE_UNKNOWN = 0x01;

        public static final int TYPE_WWISE = 0x02;
    }

}
