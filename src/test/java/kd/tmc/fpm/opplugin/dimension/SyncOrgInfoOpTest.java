/*
 * Checks the syncorginfo operation on four saved members: one linked to an organisation that is
 * renamed afterwards, one whose name already equals its organisation's, one with no organisation,
 * and a Subject member linked to the renamed organisation.
 */
package kd.tmc.fpm.opplugin.dimension;

import static kd.tmc.fpm.opplugin.dimension.MemberTestSupport.load;
import static kd.tmc.fpm.opplugin.dimension.MemberTestSupport.member;
import static kd.tmc.fpm.opplugin.dimension.MemberTestSupport.records;
import static kd.tmc.fpm.opplugin.dimension.MemberTestSupport.run;
import static kd.tmc.fpm.opplugin.dimension.MemberTestSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class SyncOrgInfoOpTest {

    @Test
    public void syncTakesTheRenamedOrganisationName() {
        DynamicObject body = stored("fpm_bodysystem", "number", "SYNC-ORG");
        DynamicObject org = stored("bos_org", "name", "Old");
        DynamicObject linked = member(body, "Old", null);
        linked.set("caporg", org);
        DynamicObject matching = member(body, "Same", null);
        matching.set("caporg", stored("bos_org", "name", "Same"));
        DynamicObject unlinked = member(body, "None", null);
        DynamicObject subject = member(body, "Subject", null);
        subject.set("dimtype", "Subject");
        subject.set("caporg", org);
        run("save", linked, matching, unlinked, subject);

        // Renaming the organisation after the members are saved leaves a differing name on the
        // linked members only; of these, only the Org-type one is synced.
        org.set("name", "New");
        SaveServiceHelper.save(new DynamicObject[]{org});
        assertTrue(run("syncorginfo", load(linked), load(matching), load(unlinked), load(subject)).isSuccess());

        assertEquals("New", load(linked).getString("name"));
        // The single record of the renamed member shows the new name, since records take names
        // from the entity about to be saved.
        assertEquals(1, records(linked).size());
        assertEquals("New", records(linked).get(0).getString("orgname"));
        assertEquals("Same", load(matching).getString("name"));
        assertEquals("None", load(unlinked).getString("name"));
        assertEquals("Subject", load(subject).getString("name"));
        // The three skipped members are neither renamed nor recorded.
        assertTrue(records(matching).isEmpty() && records(unlinked).isEmpty() && records(subject).isEmpty());
    }
}
