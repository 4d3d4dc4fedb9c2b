/*
 * Holds process-wide settings as public static fields that any class can read and overwrite at run
 * time. Nothing here saves them or guards them with locks, so each starts from the default written
 * below whenever the class is loaded. The fields are boolean feature and display switches,
 * numbered two-value color pairs, one color list, a theme index and three link strings.
 */
package com.elravia.coolify;

public final class AppConfig {
	
	/**
	 * Each boolean is a plain mutable flag, and the value here is only its starting value for the
	 * process.
	 */
	public static boolean maiden = false;
	
	public static boolean au = false;
	
	public static boolean chinFix = false;
	
	public static boolean checkTempBackground = true;
	
	public static boolean enableDebugLog = false;
	
	public static boolean displayTransChargingOff = true;
	
	public static boolean extraFeature = false;
	
	public static boolean displayText = false;
	
	public static boolean betaFeature = false;
	
	public static boolean displayScrollingText = true;
	
	public static boolean isFahrenheit = false;
	
	public static boolean isNotification = true;
	
	public static boolean isImmersiveMode = false;
	
	public static boolean isSupportRoot = false;
	
	public static boolean isSupportPic = false;
	
	public static boolean isNoService = false;
	
	public static boolean isLogs = true;
	
	public static boolean isBoot = false;
	
	public static boolean isNotificationTemp = false;
	
	public static boolean screenOnRefresh = true;
	
	public static boolean quickSnapshot = false;
	
	// Theme color pairs
	public static int[] colorPair1 = new int[]{-13350562, -13877680};
	public static int[] colorPair2 = new int[]{-6969946, -8418163};
	public static int[] colorPair3 = new int[]{-13330213, -14057287};
	public static int[] colorPair4 = new int[]{-13710223, -14176672};
	public static int[] colorPair5 = new int[]{-33613, -46698};
	public static int[] colorPair6 = new int[]{-1618884, -3063245};
	public static int[] colorPair7 = new int[]{-1671646, -2927616};
	public static int[] colorPair8 = new int[]{-932849, -812014};
	public static int[] colorPair9 = new int[]{-6596170, -7453523};
	public static int[] colorPair10 = new int[]{-15024996, -15294331};
	public static int[] colorPair11 = new int[]{-14145496, -15000805};
	
	/**
	 * Eleven entries, the same count as colorPair1 to colorPair11; two of the values appear twice.
	 */
	public static int[] colorList = new int[]{
											-16537100, -6381922, -13330213,
											-16738680, -1023342, -1092784,
											-26624, -26624, -5552196,
											-16738680, -11382190
										};
	
	/**
	 * Starts at 0, and no code here changes it or checks its range.
	 */
	public static int themeIndex = 0;
	
	/**
	 * The link strings are not final, so they can be replaced at run time just like the flags.
	 */
	public static String marketUrl = "market://details?id=com.elravia.coolify";
    public static String playStoreUrl = "https://play.google.com/store/apps/details?id=com.elravia.coolify";
    public static String donateUrl = "https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=donations%40appmaker%2eexample&lc=US&item_name=Donation%20AppMaker%20To%20Develop%20Useful%20Apps&no_note=0&currency_code=USD&bn=PP%2dDonationsBF%3abtn_donateCC_LG%2egif%3aNonHostedGuest";
}
