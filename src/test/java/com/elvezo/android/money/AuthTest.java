/*
 * Runs member certification end to end from the hub: sign in as user 10003, enter name and gender,
 * upload both ID photos, submit, and check the record on the server.
 */
package com.elvezo.android.money;

import com.elvezo.android.R;
import com.elvezo.android.my.MemberAuthActivity;
import com.elvezo.android.my.MemberAuthAndPayActivity;

import org.junit.Test;

import static fate.server.Store.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The certification hub, and member certification with the ID photos. */
public class AuthTest extends MoneyTest {

    @Test
    public void memberCertificationGoesToReviewWithBothIdPhotos() {
        signIn("13800000003", "654321");
        MemberAuthAndPayActivity hub = open(MemberAuthAndPayActivity.class);
        tap(hub, R.id.rl_member_auth);
        MemberAuthActivity auth = open(MemberAuthActivity.class, waitForStarted(hub));
        type(auth, R.id.et_memberName, "王小明");
        click(auth, R.id.rl_gender);
        choose("男");
        takePhoto(auth, R.id.id_card_front);
        waitForField(auth, "frontpath");
        takePhoto(auth, R.id.id_card_back);
        waitForField(auth, "backpath");
        click(auth, R.id.submit_auth);
        // The check passes as soon as any showing dialog contains 申请完成 anywhere in its window.
        waitUntil("the review notice", () -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("申请完成"));
        // The status is "0" and the name is stored; the two ID photo fields hold keys into the
        // server's pictures map, so the uploads themselves arrived.
        assertEquals("0", s(server.store().user("10003"), "status"));
        assertEquals("王小明", s(server.store().user("10003"), "realname"));
        assertTrue(server.store().pictures.containsKey(s(server.store().user("10003"), "idcardfront")));
        assertTrue(server.store().pictures.containsKey(s(server.store().user("10003"), "idcardback")));
    }
}
