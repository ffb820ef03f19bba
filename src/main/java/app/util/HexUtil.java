/*
 * Converts between bytes and text: hex strings both ways (written in lower case, read in either
 * case), two bytes into an unsigned 16-bit value, and four bytes into a zero-padded timestamp.
 */
package app.util;

public class HexUtil {
    public static final char[] lowerHexDigits = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    public static final char[] upperHexDigits = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /**
     * 时间戳的格式，每段不足两位补0
     */
    public static String formatTimestamp(byte version_h,byte version_m, byte version_l, byte version_nn){
        String res="";

        // Each part below 10 gets a leading zero, so (1, 2, 3, 4) gives "01:02-03:04".
        res=res+""+((version_h<10)?"0":"")+version_h+":";
        res=res+""+((version_m<10)?"0":"")+version_m+"-";
        res=res+""+((version_l<10)?"0":"")+version_l+":";
        res=res+""+((version_nn<10)?"0":"")+version_nn;

        return res;
    }

    /** 两个字节合并成为整数。 */
    public static int combineBytes(byte b1, byte b2)
    {
        // Masking with 0xFF stops sign extension, so bytes 0x12 and 0x34 give 0x1234 (4660), and
        // 0xFF, 0x00 gives 65280.
        return ((b1&0xFF)<<8) | (b2&0xFF);
    }

    public static String toHexString(byte[] b) {
        char[] resultCharArray =new char[b.length * 2];
        int index = 0;
        for (byte aB : b) {
            int h =aB;
            if(h<0){h=h+256;}
            resultCharArray[index++] = lowerHexDigits[h / 16];

            resultCharArray[index++] = lowerHexDigits[h % 16];
        }

        return new String(resultCharArray);
    }

    public static byte[] fromHexString(String s)
    {
        if(s == null || s.trim().equals("")) return new byte[0];

        // Reads two characters per byte, so an odd trailing character is ignored and "0aff" gives
        // {10, -1}. A pair that is not hex throws NumberFormatException.
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < s.length() / 2; i++) {
            bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }

        return bytes;
    }

}
