// Stand-in for the AdsMogo ad SDK, which no registry serves: the ad server's domain parts ("cfg." + second + third).
package com.adsmogo.util;

import java.util.Arrays;
import java.util.List;

public class AdsMogoRequestDomain {

	public static String getSecondDomain() {
		return "adsmogo";
	}

	public static List<String> getThirdDomains() {
		return Arrays.asList(".com", ".net", ".org");
	}
}
