package com.ixlatra.o2o.teacher;

import org.junit.After;
import org.junit.Before;

import stubs.backend.StubBackend;

/** A test against its own fresh backend replacement, with the app pointed at it. */
public abstract class BackendTest
{
    /**
     * Tests may replace it mid-test; whichever one it holds at the end is stopped.
     */
    protected StubBackend backend;

    @Before
    public void startBackend()
    {
        backend = TestSupport.startBackend();
    }

    @After
    public void stopBackend()
    {
        backend.stop();
    }
}
