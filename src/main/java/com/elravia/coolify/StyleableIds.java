/*
 * Groups integer arrays under named public constants; the code here only declares them.
 */
package com.elravia.coolify;

public final class StyleableIds {
    /**
     * The array references are final, but any caller can still overwrite their elements, and every
     * later reader would see the change.
     */
    public static final int[] cardAttrs = { 2130771999, 2130772000, 2130772001, 2130772002, 2130772003,
    	2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010 };
    
    public static final int[] foregroundAttrs = { 16843436, 16843437 };
    
    /**
     * Twenty-two consecutive values, the longest array here.
     */
    public static final int[] listViewAttrs = { 2130771972, 2130771973, 2130771974, 2130771975, 2130771976,
    	2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984,
    	2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992,
    	2130771993 };
    
    public static final int[] layoutParamsAttrs = { 16843126, 2130772012 };
    
    public static final int[] keylineAttrs = { 2130772011 };
    
    public static final int[] navigationAttrs = { 2130771968, 2130771969, 2130771970, 2130771971 };
    
    public static final int[] textAppearanceAttrs = { 16842901, 16842902, 16842903, 16842904, 16842964,
    	16843014, 16843044, 16843045 };
    
    public static final int[] backgroundTintAttrs = { 2130771994, 2130771995 };
}
