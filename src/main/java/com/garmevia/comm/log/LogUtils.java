/*
 * Wraps log4j, set up through LogConfigurator, with static configuration and per-name logger
 * instances that put the caller's class, method and line in front of each message. Every configure
 * overload passes its arguments to configureIn. configureIn creates the log directory, decides
 * whether a file appender can be used, and gives the pattern, file name, size limits and level to
 * a new configurator; LogCat output is always on. Static fields keep the last root path, folder,
 * file name and level, so later calls reuse them. Instances wrap a log4j Logger, and each level
 * method falls back to android.util.Log if log4j throws.
 */
package com.garmevia.comm.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class LogUtils {

	/**
	 * Returns the isUseFile value from the last configure call. It does not tell whether the file
	 * appender was actually enabled, which also needs the directory to be created.
	 */
	public static boolean isFileEnable() {
		return isFileEnable;
	}

	/**
	 * SD卡上的日志根目录名
	 */
	private static String mRootPath = "GarmeVia_Sys";

	/**
	 * log文件名
	 */
	private static String mFileName = "tuhu_log_file.log";

	/**
	 * log存放子目录名
	 */
	private static String mLogFolder = "log";

	/**
	 * 设置日志等级
	 */
	private static Level mLevel = Level.ALL;

	/**
	 * log文件最大大小，默认为5Mb
	 */
	public static int Max_File_Size = 1024 * 1024 * 5;

	/**
	 * log备份文件最大数量
	 */
	public static int Max_BackUp_Size = 10;

	/**
	 * log文件所在目录的路径
	 */
	private static String mFilePath = "";
	/**
	 * Starts true, so isFileEnable() reports true before any configure call.
	 */
	private static boolean isFileEnable = true;

	public static String getmRootPath() {
		return mRootPath;
	}

	/**
	 * Takes effect only on a later configure call with a null path, because the directory path is
	 * built in configureIn.
	 */
	public static void setmRootPath(String mRootPath) {
		LogUtils.mRootPath = mRootPath;
	}

	public static String getmLogFolder() {
		return mLogFolder;
	}

	public static void setmLogFolder(String mLogFolder) {
		LogUtils.mLogFolder = mLogFolder;
	}

	/**
	 * 自定义错误TAG前缀
	 */
	public static String customTagPrefix = "";

	/**
	 * Private, so instances come only from getLogger.
	 */
	private LogUtils(Logger log) {
		mLog = log;
	}

	/**
	 * 配置日志文件路径，以及日志等级
	 */
	public static void configure() {
		// A null name and a null level keep the current mFileName and mLevel, so repeated calls
		// reuse earlier settings.
		configure(null, null, null, true);
	}

	/**
	 * 用于直接配置日志文件名称。使用SD卡根目录
	 * 
	 * @param fileName
	 *            日志文件名称
	 */
	public static void configure(String fileName) {
		configure(null, fileName, null, true);
	}

	/**
	 * 用于直接配置日志文件目录，日志文件名称。
	 * 
	 * @param rootDir
	 *            日志文件所在目录名称
	 * @param fileName
	 *            日志文件名称
	 */
	public static void configure(String rootDir, String fileName) {
		// mRootPath is changed for good, and every later configure call with a null path uses it.
		mRootPath = rootDir;
		configure(null, fileName, null, true);
	}

	/**
	 * 配置日志等级和使用默认文件目录和名称
	 * 
	 * @param level
	 *            日志等级
	 */
	public static void configure(Level level) {
		configure(null, null, level, true);
	}

	/**
	 * 配置是否使用日志文件，使用默认文件目录和名称
	 * 
	 * @param isUseFile
	 *            是否使用日志文件
	 */
	public static void configure(boolean isUseFile) {
		configure(null, null, null, isUseFile);
	}

	/**
	 * 配置日志文件名称和日志等级，使用默认文件目录
	 * 
	 * @param fileName
	 *            日志文件名称
	 * @param level
	 *            日志等级
	 */
	public static void configure(String fileName, Level level) {
		configure(null, fileName, level, true);
	}

	/**
	 * 配置日志等级和是否使用日志文件，使用默认文件目录和名称
	 * 
	 * @param level
	 *            日志等级
	 * @param isUseFile
	 *            是否使用日志文件
	 */
	public static void configure(Level level, boolean isUseFile) {
		configure(null, null, level, isUseFile);
	}

	/**
	 * 动态修改日志文件存放路径、名称、等级
	 * 
	 * @param filePath
	 *            日志文件路径
	 * @param fileName
	 *            日志文件名称
	 * @param level
	 *            日志等级
	 * @param isUseFile
	 *            是否使用日志文件
	 */
	public static void configure(String filePath, String fileName, Level level, boolean isUseFile) {
		configureIn(filePath, fileName, level, isUseFile);
	}

	/**
	 * Creates a new LogConfigurator on each call, so each reconfiguration replaces the file
	 * settings instead of adding to them.
	 */
	private static void configureIn(String filePath, String fileName, Level level, boolean isUseFile) {
		LogConfigurator logConfigurator = new LogConfigurator();
		boolean isCanUseFile;
		// With defaults this gives <external storage>/GarmeVia_Sys/log.
		if (filePath == null) {
			mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
					+ mRootPath + File.separator + mLogFolder;
			isCanUseFile = createDirOnSDCard(mFilePath);
		} else {
			// Only the parent of filePath is created, but the file is still written inside
			// filePath: "/a/b" creates "/a" and writes to "/a/b/tuhu_log_file.log".
			mFilePath = filePath;
			File file = new File(filePath);
			File par = file.getParentFile();
			isCanUseFile = createDirOnSDCard(par.getAbsolutePath());
		}

		if (level != null) {
			mLevel = level;
		}

		if (fileName != null) {
			mFileName = fileName;
		}
		// Records what the caller asked for, even when the directory could not be made.
		isFileEnable = isUseFile;

		// The file appender needs both a usable directory and the caller's consent; failing either
		// leaves LogCat as the only output.
		logConfigurator.setUseFileAppender(isCanUseFile && isUseFile);
		if (isCanUseFile && isUseFile) {
			// Each line holds the date, the level padded to five characters, the last two parts of
			// the logger name, the line number and the message.
			logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
			logConfigurator.setFileName(mFilePath + File.separator + mFileName);
			logConfigurator.setMaxFileSize(Max_File_Size);
			logConfigurator.setMaxBackupSize(Max_BackUp_Size);
		}

		// If configure() throws, the failure goes to LogCat and execution continues.
		try {
			logConfigurator.setUseLogCatAppender(true);
			logConfigurator.setRootLevel(mLevel.mLevel);
			logConfigurator.setImmediateFlush(true);
			logConfigurator.configure();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("LogUtils", "初始化出错！未使用文件！", e);
		}
		// Set outside the try so the chosen level still applies when configure() failed.
		LogManager.getRootLogger().setLevel(mLevel.mLevel);
	}

	/**
	 * Each call creates a new wrapper, but log4j returns the same Logger for the same name.
	 */
	public static LogUtils getLogger(String name) {
		Logger log = Logger.getLogger(name);
		return new LogUtils(log);
	}

	public static LogUtils getLogger(Class<?> cls) {
		Logger log = Logger.getLogger(cls);
		return new LogUtils(log);
	}

	private Logger mLog;

	private static String generateTag(StackTraceElement caller) {
		String tag = "%s.%s(L:%d)";
		String callerClazzName = caller.getClassName();
		callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
		tag = String.format(tag, callerClazzName, caller.getMethodName(), caller.getLineNumber());
		if (!TextUtils.isEmpty(customTagPrefix)) {
			tag = customTagPrefix + ":" + tag;
		}
		tag = tag + "\t";
		return tag;
	}

	/**
	 * The tag is put in front of the message for log4j. If log4j throws, the same tag and content
	 * go to Log.d together with the caught exception.
	 */
	public void d(String content) {
		StackTraceElement caller = getCallerStackTraceElement();
		String tag = generateTag(caller);
		try {
			mLog.debug(tag + content);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(tag, content, e);
		}
	}

	public void d(String content, Throwable tr) {
		StackTraceElement caller = getCallerStackTraceElement();
		String tag = generateTag(caller);
		try {
			mLog.debug(tag + content, tr);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(tag, content, e);
		}
	}

	public void e(String content) {
		StackTraceElement caller = getCallerStackTraceElement();
		String tag = generateTag(caller);
		try {
			mLog.error(tag + content);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tag, content, e);
		}
	}

	public void e(String content, Throwable tr) {
		StackTraceElement caller = getCallerStackTraceElement();
		String tag = generateTag(caller);
		try {
			mLog.error(tag + content, tr);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tag, content, e);
		}
	}

	public void i(String content) {
		StackTraceElement caller = getCallerStackTraceElement();
		String tag = generateTag(caller);
		try {
			mLog.info(tag + content);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(tag, content, e);
		}
	}

	public void i(String content, Throwable tr) {
		StackTraceElement caller = getCallerStackTraceElement();
		String tag = generateTag(caller);
		try {
			mLog.info(tag + content, tr);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(tag, content, e);
		}
	}

	public void fatal(String content) {
		StackTraceElement caller = getCallerStackTraceElement();
		String tag = generateTag(caller);
		try {
			mLog.fatal(tag + content);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tag, content, e);
		}
	}

	public void fatal(String content, Throwable tr) {
		StackTraceElement caller = getCallerStackTraceElement();
		String tag = generateTag(caller);
		try {
			mLog.fatal(tag + content, tr);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tag, content, e);
		}
	}

	public void w(String content) {
		StackTraceElement caller = getCallerStackTraceElement();
		String tag = generateTag(caller);
		try {
			mLog.warn(tag + content);
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(tag, content, e);
		}
	}

	public void w(String content, Throwable tr) {
		StackTraceElement caller = getCallerStackTraceElement();
		String tag = generateTag(caller);
		try {
			mLog.warn(tag + content, tr);
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(tag, content, e);
		}
	}

	/**
	 * Only the tag is logged as the message, followed by the throwable.
	 */
	public void w(Throwable tr) {
		StackTraceElement caller = getCallerStackTraceElement();
		String tag = generateTag(caller);
		try {
			mLog.warn(tag, tr);
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(tag, e);
		}
	}

	/**
	 * Index 4 assumes a fixed call depth: this method must be called directly by a public level
	 * method, which must be called by the code being tagged. Any extra wrapper layer shifts the
	 * tag to the wrong frame.
	 */
	private static StackTraceElement getCallerStackTraceElement() {
		return Thread.currentThread().getStackTrace()[4];
	}

	/**
	 * 在SD卡上创建文件夹
	 * 
	 * @param dir
	 */
	private static boolean createDirOnSDCard(String dir) {
		// Returns true when something already exists at dir, without checking that it is a
		// directory. It returns false only when mkdirs fails.
		boolean ok = true;
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			ok = dirFile.mkdirs();
		}
		return ok;
	}

	/**
	 * SD卡广播接收器，收到广播后停止使用日志文件
	 */
	public static class FileSDReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Turns off file output and keeps the current level and file name; LogCat output goes
			// on.
			configure(false);
		}

	}

	/**
	 * 日志级别
	 */
	public enum Level {
		/**
		 * All以下级别的所有日志
		 */
		ALL(org.apache.log4j.Level.ALL),

		/**
		 * 关闭所有日志，包括Fatal
		 */
		OFF(org.apache.log4j.Level.OFF),

		/**
		 * 致命级别日志
		 */
		FATAL(org.apache.log4j.Level.FATAL),

		/**
		 * 错误级别日志
		 */
		ERROR(org.apache.log4j.Level.ERROR),

		/**
		 * 警告级别日志
		 */
		WARN(org.apache.log4j.Level.WARN),

		/**
		 * 信息级别日志
		 */
		INFO(org.apache.log4j.Level.INFO),

		/**
		 * 调试级别日志
		 */
		DEBUG(org.apache.log4j.Level.DEBUG),

		/**
		 * 堆栈跟踪日志
		 */
		TRACE(org.apache.log4j.Level.TRACE);

		/**
		 * The log4j level that configureIn applies to the root logger.
		 */
		public org.apache.log4j.Level mLevel;

		private Level(org.apache.log4j.Level level) {
			mLevel = level;
		}
	}

}
