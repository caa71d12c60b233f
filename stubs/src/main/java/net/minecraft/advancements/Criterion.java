// Stand-in for Minecraft's Criterion: a trigger condition of an advancement (here only carried, never checked).
package net.minecraft.advancements;

public record Criterion<T>(T triggerInstance) {
}
