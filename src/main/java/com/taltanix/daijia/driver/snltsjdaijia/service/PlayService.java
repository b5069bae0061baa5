/*
 * Each start plays one sound and, for notices, speaks the extra text; no state is kept between
 * starts.
 */
package com.taltanix.daijia.driver.snltsjdaijia.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.taltanix.daijia.driver.snltsjdaijia.DriverApp;
import com.taltanix.daijia.driver.snltsjdaijia.utils.Utils;

/**
 * 播放推送的提示音（music），来自通知（from=notice）时再播报其内容（extra）
 */
public class PlayService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // create returns null when the resource cannot be played, and then no sound starts.
        MediaPlayer player = MediaPlayer.create(this, intent.getIntExtra("music", 0));
        if (player != null) {
            // Each player releases itself when playback ends, so overlapping starts each own their
            // own player.
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
        // Speech needs the engine from DriverApp.onCreate and the ringer in normal mode; silent or
        // vibrate mode skips it.
        if ("notice".equals(intent.getStringExtra("from")) && DriverApp.mSpeechSynthesizer != null && Utils.canVoice()) {
            DriverApp.mSpeechSynthesizer.speak(intent.getStringExtra("extra"));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
