/*
 * Holds shared string constants: keys whose values equal their own names, display labels for lab
 * result types, and a push tag.
 */
package com.brinonia.myblood.customs;

public class Constants {

    public static final String EXTRA_OPT_OUT_MSG = "EXTRA_OPT_OUT_MSG";

    /**
     * Lab result labels.
     */
    public static final String RBS_TAG = "Glucose (Random)";
    public static final String HDL_CHOL_TAG = "HDL Cholesterol";
    public static final String TOTAL_CHOL_TAG = "Total Cholesterol";
    public static final String NON_HDL_CHOL_TAG = "Non-HDL Cholesterol";
    public static final String TOTAL_HDL_CHOL_TAG = "Total Cholesterol/HDL";

    /**
     * Each key's value is its own name, so distinct names always give distinct keys.
     */
    public static final String EXTRAS_LAB_ID = "EXTRAS_LAB_ID";
    public static final String EXTRAS_LAB_IDS = "EXTRAS_LAB_IDS";
    public static final String EXTRAS_MENU_POSITION = "EXTRAS_MENU_POSITION";
    public static final String EXTRAS_LAB_RESULT_EXISTS = "EXTRAS_LAB_RESULT_EXISTS";
    public static final String EXTRAS_IS_TO_UPDATE = "EXTRAS_IS_TO_UPDATE";
    /**
     * Unlike the keys above, this value differs from its constant's name.
     */
    public static final String TAG_PUSH = "MyBlobPush";

}
