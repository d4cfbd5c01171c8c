/*
 * Stand-in for ReportSamplingInfo of Tencent's beacon protocol (com.tencent.protocol), which no
 * registry serves: the report sampling rates (percent) per return code, and the rate for the
 * others, as the shipped beacon HttpAccessClientImpl reads them.
 */
package com.tencent.protocol;

import java.util.Map;

public class ReportSamplingInfo {
	public Map<Integer, Byte> sampleRates;
	public byte defaultRate;
}
