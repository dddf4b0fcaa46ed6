package com.norravia;

import com.norravia.backend.StubBackend;
import com.norravia.login.AccountManager;
import com.norravia.util.JSONUtil;
import com.norravia.zixun.bean.Doctor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the job tests: a fresh stand-in backend per test, the app pointed at it, logged out,
 * and a host that drives the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubBackend backend;
    protected UiHost host;

    @Before
    public void startBackend() {
        backend = UiHost.startBackend();
        host = new UiHost();
    }

    @After
    public void stopBackend() {
        host.closeAll();
        AccountManager.getAccountManager().abortUser();
        backend.stop();
    }

    /** Seeded doctor 1 (张明远, u_id 101), as the doctor lists hand it on. */
    protected static Doctor doctor() {
        return JSONUtil.gson.fromJson("{\"d_id\":\"1\",\"u_id\":\"101\",\"name\":\"张明远\",\"zhiwu\":\"主任医师\","
                + "\"price\":\"300\",\"is_consult\":\"1\",\"hospital_name\":\"市第一人民医院\",\"keshi\":\"皮肤科\"}", Doctor.class);
    }
}
