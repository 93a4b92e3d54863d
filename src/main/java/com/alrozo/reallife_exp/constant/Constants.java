package com.alrozo.reallife_exp.constant;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * App-wide state shared between screens and services. Every field is written somewhere, so none
 * is final.
 */
public class Constants {
    /**
     * True while the native crypto state is initialised: AppController sets it after aesinit and
     * clears it after aesClean. Responses that arrive while it is false are dropped.
     */
    public static boolean IS_APP_RUNNING = false;
    /**
     * Set when the user finishes a session in the prompt dialog. SessionActivity.onResume then
     * finishes itself and clears it.
     */
    public static boolean isFinish = false;
    // Number of pak downloads in progress.
    public static int countRunningDownFlag = 0;
    // Set at the end of a completed pak download; NavDrawerActivity.onResume shows the GPS check once.
    public static boolean isGPSAlertShow = false;
    // Error code of the last failed pak download, as sent by the server.
    public static int ERROR_DOWNLOAD_PAK = 0;
    /**
     * Every prompt type that has an entry layout (there is no type 11). Showing one layout hides
     * the others.
     */
    public static int[] prompTypes = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 13, 14, 15};
    // The supported prompt types. A pak using any other type is refused before its download starts.
    public static Set<Integer> promptTypesSet = new HashSet<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 13, 14, 15));
}
