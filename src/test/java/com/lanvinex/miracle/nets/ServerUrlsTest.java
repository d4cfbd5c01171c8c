/*
 * Checks that the API, job API and share base URLs each point at the local test server on port
 * 18080 and end with a slash.
 */
package com.lanvinex.miracle.nets;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ServerUrlsTest {

	@Test
	public void apiAndJobUrlsComeFromTheMiracleBundle() {
		assertEquals("http://localhost:18080/api/", ServerUrls.getServerUrl());
		assertEquals("http://localhost:18080/jobapi/", ServerUrls.getJobServerUrl());
		assertEquals("http://localhost:18080/index.php/Share/", ServerUrls.getShareUrl());
	}
}
