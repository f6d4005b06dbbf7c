/*
 * Holds the fixed data the play screen reads: raw sound ids for each sur and reed, and the scale
 * names shown in the list. One list position picks both the name and the sound, so each scale list
 * and its two media lists must keep the same length and order: kali 5, safed 7, mandra 2.
 */
package com.brinedex.femaletanpuradroid;

public class Resources {

    //sound files
    static int[] kaliMediaList={
            R.raw.dhan1,
            R.raw.dhan3,
            R.raw.dhan5,
            R.raw.dhan7,
            R.raw.dhan9
    };
    /**
     * Second reed variant of kaliMediaList, chosen when reedChooser is 2; same length and order as
     * kaliMediaList.
     */
    static int[] kaliMediaList2={
            R.raw.dhan2,
            R.raw.dhan4,
            R.raw.dhan6,
            R.raw.dhan8,
            R.raw.dhan10
    };
    /**
     * Sur 2 with reed 1; safedMediaList2 holds the reed 2 sounds in the same order.
     */
    static int[] safedMediaList={
            R.raw.safed1,
            R.raw.safed3,
            R.raw.safed5,
            R.raw.safed7,
            R.raw.safed9,
            R.raw.safed11,
            R.raw.safed13
    };
    static int[] safedMediaList2={
            R.raw.safed2,
            R.raw.safed4,
            R.raw.safed6,
            R.raw.safed8,
            R.raw.safed10,
            R.raw.safed12,
            R.raw.safed14
    };
    /**
     * Sur 3 with reed 1; index 0 plays for the name at mandraScaleList[0].
     */
    static int[] mandraMediaList={
            R.raw.mandra,
            R.raw.mandra3
    };
    static int[] mandraMediaList2={
            R.raw.mandra2,
            R.raw.mandra4
    };

    //scale list data
    static String[] kaliScaleList={
            "C#","D#","F#","G#","A#"
    };
    /**
     * Row labels for sur 2, where the tapped position also indexes safedMediaList and
     * safedMediaList2.
     */
    static String[] safedScaleList={
            "C","D","E","F","G","A","B"
    };
    static String[] mandraScaleList={
            "A#","B#"
    };

}
