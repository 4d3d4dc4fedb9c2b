/*
 * Records uncaught exceptions to a text report on external storage and then ends the process.
 * uncaughtException logs the throwable, calls writeReport, and kills the process even when writing
 * fails; writeReport can also be called directly for a caught exception, with isActive and a
 * method name recorded. Each report overwrites one file, errcoolify.lg, in a log directory fixed
 * at construction, holding device properties, the app version, a timestamp and the stack trace.
 */
package com.elravia.coolify.crash;

import android.os.Environment;
import android.os.SystemProperties;
import android.util.Log;

import com.common.util.DateUtils;
import com.common.util.StringUtils;
import com.common.update.VersionUtils;
import com.elravia.coolify.CoolifyApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	private String logDir;
	/**
	 * Created on the first getInstance call; the public constructor can still create further
	 * instances.
	 */
	private static CrashHandler instance;
	
	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}
	
	public CrashHandler(){
		// The path is resolved once here, so later changes to the external storage location are
		// not picked up.
		this.logDir = Environment.getExternalStorageDirectory().getAbsolutePath() +
				File.separator + "coolify" + File.separator + "onelg";
	}
	
	public String getLogDir() {
		return this.logDir;
	}
	
	/**
	 * Returns the full printed trace, or only the message if that runs out of memory, or an empty
	 * string for null input or a second memory failure; a null message becomes the text null
	 * through concatenation.
	 */
	private static String stackTraceToString(Throwable throwable){
		String content="";
		if(throwable==null)
			return "";
		try{
			StringWriter stringWriter=new StringWriter();
			PrintWriter printWriter=new PrintWriter(stringWriter);
			throwable.printStackTrace(printWriter);
			content=stringWriter.toString();
		}catch(OutOfMemoryError m){
			// fall back to the message alone when the full trace does not fit in memory
			try{
				StringWriter stringWriter=new StringWriter();
				stringWriter.append(""+throwable.getMessage());
				content=stringWriter.toString();			
			}
			catch(OutOfMemoryError n){
				return "";
			}
		}
		return content;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		try {
			Log.e("CrashHandler", "error", e);
			writeReport(e,false,"catchit");
		} catch (Exception ex) {
			Log.e("crash handler","load file failed...",ex);
		}
		// Runs after the catch, so the process ends whether or not the report was written, and the
		// throwable goes to no other handler.
		android.os.Process.killProcess(android.os.Process.myPid());
	}   
	
	public void writeReport(Throwable e,boolean isActive,String methodName) throws IOException{
		if(Environment.getExternalStorageDirectory()!=null){
			File rootDir = new File(this.logDir);
			// mkdirs is retried once if it fails; a second failure is not checked, and opening the
			// file below then throws an IOException.
			if (!rootDir.isDirectory()) {
				boolean done = rootDir.mkdirs();
				if (!done) {
					rootDir.mkdirs();
				}
			}
			// Each property that comes back empty is left out of the report header.
			final String model=SystemProperties.get("ro.product.model");
			final String ro_product_cpu_abi=SystemProperties.get("ro.product.cpu.abi");
			File raw = new File(this.logDir, "errcoolify.lg");
			// Opened without append, so every report replaces the previous one; text is encoded as
			// UTF-8.
			BufferedWriter bfw=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(raw.getAbsolutePath()),"UTF-8"));
			try {
				String ro_build_version_sdk=SystemProperties.get("ro.build.version.sdk");
				String ro_android_version=SystemProperties.get("ro.build.version.release");			
				String manufacturer=SystemProperties.get("ro.product.manufacturer");	
				String ro_product_name=SystemProperties.get("ro.product.name");			
				String appVersion = null;
				// appVersion stays null when the application object or its base context is not yet
				// set, and its header line is then skipped.
				if(CoolifyApplication.app != null&&CoolifyApplication.app.getBaseContext()!=null){
					appVersion = VersionUtils.getVersionName(CoolifyApplication.app.getBaseContext());
				}
				bfw.write("Coolify\n");
				if(!StringUtils.isEmpty(model)){
					bfw.write("Model:"+model+"\n");
				}
				if(!StringUtils.isEmpty(manufacturer)){
					bfw.write("Manufacturer:"+manufacturer+"\n");
				}
				if(!StringUtils.isEmpty(ro_build_version_sdk)){
					bfw.write("Version:"+ro_build_version_sdk+"\n");
				}
				if(!StringUtils.isEmpty(ro_android_version)){
					bfw.write("Release Version:"+ro_android_version+"\n");
				}
				if(!StringUtils.isEmpty(appVersion)){
					bfw.write("App Version:"+appVersion+"\n");
				}
				if(!StringUtils.isEmpty(ro_product_name)){
					bfw.write("ProductName:"+ro_product_name+"\n");
				}
				if(!StringUtils.isEmpty(ro_product_cpu_abi)){
					bfw.write("CPU:"+ro_product_cpu_abi+"\n");
				}
				bfw.write("isActive:"+isActive+"\n");
				bfw.write(DateUtils.formatDate(System.currentTimeMillis())+"\n");
				if(!StringUtils.isEmpty(methodName)){
					bfw.write("MethodName:"+methodName+"\n");
				}
				bfw.write(stackTraceToString(e)+"\n");
			} finally {
				// Closing in finally flushes the buffered text and releases the file even when a
				// write throws.
				bfw.close();
			}
		}
	}
}
