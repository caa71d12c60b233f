// Stand-in for Minecraft's shader Uniform: keeps the values set; uploads nothing.
package com.mojang.blaze3d.shaders;

import java.nio.FloatBuffer;

public class Uniform {
    private float[] values = new float[0];

    public void set(float x) {
        values = new float[] {x};
    }

    /**
     * Stored as a float here; Minecraft's Uniform writes ints to its int buffer.
     */
    public void set(int x) {
        values = new float[] {x};
    }

    public void set(float[] values) {
        this.values = values.clone();
    }

    public void set(float x, float y) {
        values = new float[] {x, y};
    }

    public void set(float x, float y, float z) {
        values = new float[] {x, y, z};
    }

    public void set(float x, float y, float z, float w) {
        values = new float[] {x, y, z, w};
    }

    public FloatBuffer getFloatBuffer() {
        return FloatBuffer.wrap(values);
    }
}
