/*
 * Runs the device's top command once and parses its text into one map per process, keyed by the
 * CPU%, PID, RSS, VSS and Name columns; it also derives an overall CPU percentage into cpuPercent.
 * One of the initPMUtil overloads must run first, because it creates processList. getMemInfoByPid
 * and getMemInfoByPname then search that stored list and return "cpu" and "memory" entries,
 * defaulting to "0%" and "0.00K" when nothing matches. Each initPMUtil call replaces the earlier
 * results.
 */
package com.chinamobile.ots.util.common;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConsumptionProcessMemoryUtil
{

	public static final String INDEX_CPU = "CPU%";

	public static final String INDEX_RSS = "RSS";
	
	public static final String INDEX_VSS = "VSS";

	public static final String INDEX_PID = "PID";

	public static final String INDEX_NAME= "Name";

	private List processList = null;

	public String cpuPercent = "";

	/**
	 * Runs "top -n 1 -m maxProcessNum -s sortby" and returns the freshly parsed list. Null or
	 * empty output leaves the list empty.
	 */
	public List initPMUtil(String maxProcessNum, String sortby)
	{
		processList = new ArrayList();
		String cpuInfo = runTopFiltered(maxProcessNum, sortby);
		if (cpuInfo != null && !cpuInfo.equals(""))
		{
			parseTopOutput(cpuInfo);
		}
		return processList;
	}

	public void initPMUtil()
	{
		processList = new ArrayList();
		String cpuInfo = runTopSnapshot();
		if (cpuInfo != null && !cpuInfo.equals(""))
		{
			parseTopOutput(cpuInfo);
		}
	}

	private String runTopFiltered(String maxProcessNum, String sortby)
	{
		String topInfo = null;
		try
		{
			String cmdline[] = new String[7];
			cmdline[0] = "/system/bin/top";
			cmdline[1] = "-n";
			cmdline[2] = "1";
			cmdline[3] = "-m";
			cmdline[4] = maxProcessNum;
			cmdline[5] = "-s";
			cmdline[6] = sortby;
			topInfo = ProcessCommandRunner.runCommand(cmdline, "/system/bin/",
					"\n");
		} catch (Exception e)
		{
		}
		return topInfo;
	}

	private String runTopSnapshot()
	{
		String topInfo = null;
		try
		{
			String cmdline[] = new String[3];
			cmdline[0] = "/system/bin/top";
			cmdline[1] = "-n";
			cmdline[2] = "1";
			topInfo = ProcessCommandRunner.runCommand(cmdline, "/system/bin/",
					"\n");
		} catch (IOException e)
		{
		}
		return topInfo;
	}

	@SuppressWarnings("unchecked")
	private int parseTopOutput(String str)
	{
		String[] items = null;
		String indexStr = null;
		String indexValueStr = null;
		HashMap processInfo;
		String[] proinfos = null;
		String[] split;
		boolean isFirst = false;
		long cpuTotal = 0;
		String[] strs = str.split("[\n]+");
		final int LINE_PROCESSINFO = 0;

		if (strs == null)
		{
			return 0;
		}
		for (int i = 0; i < strs.length; i++)
		{
			String string = strs[i];
			if (TextUtils.isEmpty(string))
			{
				continue;
			}

			// Any line containing "PID" becomes the column header, and its tokens name the columns
			// of every following row. Rows before the header are skipped.
			if (string.indexOf(INDEX_PID) != -1)
			{
				items = string.trim().split("[ ]+");
				isFirst = true;
				continue;
			}
			if (isFirst != true || string == null || items == null)
			{
				continue;
			}
			indexStr = string;
			indexValueStr = indexStr;
			proinfos = indexValueStr.trim().split("[ ]+");

			// A row is kept when it has as many tokens as the header or one fewer, and all other
			// rows are dropped.
			if ((proinfos.length == items.length)
					|| (proinfos.length == items.length - 1))
			{
				processInfo = new HashMap();

				for (int j = 0; j < items.length; j++)
				{
					if (TextUtils.isEmpty(items[j]))
					{
						continue;
					}
					if (items[j].indexOf(INDEX_CPU) != -1)
					{
						processInfo.put(INDEX_CPU, proinfos[j]);
						continue;
					}
					if (items[j].indexOf(INDEX_PID) != -1)
					{
						processInfo.put(INDEX_PID, proinfos[j]);
						continue;
					}
					if (items[j].indexOf(INDEX_RSS) != -1)
					{
						processInfo.put(INDEX_RSS, proinfos[j]);
						continue;
					}
					if (items[j].indexOf(INDEX_VSS) != -1)
					{
						processInfo.put(INDEX_VSS, proinfos[j]);
						continue;
					}

					if (items[j].indexOf(INDEX_NAME) != -1)
					{

						// For a row one token short, Name is read one position earlier: with a
						// 10-column header, a 9-token row gives Name from index 8. The other
						// columns keep their header index.
						if (proinfos.length == items.length - 1)
						{
							processInfo.put(INDEX_NAME, proinfos[j - 1]);
						} else if (proinfos.length == items.length)
						{
							processInfo.put(INDEX_NAME, proinfos[j]);
						}
						continue;
					}

				}

				processList.add(processInfo);
			}

			isFirst = true;
		}
		// The second split line is read as the CPU summary. Each "%"-separated piece contributes
		// its last space-separated number, so "User 3%, System 2%, IOW 0%, IRQ 0%" gives 5 and
		// "5%". A piece that fails to parse resets the total to 5, and totals above 100 show as
		// "99%".
		if (strs.length >= 2)
		{
			String wholecpu = strs[LINE_PROCESSINFO + 1];
			split = wholecpu.split("%");
			cpuTotal = 0;
			for (int k = 0; k < split.length; k++)
			{
				try
				{
					String s1 = split[k];
					int start = (s1.lastIndexOf(" ") + 1);
					cpuTotal += Long.valueOf(s1.substring(start));
				} catch (Exception e)
				{
					cpuTotal = 5;
				}
			}
		} else
		{
			cpuTotal = 5;
		}
		if (cpuTotal > 100)
			cpuPercent = "99%";
		else if (cpuTotal < 0)
			cpuPercent = "" + cpuTotal + "%";
		else
			cpuPercent = "" + cpuTotal + "%";
		return processList.size();
	}

	// 获取某个Pid 占用的 CPU 及内存 大小
	public HashMap getMemInfoByPid(int pid)
	{
		int len = processList.size();
		HashMap process;
		int parsedPid = 0;
		HashMap map1 = new HashMap();
		for (int i = 0; i < len; i++)
		{
			process = (HashMap) processList.get(i);
			String pidStr = (String) process.get(INDEX_PID);
			if (pidStr != null)
			{
				try
				{
					parsedPid = Integer.parseInt(pidStr);
				} catch (Exception e)
				{
				}
				if (parsedPid == pid)
				{
					{
						map1.put("cpu", (String) process.get(INDEX_CPU));
						map1.put("memory", (String) process.get(INDEX_RSS));
					}
					break;
				}
			}
		}

		if (map1.size() <= 0)
		{
			map1.put("cpu", "0%");
			map1.put("memory", "0.00K");
			return map1;
		} else
		{
			return map1;
		}

	}

	public HashMap getMemInfoByPname(String pname)
	{
		int len = processList.size();
		HashMap process;
		HashMap map1 = new HashMap();
		int cpuValue;
		for (int i = 0; i < len; i++)
		{
			process = (HashMap) processList.get(i);
			String processName = (String) process.get(INDEX_NAME);
			if (processName != null && pname.equals(processName))
			{
				try
				{
					// The text before "%" is parsed, so "12%" gives 12. Values above 100 become
					// "99%" and values below 0 become "0%". Otherwise, including on a parse
					// failure, the original CPU% text is kept.
					cpuValue = Integer.parseInt(((String) process.get(INDEX_CPU))
							.split("%")[0]);
				} catch (Exception ex)
				{
					cpuValue = 0;
				}

				if (cpuValue > 100)
					map1.put("cpu", "99%");
				else if (cpuValue < 0)
					map1.put("cpu", "0%");
				else
					map1.put("cpu", (String) process.get(INDEX_CPU));
				map1.put("memory", (String) process.get(INDEX_RSS));
				break;
			}
		}

		if (map1.size() <= 0)
		{
			map1.put("cpu", "0%");
			map1.put("memory", "0.00K");
			return map1;
		} else
		{
			return map1;
		}
	}
}
