/*
 * Runnable that plays a SoundPool sound once at full volume and normal rate, with the lowest
 * priority, 0.
 */
package com.pelrovik.carpoolgame;

import android.media.SoundPool;

class SoundTask implements Runnable {
    private SoundPool soundPool;
    private int soundId;

    public SoundTask(int soundId, SoundPool soundPool) {
        this.soundId = soundId;
        this.soundPool = soundPool;
    }

    @Override
    public void run() {
        soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
    }
}
