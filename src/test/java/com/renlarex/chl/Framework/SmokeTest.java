package com.renlarex.chl.Framework;

import static org.junit.Assert.assertEquals;

import com.renlarex.chl.AppTestBase;
import com.renlarex.chl.utils.CommonData;

import org.junit.Test;

public class SmokeTest extends AppTestBase {
    @Test
    public void normalUserLogsIn() {
        SAActivity main = login(USER, PWD);
        assertEquals(3, CommonData.getPools(main).size());
    }
}
