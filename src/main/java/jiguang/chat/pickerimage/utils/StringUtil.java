package jiguang.chat.pickerimage.utils;

public class StringUtil {

    /**
     * True for null and "". The text "null" is not empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
