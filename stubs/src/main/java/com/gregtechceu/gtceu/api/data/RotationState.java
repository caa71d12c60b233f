// Stand-in for GregTech CEu's RotationState: which ways a machine may face.
package com.gregtechceu.gtceu.api.data;

public enum RotationState {
    ALL, NONE, Y_AXIS, NON_Y_AXIS
}
