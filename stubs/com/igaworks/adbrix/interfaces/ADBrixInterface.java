/* Stand-in for the Adbrix SDK's interface constants (an ad service, not served). */
package com.igaworks.adbrix.interfaces;

public interface ADBrixInterface {
	enum CohortVariable {
		COHORT_1,
		COHORT_2,
		COHORT_3
	}
}
