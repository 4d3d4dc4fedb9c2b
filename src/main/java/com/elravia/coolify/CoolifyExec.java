package com.elravia.coolify;

import android.os.BatteryManager;

import com.lib.loader.LibraryLoader;

import java.io.FileDescriptor;

/**
 * The private native methods fill the m* battery fields; the synchronized getters read a field
 * after its native call and copy it into the matching mLast* field.
 */
public final class CoolifyExec {
	// Plug type when the battery is not plugged in.
	private static final int BATTERY_PLUGGED_NONE = 0;
	
	private boolean mAcOnline;
	private boolean mUsbOnline;
	private boolean mBatteryPresent;
	private boolean mLastBatteryPresent;
	
	private int mBatteryStatus;
	private int mBatteryHealth;
	private int mBatteryLevel;
	private int mPlugType;
	private int mLastBatteryLevel;
	/**
	 * Stays -1 until the first batteryUpdate(); getLastPlugType() does not update it.
	 */
	private int mLastPlugType = -1;
	private int mBatteryVoltage;
	private int mBatteryTemperature;
	private String mBatteryTechnology;
	private int mLastBatteryStatus;
	private int mLastBatteryHealth;
	private int mLastBatteryVoltage;
	private int mLastBatteryTemperature;
	private String mLastBatteryTechnology;
	private int mLastTest;
	private String mCoolify;
	
	/**
	 * The Instance.
	 */
	public static CoolifyExec instance;
	
	
	/**
	 * Instantiates a new Coolify exec.
	 */
	public CoolifyExec() {
		
	}
	
	/**
	 * Gets instance.
	 *
	 * @return CoolifyExec instance
	 */
	public static CoolifyExec getInstance() {
		if (instance == null) {
			instance = new CoolifyExec();
		}
		
		return instance;
	}
	
    static {
    	// If the system loader fails and the application is not yet created, nothing else is
    	// tried, and any later native call here throws UnsatisfiedLinkError.
    	try {
    		System.loadLibrary("coolify");
    	} catch (UnsatisfiedLinkError e) {
    		if (CoolifyApplication.app != null) {
    			LibraryLoader.loadLibrary(CoolifyApplication.app, "coolify", new LibraryLoadListener());
    		}
    	}
    }
    
    /**
     * Read proc info.
     *
     * @param procPath the proc path
     * @param intOut the int out
     * @param strOut the str out
     * @param longOut the long out
     * @param floatOut the float out
     * @return boolean for read proc file
     */
    public final static native boolean readProcFile(String procPath, int []intOut,
                                               String []strOut, long []longOut, float []floatOut);
    
    
	/**
     * Creates a new subprocess.
     *
     * @param cmd The command to execute
     * @param arg0 The first argument to the command
     * @param arg1 The second argument to the command
     * @param pid the pid array
     * @return the file descriptor of the subprocess.
     */
    public static native FileDescriptor createSubprocess(String cmd, String arg0, String arg1, int[] pid);
    
    /**
     * Waits for the process to finish.
     *
     * @param processId the process id
     * @return The exit value of the Process being waited on
     */
    public static native int waitFor(int processId);

    /**
     * Close.
     *
     * @param fd the fd
     */
    public static native void close(FileDescriptor fd);
    
    public static native void hangupProcessGroup(int processId);
    
    private native void level();
    private native void status();
    private native void health();
    private native void coolify();
    private native void plugtype();
    private native void battery_update();
    private native void temperature();
    
    /**
     * The value returned is whatever mBatteryTemperature holds after the native call; the lock
     * keeps the call and the copy together.
     */
    public final synchronized int getLastTemperature() {
    	temperature();
    	mLastBatteryTemperature = mBatteryTemperature;
    	return mLastBatteryTemperature;
    }

    public final synchronized int getLastLevel() {
    	level();
    	mLastBatteryLevel = mBatteryLevel;
    	return mLastBatteryLevel;
    }

    public final synchronized void coolifyHealth() {
    	coolify();
    }
    
    public final synchronized int getLastHealth() {
    	health();
    	mLastBatteryHealth = mBatteryHealth;
    	return mLastBatteryHealth;
    }

    /**
     * AC takes precedence when both AC and USB are online; neither online gives 0.
     */
    public final synchronized int getLastPlugType() {
    	plugtype();
        if (mAcOnline == true) {
        	mPlugType = BatteryManager.BATTERY_PLUGGED_AC;
        } else if (mUsbOnline == true) {
        	mPlugType = BatteryManager.BATTERY_PLUGGED_USB;
        } else {
        	mPlugType = BATTERY_PLUGGED_NONE;
        }
        
        return mPlugType;
    }

    public final synchronized int getLastStatus() {
    	status();
    	mLastBatteryStatus = mBatteryStatus;
    	return mLastBatteryStatus;
    }
    
    /**
     * Reads mCoolify with no native refresh and without the lock.
     */
    public final String getCoolify() {
    	return mCoolify;
    }
    
    /**
     * Takes one full snapshot: a single native call, then every mLast* field is copied under the
     * same lock.
     */
    public final synchronized void batteryUpdate() {
        battery_update();
        
        if (mAcOnline == true) {
        	mPlugType = BatteryManager.BATTERY_PLUGGED_AC;
        } else if (mUsbOnline == true) {
        	mPlugType = BatteryManager.BATTERY_PLUGGED_USB;
        } else {
        	mPlugType = BATTERY_PLUGGED_NONE;
        }
        
        mLastBatteryStatus = mBatteryStatus;
        mLastBatteryHealth = mBatteryHealth;
        mLastBatteryPresent = mBatteryPresent;
        mLastBatteryLevel = mBatteryLevel;
        mLastPlugType = mPlugType;
        mLastBatteryVoltage = mBatteryVoltage;
        mLastBatteryTemperature = mBatteryTemperature;
        mLastBatteryTechnology = mBatteryTechnology;
    }
}
