/*
 * Builds three-character ESC/POS commands as Java strings to be inserted into printed text; each
 * char holds one command byte.
 */
package ue.ykx.util;

/**
 * 蓝牙打印机(ESC/POS)格式指令，以字符串形式拼接在打印内容中
 */
public class PrintFormatUtils {

    /**
     * 字号：0为正常，1为倍高倍宽(GS ! n)
     */
    public static String getFontSizeCmd(int size) {
        // Any size other than 1 selects normal size.
        return new String(new char[]{0x1D, 0x21, (char) (size == 1 ? 0x11 : 0x00)});
    }

    /**
     * 加粗：1为加粗，0为取消(ESC E n)
     */
    public static String getFontBoldCmd(int bold) {
        // bold is cast straight into the parameter char, so callers pass 0 or 1.
        return new String(new char[]{0x1B, 0x45, (char) bold});
    }

    /**
     * 对齐：0居左，1居中，2居右(ESC a n)
     */
    public static String getAlignCmd(int align) {
        // align is likewise cast directly, so only 0, 1 or 2 are meaningful.
        return new String(new char[]{0x1B, 0x61, (char) align});
    }
}
