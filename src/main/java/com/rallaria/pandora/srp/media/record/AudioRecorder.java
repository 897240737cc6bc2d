/*
 * Declares an audio capture source: setup and lifecycle calls, reads into a ByteBuffer or byte
 * array, and queries for the audio format.
 */
package com.rallaria.pandora.srp.media.record;

import java.nio.ByteBuffer;

public interface AudioRecorder {

    boolean init();

    int read(ByteBuffer buffer, int dst_size);

    int read(byte[] buffer, int offset, int size);

    int getChannelCount();

    int getSampleRate();

    int getBitsPerSample();

    int getBitRate();

    int getChannelMask();

    int getSamplesPerFrame();

    void start();

    void stop();

    void release();
}
