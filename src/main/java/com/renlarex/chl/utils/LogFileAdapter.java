/*
 * Keeps one append-only log file per day in a fixed app directory, named by a prefix plus a date
 * string from MiscUtils.dateToStr. write_log appends text to today's file. When that file does not
 * exist yet, it first deletes prefixed files whose names sort at or before the name for seven days
 * ago. get_log_files lists the prefixed file names, and get_current_log returns up to the last
 * 4096 bytes of today's file. Every call opens and closes its own file, and the methods share only
 * the directory and name prefix.
 */
package com.renlarex.chl.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 日志文件处理类
 *
 */
public class LogFileAdapter {
	/**
	 * 日志文件路径
	 */
	public static final String LOG_FILE_DIR = "/data/data/manage.fishery.com.chl/files";
	
	/**
	 * 日志文件名前缀
	 */
	private static final String LOG_FILE_NAME = "Fishery_log_";
	
	/**
	 * 默认保留最近7天的日志文件
	 */
	private static final int RESERVE_LOG_FILE_DAYS = 7;
	
	/**
	 * Any exception while building or checking the path is treated as the file being absent.
	 */
	private static boolean is_file_exists(String filename)
	{
		try {
			File file = new File(LOG_FILE_DIR+"/"+filename);
			if (!file.exists()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * 取得日志文件名称
	 */
	private static String get_current_file_name()
	{
		Date current = new Date();
		String datetime = MiscUtils.dateToStr("yyyyMMdd", current);
		
		return LOG_FILE_NAME + datetime;
	}
	
	/**
	 * 返回保留日志文件的截断名称
	 */
	private static String get_reserve_file_name()
	{
		Date current = new Date();
        Calendar cd = Calendar.getInstance();
        cd.setTime(current);
        int day = cd.get(Calendar.DATE);

        // Calendar is lenient by default, so a day at or below zero rolls back into the previous
        // month: day 3 becomes day -4, which is the 27th after a 31-day month.
        cd.set(Calendar.DATE, day - RESERVE_LOG_FILE_DAYS);    
        Date currentDateMinus = cd.getTime();
        
        String datetime = MiscUtils.dateToStr("yyyyMMdd", currentDateMinus);
        
		return LOG_FILE_NAME + datetime;		
	}
	
	/**
	 * 删除旧的日志文件
	 */
	private static void delete_old_files()
	{
		File fileloc = new File(LOG_FILE_DIR);
		File[] list = fileloc.listFiles();
		// listFiles gives null when the directory is missing or unreadable, and then there is
		// nothing to delete.
		if (list == null) {
			return;
		}
		
		String reserve_file_name = get_reserve_file_name();
		for (File file : list) {
	        Log.v("Fishery TAG", file.getName());
	        if (file.getName().startsWith(LOG_FILE_NAME)) {
                // Names are compared as strings, so this relies on the date suffixes sorting in
                // date order; the file for exactly seven days ago is deleted too.
                if (file.getName().compareTo(reserve_file_name) <= 0) {
	        	    Log.v("Fishery TAG", "delete file " + file.getName());
                    file.delete();
                }
	        }
	    }			
	}
	
	/**
	 * 读取系统上的日志文件
	 */
	public static ArrayList<String> get_log_files()
	{
		ArrayList<String> files = new ArrayList<String>();
		
		File fileloc = new File(LOG_FILE_DIR);
		File[] list = fileloc.listFiles();
		if (list == null) {
			return files;
		}
		for(File file : list) {
			if (file.getName().startsWith(LOG_FILE_NAME)) {
				files.add(file.getName());
			}
		}
		
		return files;		
	}

	/**
	 * 写日志到文件
	 * @param log
	 */
	public static void write_log(String log)
	{
		String log_file = get_current_file_name();
		// Pruning runs only while today's file has not been created yet, normally once per day on
		// its first write.
		if (!is_file_exists(log_file)) {
			delete_old_files();
		}

        File output = new File(LOG_FILE_DIR+"/", log_file);
        FileOutputStream stream = null;
  
        try {
            // Opening in append mode makes each call add to the day's file, not replace it.
            stream = new FileOutputStream(output, true);    
            stream.write(log.getBytes()); 
        } catch (Exception e) {
        	e.printStackTrace();
        	Log.v("Fishery TAG", "start write error : " + e.getMessage());
        } finally {
        	if (stream != null) {
        		try {
        			stream.close();
        		} catch (IOException e1) {
        			e1.printStackTrace();
        		}
        	}        	
        }      
	}
	
	/**
	 * 返回当前日志文件内容
	 */
	public static String get_current_log()
	{
		String log_file = get_current_file_name();
		// With no file for today the result is empty, and earlier days' files are never read here.
		if (!is_file_exists(log_file)) {
			return "";
		}
		
		File input = new File(LOG_FILE_DIR+"/", log_file);
		StringBuffer buffer = new StringBuffer();
        RandomAccessFile in = null;
  
        try {
        	final int MAX_BYTES = 4096;
        	byte[] buff = new byte[MAX_BYTES];
            in = new RandomAccessFile(input, "r");
            long len = in.length();
            // 文件不足 MAX_BYTES 时从头读取
            in.seek(Math.max(0L, len - MAX_BYTES));
            // A single read fills at most the buffer, and it returns -1 on an empty file, which
            // leaves the result empty.
            int n = in.read(buff);
            if(n > 0) {
            	buffer.append(new String(buff, 0, n));
            }
        } catch (Exception e) {
        	e.printStackTrace();
        	Log.v("Fishery TAG", "read error : " + e.getMessage());
        } finally {
        	if (in != null) {
        		try {
        			in.close();
        		} catch (IOException e1) {
        			e1.printStackTrace();
        		}
        	}        	
        }
        
        return buffer.toString();
	}
}
