// Part of the stand-in for the MobArena plug-in (not MobArena itself): counts an arena's waves.
package com.garbagemule.MobArena.waves;

public class WaveManager {
    private int wave;

    public int getWaveNumber() {
        return wave;
    }

    public void setWaveNumber(int wave) {
        this.wave = wave;
    }
}
