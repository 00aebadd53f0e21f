package pt.opensoft.util;

import pt.opensoft.logging.Logger;

public class Profiler
{
	private static boolean enabled = false;

	static
	{
		try
		{
			System.loadLibrary("profiler");
			// Calling the native method once means a missing symbol also raises
			// UnsatisfiedLinkError here. enabled then stays false instead of the failure surfacing
			// on a later call.
			getCurrentThreadCpuTime();
			enabled = true;
		}
		catch (UnsatisfiedLinkError e)
		{
			Logger.getDefault().warn("[INIT] Couldn't load profiler module (profiler). Make sure it is in the PATH.");
		}
	}

	public static boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Returns the CPU time of the current thread in milliseconds.
	 * If Profiler is not enabled, will return zero.
	 *
	 * @return the current thread CPU time in milliseconds.
	 */
	public static long getCurrentCpuTime()
	{
		if (!enabled)
			return 0;
			
		// The native value is in nanoseconds, so dividing by 1,000,000 gives milliseconds:
		// 2,500,000 gives 2.
		return getCurrentThreadCpuTime() / 1000000;
	}

	private native static long getCurrentThreadCpuTime();
}
