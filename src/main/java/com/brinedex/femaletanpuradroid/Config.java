package com.brinedex.femaletanpuradroid;

/**
 * All three fields are static, so selections outlive this activity instance; 0 or -1 means nothing
 * is chosen yet.
 */
public class Config {
    // which scale to play. For example- kaliScaleList[2] would be F# in kali scale.
    static int scaleChooser=-1;

    // which reed to use. For example: 1 for kaliMediaList and 2 for kaliMediaList2.
    static int reedChooser;

    /*
    These are used to know which scale is selected. Set to get the correct list from the Resources file
    accordingly.

    1: kali
    2: safed
    3: mandra

     */
    static int surChooser;
}
