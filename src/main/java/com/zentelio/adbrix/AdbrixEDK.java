/*
 * Most methods pass their arguments straight to a static IgawCommon or IgawAdbrix call. Methods
 * whose SDK call needs an activity use the one LoaderAPI returns. No state is kept between calls,
 * and the only argument that is changed before forwarding is the cohort index.
 */
package com.zentelio.adbrix;

import com.ideaworks3d.marmalade.LoaderAPI;
import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.adbrix.interfaces.ADBrixInterface;

class AdbrixEDK {

	public void AdbrixEDK_iOS_Initialize(String igwAppKey, String igwHashKey){
	}

	public void AdbrixEDK_StartApplication() {
		// The activity is fetched from LoaderAPI on each call rather than cached.
		IgawCommon.startApplication(LoaderAPI.getActivity());
	}
	
	public void AdbrixEDK_StartSession() {
		IgawCommon.startSession(LoaderAPI.getActivity());
	}
	
	public void AdbrixEDK_EndSession() {
		IgawCommon.endSession();
	}
	
	public void AdbrixEDK_SetUserId(String userId) {
		IgawCommon.setUserId(userId);
	}
	
	public void AdbrixEDK_SetAge(int age) {
		IgawCommon.setAge(age);
	}
	
	public void AdbrixEDK_SetGender(int gender) {
		IgawCommon.setGender(gender);
	}
	
	public void AdbrixEDK_FirstTimeExperience(String session) {
		IgawAdbrix.firstTimeExperience(session);
	}
	
	public void AdbrixEDK_FirstTimeExperience_Param(String session, String action) {
		IgawAdbrix.firstTimeExperience(session, action);
	}
	
	public void AdbrixEDK_Retention(String session) {
		IgawAdbrix.retention(session);
	}
	
	public void AdbrixEDK_Retention_Param (String session, String action) {
		IgawAdbrix.retention(session, action);
	}

	public void AdbrixEDK_Buy(String session) {
		IgawAdbrix.buy(session);
	}
	
	public void AdbrixEDK_Buy_Param(String session, String action) {
		IgawAdbrix.buy(session, action);
	}
	
	// index is 1-based
	public void AdbrixEDK_SetCustomCohort(int index, String key) {
		// The 1-based index picks an enum constant by position: index 1 gives values()[0], the
		// first CohortVariable. An index of 0, a negative index, or one above the constant count
		// throws ArrayIndexOutOfBoundsException.
		IgawAdbrix.setCustomCohort(ADBrixInterface.CohortVariable.values()[index - 1], key);
	}
	
	public void AdbrixEDK_ShowViralCPINotice() {
		IgawAdbrix.showViralCPINotice(LoaderAPI.getActivity());
	}
	
	public void AdbrixEDK_Flush() {
		IgawAdbrix.flush();
	}

}
