/*
 * Runs an external command to completion and returns its standard output and standard error merged
 * into one string.
 */
package com.chinamobile.ots.util.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 执行命令行并收集输出
 */
public class ProcessCommandRunner {

	/**
	 * @param cmd 命令及参数
	 * @param workDir 工作目录
	 * @param lineSeparator 输出各行之间的分隔
	 * @return 命令的标准输出
	 */
	public static synchronized String runCommand(String[] cmd, String workDir, String lineSeparator) throws IOException {
		// Synchronized on the class, so only one command runs at a time. It reads until output
		// ends, then destroys the process. The separator follows every line, so "a" and "b" with
		// "\n" give "a\nb\n". A null workDir keeps the current directory.
		ProcessBuilder builder = new ProcessBuilder(cmd);
		if (workDir != null) {
			builder.directory(new File(workDir));
		}
		builder.redirectErrorStream(true);
		Process process = builder.start();
		StringBuilder result = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				result.append(line).append(lineSeparator);
			}
		} finally {
			reader.close();
			process.destroy();
		}
		return result.toString();
	}
}
