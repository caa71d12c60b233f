// Stand-in for GregTech CEu's ICoverable: a block that can hold covers (none are placed here).
package com.gregtechceu.gtceu.api.capability;

public interface ICoverable {
}
