/*
 * Runnable that plays one SoundPool sound when run, at full volume on both channels and normal
 * rate.
 */
package com.pelrovik.carpoolgame;

import android.media.SoundPool;

class PrioritySoundTask implements Runnable {
    private SoundPool soundPool;
    private int soundId;

    public PrioritySoundTask(int soundId, SoundPool soundPool) {
        this.soundId = soundId;
        this.soundPool = soundPool;
    }

    @Override
    public void run() {
        // Loop 0 plays once. Priority 1 outranks SoundTask's 0 when SoundPool must drop a stream.
        soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
    }
}
