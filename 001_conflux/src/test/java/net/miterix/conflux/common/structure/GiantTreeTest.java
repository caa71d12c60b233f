/*
 * Checks the giant-tree generator from two sides. GiantTreeShape.plan must keep each theme's
 * archetype, height, leaf density and trunk radius inside fixed ranges over 300 seeds.
 * GiantTreeVoxels must store exactly what GiantTreeShape.generate emits once overlapping writes
 * are settled by role priority. The second test rebuilds that result itself by replaying generate
 * into a map, so the two classes must agree on the pack encoding and on which role wins a tie.
 */
package net.miterix.conflux.common.structure;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.miterix.conflux.common.structure.GiantTreeShape.Archetype;
import net.miterix.conflux.common.structure.GiantTreeShape.Plan;
import net.miterix.conflux.common.structure.GiantTreeShape.Role;
import net.miterix.conflux.common.structure.GiantTreeShape.Theme;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class GiantTreeTest {

    @Test
    void plansStayInTheirThemeRanges() {
        for (long seed = 0; seed < 300; seed++) {
            Plan p = GiantTreeShape.plan(Theme.PHOENIX, null, seed);
            assertFalse(Set.of(Archetype.SPREADING, Archetype.WEEPING).contains(p.archetype()));
            // The bounds follow the archetype the seed produced: canopy 52 to 71, towering 52 to
            // 81, any other 44 to 73, so a towering phoenix plan of 85 blocks fails here.
            int lo = p.archetype() == Archetype.CANOPY ? 52 : p.archetype() == Archetype.TOWERING ? 52 : 44;
            int hi = p.archetype() == Archetype.CANOPY ? 71 : p.archetype() == Archetype.TOWERING ? 81 : 73;
            assertTrue(p.height() >= lo && p.height() <= hi, p::toString);
            // The bound just above 0.12 lets a snag's density be exactly 0.12, the value the void
            // snag is held to below.
            assertTrue(p.leafDensity() >= 0.10 && p.leafDensity() < (p.archetype() == Archetype.SNAG ? 0.1200001 : 0.22), p::toString);

            Plan s = GiantTreeShape.plan(Theme.SCULK, null, seed);
            assertNotEquals(Archetype.SNAG, s.archetype());
            assertEquals(1.0, s.leafDensity());
            assertTrue(s.trunkRadius() >= (s.archetype() == Archetype.TWISTED ? 5.5 : 7.6), s::toString);

            // Passing an archetype instead of null makes every seed give a towering void plan,
            // whose height must fall in 80 to 127.
            Plan t = GiantTreeShape.plan(Theme.VOID, Archetype.TOWERING, seed);
            assertTrue(t.height() >= 80 && t.height() <= 127, t::toString);
            assertEquals(0.12, GiantTreeShape.plan(Theme.VOID, Archetype.SNAG, seed).leafDensity());
        }
    }

    @Test
    void voxelsKeepTheHighestPriorityRoleAndRegrowTheSame() {
        Plan plan = GiantTreeShape.plan(Theme.SCULK, null, 42);
        // what the generator writes, resolved by priority with the first write winning ties
        Map<Long, Role> expected = new HashMap<>();
        // merge keeps the old role unless the new one has a strictly higher priority, so on equal
        // priority the first write stays.
        GiantTreeShape.generate(plan, 7, (x, y, z, role) -> expected.merge(GiantTreeVoxels.pack(x, y, z), role,
                (old, now) -> now.priority > old.priority ? now : old));

        GiantTreeVoxels v = GiantTreeVoxels.grow(plan, 7);
        // Equal sizes plus the per-key role check below mean the grown map has no extra and no
        // missing voxels.
        assertEquals(expected.size(), v.size());
        int minY = Integer.MAX_VALUE;
        for (var e : v.map().long2ByteEntrySet()) {
            assertEquals(expected.get(e.getLongKey()), GiantTreeVoxels.role(e.getByteValue()));
            minY = Math.min(minY, GiantTreeVoxels.unpackY(e.getLongKey()));
        }
        // minY must equal the lowest y among the stored keys.
        assertEquals(minY, v.minY);
        assertEquals(Role.TRUNK, GiantTreeVoxels.role(v.map().get(GiantTreeVoxels.pack(0, 0, 0))));
        // The same plan and seed regrow the same map, while seed 8 gives a different one.
        assertEquals(v.map(), GiantTreeVoxels.grow(plan, 7).map());
        assertNotEquals(v.map(), GiantTreeVoxels.grow(plan, 8).map());
        // of returns the very same instance for a repeated plan and seed.
        assertSame(GiantTreeVoxels.of(plan, 7), GiantTreeVoxels.of(plan, 7));
    }
}
