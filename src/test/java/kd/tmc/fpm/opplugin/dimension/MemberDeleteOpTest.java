/*
 * Runs the delete operation on fpm_member through the operation service and checks its effect on
 * the member tree and on change records. Each test builds its own body system and saves members
 * one at a time, parents first. Records of a member are counted before a delete and compared
 * afterwards, so records from earlier saves do not affect the checks.
 */
package kd.tmc.fpm.opplugin.dimension;

import static kd.tmc.fpm.opplugin.dimension.MemberTestSupport.load;
import static kd.tmc.fpm.opplugin.dimension.MemberTestSupport.member;
import static kd.tmc.fpm.opplugin.dimension.MemberTestSupport.records;
import static kd.tmc.fpm.opplugin.dimension.MemberTestSupport.run;
import static kd.tmc.fpm.opplugin.dimension.MemberTestSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;

public class MemberDeleteOpTest {

    @Test
    public void deleteRecordsTheChangedParent() {
        DynamicObject body = stored("fpm_bodysystem", "number", "DELETE");
        DynamicObject org = stored("bos_org", "name", "Org B");
        Date enableDate = new Date();
        DynamicObject a = member(body, "A", null);
        DynamicObject b = member(body, "B", a);
        b.set("caporg", org);
        b.set("enabledate", enableDate);
        b.set("description", "desc B");
        DynamicObject c = member(body, "C", b);
        run("save", a);
        run("save", b);
        run("save", c);

        // Counted before the delete, so that records written when C was saved under B are left out
        // of the comparison.
        int recordsOfB = records(b).size();
        assertTrue(run("delete", load(c)).isSuccess());
        assertNull(load(c));
        assertTrue(load(b).getBoolean("isleaf"));
        assertEquals(recordsOfB + 1, records(b).size());
        DynamicObject record = records(b).get(recordsOfB);
        assertEquals("B", record.getString("orgname"));
        assertEquals("B", record.getString("orgnumber"));
        // The record keeps B's leaf flag from before the delete, which is false because C was its
        // child, while the stored B is now a leaf.
        assertFalse(record.getBoolean("isleaf"));
        // Parent, organisation, enable date and description come from B's current values: parent
        // A, organisation Org B and the values set above.
        assertEquals(a.getPkValue(), record.get("parent"));
        assertEquals(org.getPkValue(), record.get("relbizorg"));
        assertEquals("Org B", record.getString("relorgmembername"));
        assertEquals(enableDate, record.getDate("enabledate"));
        assertEquals("desc B", record.getString("comment"));

        DynamicObject c2 = member(body, "C2", b);
        run("save", c2);
        int recordsOfA = records(a).size();
        // B and its child C2 are deleted in one call, so the delete check lets B go, and A, which
        // loses its last child, gets one new record.
        assertTrue(run("delete", load(b), load(c2)).isSuccess());
        assertNull(load(b));
        assertNull(load(c2));
        assertEquals(recordsOfA + 1, records(a).size());
    }

    @Test
    public void deleteRefusesAParentAndRecordsOnlyTheOrgDimension() {
        DynamicObject body = stored("fpm_bodysystem", "number", "DELETE-RULES");
        DynamicObject a = member(body, "A", null);
        DynamicObject b = member(body, "B", a);
        run("save", a);
        run("save", b);
        // A still has child B outside the batch, so the delete is refused and A stays stored.
        assertFalse(run("delete", load(a)).isSuccess());
        assertNotNull(load(a));

        DynamicObject p = member(body, "P", null);
        DynamicObject q = member(body, "Q", p);
        p.set("dimtype", "Subject");
        q.set("dimtype", "Subject");
        run("save", p);
        run("save", q);
        assertTrue(run("delete", load(q)).isSuccess());
        assertTrue(load(p).getBoolean("isleaf"));
        // Subject-type members still get their leaf flag updated, but no change record is written
        // for them.
        assertTrue(records(p).isEmpty());
    }
}
