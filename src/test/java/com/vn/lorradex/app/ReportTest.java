package com.vn.lorradex.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.vn.lorradex.app.utils.ReferUtils;

import org.json.JSONObject;
import org.junit.Test;

public class ReportTest extends AppTestBase {

    @Test
    public void referrerIsStoredAndTheHomeScreenReportsIt() throws Exception {
        host.app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=store"));
        host.waitFor(() -> !ReferUtils.get(host.app).isEmpty());
        assertEquals("utm_source=store", ReferUtils.get(host.app));

        MainActivity main = openHome();
        host.waitFor(() -> server.reports().size() == 1);
        JSONObject report = new JSONObject(server.reports().get(0));
        assertEquals(205, report.getLong("app_id"));
        assertEquals("dj", report.getString("app_type"));
        assertEquals("com.vn.lorradex.app", report.getString("package_name"));
        assertEquals(1, report.getInt("version_code"));
        assertEquals("utm_source=store", report.getString("refer"));
        JSONObject device = report.getJSONObject("device_properties");
        assertEquals("Android", device.getString("os"));
        assertEquals(main.getResources().getDisplayMetrics().widthPixels, device.getJSONObject("dimension").getInt("width"));
    }
}
