package com.fenmefen.common.utils;

/**
 * Compares version strings shaped like "name_v1.2.20190101", using only the text after the last
 * "_".
 */
public class VersionCheckUtil {
    //return true if the newVersion is higher than the oldVersion
    public static boolean checkVersion(String oldVersion, String newVersion){
        String[] oldV = oldVersion.split("_");
        String[] newV = newVersion.split("_");

        // last "_" part without its first character, e.g. "v1.0.0"
        String oldReal = oldV[oldV.length - 1].substring(1);
        String newReal = newV[newV.length - 1].substring(1);

        String[] oldRealArr = oldReal.split("\\.");
        String[] newRealArr= newReal.split("\\.");

        // A different number of dot-separated parts always counts as a newer version.
        if(oldRealArr.length != newRealArr.length){
            return true;
        }else {
            int length = oldRealArr.length;
            for(int i=0; i<length; i++){
                // Every part but the last is parsed whole first, so such a part that is not a
                // number, or is too large for an int, throws NumberFormatException.
                int oldTemp = i == length - 1 ? 0 : Integer.parseInt(oldRealArr[i]);
                int newTemp = i == length - 1 ? 0 : Integer.parseInt(newRealArr[i]);

                if(i == length - 1){
                    // the last part is compared by its first 8 digits
                    if(oldRealArr[i].length() >= 8 && newRealArr[i].length() >= 8){
                        oldTemp = Integer.parseInt(oldRealArr[i].substring(0, 8));
                        newTemp = Integer.parseInt(newRealArr[i].substring(0, 8));

                        return oldTemp < newTemp;
                    }else {
                        return true;
                    }
                }else {
                    // An earlier part that differs decides; equal values move on to the next part.
                    if(oldTemp < newTemp){
                        return true;
                    }else if(oldTemp > newTemp){
                        return false;
                    }
                }
            }
        }
        return false;
    }
}
