/*
 * Drives the certification forms through the shared MoneyTest steps, then reads the fake server's
 * records to see what each submit left behind. Each test signs in first, and the user record it
 * checks follows the phone it signs in with: 13800000003 is checked as user 10003 and 13800000001
 * as user 10001. Store certification fills the whole form and checks that a missing storefront
 * photo blocks the submit. Member certification checks that each missing field stops the submit
 * with its own toast. Partner certification checks that an approval landing while the form is open
 * ends the flow instead of asking again.
 */
package com.elvezo.android.money;

import android.app.Activity;
import android.content.Intent;

import com.elvezo.android.R;
import com.elvezo.android.my.IamStoreOwnerActivity;
import com.elvezo.android.my.MemberAuthActivity;
import com.elvezo.android.my.MemberAuthAndPayActivity;
import com.elvezo.android.my.PartnerAuthActivity;
import com.elvezo.android.my.StoreAuthActivity;

import org.junit.Test;

import static fate.server.Store.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Store certification with its licence photos, and the rules the certification forms keep. */
public class AuthRulesTest extends MoneyTest {

    @Test
    public void storeCertificationGoesToReviewWithLocationAndFourPhotos() {
        signIn("13800000003", "654321");
        IamStoreOwnerActivity hub = open(IamStoreOwnerActivity.class);
        // The hub starts the store form; waitForStarted catches that intent and open replays it,
        // so the form gets the extras the hub gave it.
        tap(hub, R.id.rl_store_auth);
        StoreAuthActivity auth = open(StoreAuthActivity.class, waitForStarted(hub));
        type(auth, R.id.et_store_name, "小明书屋");
        click(auth, R.id.rl_indusChoose);
        choose("休闲娱乐");
        // The location picker is started for a result, and the test answers it directly; the
        // locdesc and addrdesc extras it hands back reappear below as storeloc and storeaddr.
        click(auth, R.id.rl_locationChoose);
        Intent picker = shadowOf(auth).getNextStartedActivityForResult().intent;
        shadowOf(auth).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("locdesc", "120.1510,30.2710").putExtra("addrdesc", "杭州市西湖区文三路1号"));
        type(auth, R.id.et_store_introduce, "二手书与咖啡");
        type(auth, R.id.et_storeowner_name, "王小明");
        click(auth, R.id.rl_gender);
        choose("男");
        type(auth, R.id.et_storewx, "xm_books");
        // Each photo upload finishes in the background, so waitForField polls the form's public
        // field before the next photo or the submit runs.
        takePhoto(auth, R.id.id_card_front);
        waitForField(auth, "frontpath");
        takePhoto(auth, R.id.id_card_back);
        waitForField(auth, "backpath");
        takePhoto(auth, R.id.id_license);
        waitForField(auth, "lic");
        // With three of the four photos uploaded, the submit must be refused and the storefront
        // photo named as the missing one.
        click(auth, R.id.submit_auth);
        waitForToast("请上传店铺门脸照");
        takePhoto(auth, R.id.id_store_face);
        waitForField(auth, "storeface");
        click(auth, R.id.submit_auth);
        // Only once the fourth photo is in does the request go through.
        waitForDialog("缘宝店铺申请成功，缘宝君会尽快完成审核");
        // A status of "0" right after the submit means the request is waiting for review, not
        // approved.
        assertEquals("0", s(server.store().user("10003"), "storestatus"));
        assertEquals("小明书屋", s(server.store().user("10003"), "storename"));
        assertEquals("120.1510,30.2710", s(server.store().user("10003"), "storeloc"));
        assertEquals("杭州市西湖区文三路1号", s(server.store().user("10003"), "storeaddr"));
        // The licence and storepic fields hold keys into the server's pictures map, so these
        // checks show that the photos were stored, not just named.
        assertTrue(server.store().pictures.containsKey(s(server.store().user("10003"), "licence")));
        assertTrue(server.store().pictures.containsKey(s(server.store().user("10003"), "storepic")));
    }

    @Test
    public void memberCertificationNeedsNameGenderAndBothIdPhotos() {
        signIn("13800000003", "654321");
        // The form is opened directly with authflag "0", the value the hub is shown to pass in the
        // partner test.
        MemberAuthActivity auth = open(MemberAuthActivity.class, new Intent().putExtra("authflag", "0"));
        // The checks run in order: the first submit fails on the name, the next on the gender, and
        // with only the front ID photo the photo check still fails.
        click(auth, R.id.submit_auth);
        waitForToast("请填写姓名");
        type(auth, R.id.et_memberName, "王小明");
        click(auth, R.id.submit_auth);
        waitForToast("请选择性别");
        click(auth, R.id.rl_gender);
        choose("男");
        takePhoto(auth, R.id.id_card_front);
        waitForField(auth, "frontpath");
        click(auth, R.id.submit_auth);
        waitForToast("请上传身份证");
        // The status stays empty, so none of the refused submits reached the server.
        assertEquals("", s(server.store().user("10003"), "status"));
    }

    @Test
    public void partnerApprovedMeanwhileIsNotAskedAgain() {
        signIn("13800000001", "123456");
        MemberAuthAndPayActivity hub = open(MemberAuthAndPayActivity.class);
        tap(hub, R.id.rl_parter_auth);
        Intent next = waitForStarted(hub);
        // The hub marks the partner form with authflag "0".
        assertEquals("0", next.getStringExtra("authflag"));
        PartnerAuthActivity auth = open(PartnerAuthActivity.class, next);
        type(auth, R.id.et_partnerName, "张晓雨");
        click(auth, R.id.rl_gender);
        choose("女");
        takePhoto(auth, R.id.id_card_front);
        waitForField(auth, "frontpath");
        takePhoto(auth, R.id.id_card_back);
        waitForField(auth, "backpath");
        // The form is filled while the server still shows no approval; parstatus is set to "1"
        // only just before the submit, as if a reviewer approved it in the meantime.
        server.store().user("10001").put("parstatus", "1");
        click(auth, R.id.submit_auth);
        // The submit reads the current status, shows the already-done toast and closes the form.
        waitForToast("已完成乐享东家资质申请，无需重复认证");
        assertTrue(auth.isFinishing());
        // parstatus is still "1", so the refused submit did not overwrite the approval.
        assertEquals("1", s(server.store().user("10001"), "parstatus"));
    }
}
