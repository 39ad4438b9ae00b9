/*
 * Prefixes each log line with a timestamp and a CRLF ending, then passes it to LogFileAdapter for
 * appending.
 */
package com.renlarex.chl.utils;

/*
 * 记录运行日志
 */
public class MaintainLog {
	/*
	 * 最多命令日志数量
	 */
	private static int MAX_CMD_LOG_SIZE = 30;
	
	/*
	 * 最多记录web交互日志的数量
	 */
	private static int MAX_WEBMSG_LOG_SIZE = 20;
	
    public static void add_log(String log)
    {
    	LogFileAdapter.write_log("(" + MiscUtils.getDayTimeStr(System.currentTimeMillis()) + ") " + log + "\r\n");
    }
}
