// Stand-in for GregTech CEu's @GTAddon: marks an addon class GT finds in the loader's scan data.
package com.gregtechceu.gtceu.api.addon;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GTAddon {
}
