/*
 * Android test case with an arithmetic assertion in testInitFoot; testAll builds a TestSuite
 * holding a new instance of this class.
 */
package com.mellenor.test;

import android.test.AndroidTestCase;

import junit.framework.TestSuite;

public class HomeActivityPresenterTest extends AndroidTestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testAll() {
		TestSuite testSuite = new TestSuite();
		testSuite.addTest(new HomeActivityPresenterTest());
	}

	public void testInitFoot() {
		assertEquals(2 + 2, 4);
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
}
