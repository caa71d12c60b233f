// Stand-in for Minecraft's shader Uniform: setting a value uploads nothing.
package com.mojang.blaze3d.shaders;

public class Uniform {
    public void set(float x) {
    }

    public void set(int x) {
    }

    public void set(float[] values) {
    }

    public void set(float x, float y) {
    }

    public void set(float x, float y, float z) {
    }

    public void set(float x, float y, float z, float w) {
    }
}
