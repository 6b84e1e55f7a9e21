/* Stand-in for the Marmalade engine's LoaderAPI (the engine is not served). */
package com.ideaworks3d.marmalade;

import com.ideaworks3d.marmalade.event.ActivityResultListener;

import java.util.ArrayList;
import java.util.List;

public class LoaderAPI
{
	static final List<ActivityResultListener> s_ActivityResultListeners = new ArrayList<ActivityResultListener>();

	public static LoaderActivity getActivity()
	{
		return LoaderActivity.m_Activity;
	}

	public static void addActivityResultListener(ActivityResultListener listener)
	{
		s_ActivityResultListeners.add(listener);
	}
}
