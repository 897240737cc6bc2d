package com.belmeno.mgpa.gradish;

/**
 * The contents ScreenRecordBridge passes to Pandora to start and stop recording; Pandora answers
 * with PandoraStartRecorderResult and PandoraStopRecorderResult.
 */
public class PandoraContentSource {
    public String getStartContent() {
        return "{\"type\":\"TGPAStartRecorder\"}";
    }

    public String getStopContent() {
        return "{\"type\":\"TGPAStopRecorder\"}";
    }
}
