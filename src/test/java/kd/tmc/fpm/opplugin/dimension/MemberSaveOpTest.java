/*
 * Drives the save operation on fpm_member and checks three things: the tree fields it maintains,
 * the operation it chains when a global switch is on, and the refusals of the save validators. The
 * state is read back with load after each run, and the assertions are made on the loaded copies.
 */
package kd.tmc.fpm.opplugin.dimension;

import static kd.tmc.fpm.opplugin.dimension.MemberTestSupport.load;
import static kd.tmc.fpm.opplugin.dimension.MemberTestSupport.member;
import static kd.tmc.fpm.opplugin.dimension.MemberTestSupport.records;
import static kd.tmc.fpm.opplugin.dimension.MemberTestSupport.run;
import static kd.tmc.fpm.opplugin.dimension.MemberTestSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.OperationResult;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class MemberSaveOpTest {

    @Test
    public void saveKeepsTheMemberTree() {
        DynamicObject body = stored("fpm_bodysystem", "number", "SAVE");
        DynamicObject a = member(body, "A", null);
        assertTrue(run("save", a).isSuccess());
        a = load(a);
        assertEquals(1, a.getInt("level"));
        assertEquals("ZA", a.getString("sortcode"));
        assertTrue(a.getBoolean("isleaf"));
        assertFalse(a.getBoolean("issum"));
        assertEquals("+", a.getString("sumtype"));

        DynamicObject b = member(body, "B", a);
        run("save", b);
        b = load(b);
        a = load(a);
        assertEquals(2, b.getInt("level"));
        assertEquals("ZA!ZB", b.getString("sortcode"));
        assertTrue(b.getBoolean("isleaf"));
        assertFalse(a.getBoolean("isleaf"));
        assertTrue(a.getBoolean("issum"));
        // Giving A its first child writes one record for A, holding A's old leaf flag (true) and
        // its unchanged number and name.
        assertEquals(1, records(a).size());
        DynamicObject record = records(a).get(0);
        assertTrue(record.getBoolean("isleaf"));
        assertEquals("A", record.getString("orgnumber"));
        assertEquals("A", record.getString("orgname"));

        DynamicObject c = member(body, "C", b);
        DynamicObject e = member(body, "E", a);
        run("save", c);
        run("save", e);
        // Moving B under E, which sits at level 2: the result's custom data under
        // chain_op_sumbitop_data lists the id of B's descendant C, and B and C shift down one
        // level, to 3 and 4.
        b.set("parent", load(e));
        OperationResult moved = run("save", b);
        assertEquals("[" + c.getPkValue() + "]", moved.getCustomData().get("chain_op_sumbitop_data"));
        assertEquals(3, load(b).getInt("level"));
        assertEquals(4, load(c).getInt("level"));
        // A still has E as a child, so it stays a non-leaf.
        assertFalse(load(a).getBoolean("isleaf"));

        c = load(c);
        // Moving C, B's only child, up to A turns B back into a leaf that is no longer summed.
        c.set("parent", load(a));
        run("save", c);
        b = load(b);
        assertTrue(b.getBoolean("isleaf"));
        assertFalse(b.getBoolean("issum"));

        DynamicObject p = member(body, "P", null);
        DynamicObject q = member(body, "Q", p);
        // P and Q are saved in one call, yet Q still gets level 2, so its parent from the same
        // batch is taken into account.
        run("save", p, q);
        assertEquals(2, load(q).getInt("level"));
    }

    @Test
    public void memberSyncRunsOnlyWhenConfigured() {
        DynamicObject body = stored("fpm_bodysystem", "number", "SYNC");
        DynamicObject config = stored("fpm_globalconfig", "startmutilsync", false);
        // Captures standard output, where the chained operation's line appears, and restores the
        // original stream in finally.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            run("save", member(body, "OFF", null));
            assertFalse(printed.toString().contains("syncmember_mdd"));
            // Switching startmutilsync on and saving the config is enough for the next save to run
            // syncmember_mdd on the one saved member.
            config.set("startmutilsync", true);
            SaveServiceHelper.save(new DynamicObject[]{config});
            run("save", member(body, "ON", null));
            assertTrue(printed.toString().contains("operation syncmember_mdd on fpm_member: 1 data entities, success true"));
        } finally {
            // Turns the switch off again, because the stored config outlives this test and would
            // affect later saves.
            System.setOut(out);
            config.set("startmutilsync", false);
            SaveServiceHelper.save(new DynamicObject[]{config});
        }
    }

    @Test
    public void saveRefusesInvalidMembers() {
        DynamicObject body = stored("fpm_bodysystem", "number", "RULES");
        DynamicObject a = member(body, "A", null);
        DynamicObject b = member(body, "B", a);
        run("save", a);
        run("save", b);

        // Each refusal below comes from exactly one check: an empty number, the number B already
        // in use, the member as its own parent, its child as its parent, and an unknown Subject
        // sum type.
        assertRefused(member(body, "", null));
        assertRefused(member(body, "B", null));
        DynamicObject ownParent = load(a);
        ownParent.set("parent", load(a));
        assertRefused(ownParent);
        DynamicObject underChild = load(a);
        underChild.set("parent", load(b));
        assertRefused(underChild);
        DynamicObject subject = member(body, "S", null);
        subject.set("dimtype", "Subject");
        subject.set("sumtype", "*");
        assertRefused(subject);
        // The refused saves store nothing: S is absent, and A still has no parent.
        assertNull(load(subject));
        assertNull(load(a).getDynamicObject("parent"));
    }

    /**
     * A refused save must carry exactly one message, so a member caught by two checks would fail
     * this assertion.
     */
    private static void assertRefused(DynamicObject member) {
        OperationResult result = run("save", member);
        assertFalse(result.isSuccess());
        assertEquals(1, result.getMessages().size());
    }
}
