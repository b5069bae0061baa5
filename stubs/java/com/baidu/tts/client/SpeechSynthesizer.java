// Stand-in for a text-to-speech engine's SpeechSynthesizer (not served by any registry): logs what it is asked to say.
package com.baidu.tts.client;

import android.util.Log;

public class SpeechSynthesizer {

    private static final SpeechSynthesizer instance = new SpeechSynthesizer();

    public static SpeechSynthesizer getInstance() {
        return instance;
    }

    /**
     * Only logs the text under tag SpeechSynthesizer; nothing is synthesized or played, unlike the
     * real engine.
     */
    public void speak(String text) {
        Log.i("SpeechSynthesizer", text);
    }
}
