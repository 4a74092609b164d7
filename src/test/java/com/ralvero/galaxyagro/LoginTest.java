package com.ralvero.galaxyagro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.ralvero.galaxyagro.making.Activity.ActHome;

import org.junit.Test;

public class LoginTest extends AppTest {
    @Test
    public void fieldUserLogsIn() {
        ActHome home = login("ravi", "ravi123");
        SharedPreferences prefs = context.getSharedPreferences("galaxy_agro", 0);
        assertTrue(prefs.getBoolean("is_login", false));
        assertEquals("ravi", prefs.getString("user_name", ""));
    }
}
