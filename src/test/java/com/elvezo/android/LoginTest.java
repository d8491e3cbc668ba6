package com.elvezo.android;

import android.content.Intent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LoginTest extends AppTest {

    @Test
    public void logsInWithPhoneAndPassword() {
        Intent next = login("13800000001", "123456");
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10001", userInfo().getString("ybid", ""));
    }
}
