package at.evronix.pos.ecr.zvt;

import at.evronix.pos.logger.ILogger;
import at.evronix.pos.logger.LogManager;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

class Helper {
    private static ILogger log = LogManager.getLogger();

    /**
     * Umwandeln von einem Hex String in ein ByteArray
     *
     * @param s Hex String (z.B. 06D4038B099A)
     * @return ByteArray
     */
    protected static byte[] hexStringToByteArray(String s) {
        // An odd trailing character is ignored, and non-hex characters throw
        // NumberFormatException.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int index = i * 2;
            int v = Integer.parseInt(s.substring(index, index + 2), 16);
            b[i] = (byte) (v & 0xff);
        }
        return b;
    }

    /**
     * Umwandeln eines Bytearray In einen String (CP437)
     *
     * @param bytes Bytearray
     * @return String (CP437)
     */
    protected static String byteArrayToCP437(byte[] bytes) {
        try {
            return new String(bytes,"CP437");
        } catch (UnsupportedEncodingException e) {
            log.error(e.getMessage());
        }
        return "";
    }

    /**
     * Diese Version bestimmt zunächst selbst, ob die Daten als cp437 oder als iso8859 zurückgeliefert wurden,
     * und liest sie danach entsprechend aus.
     */
    protected static String encodeReceipt(java.util.List<byte[]> receiptData) {
        // als absolute Notlösung nehmen wir an, dass die Daten als iso8859 zurückgeliefert wurden,
        // falls in den empfangenen Bytes die Sequenz "HÄNDLERBELEG" (mit dem Ä im iso8859 encoding)
        // enthalten ist.
        byte[] iso8859_dash_HAENDLERBELEG = {72, (byte) 196, 78, 68, 76, 69, 82, 66, 69, 76, 69, 71};
        for(byte[] receiptDatum : receiptData) {
            if(Contains(receiptDatum, iso8859_dash_HAENDLERBELEG)) {
                // This sets a shared static flag and never sets it back to true, so every later
                // call also decodes as ISO-8859-1.
                ZVTResponse.isCodePage437 = false;
                break;
            }
        }
        return encodeReceipt(receiptData, ZVTResponse.isCodePage437);
    }


    /**
     *
     * Hilfsmethode um die übergebenen Beleg-Daten in einen lesbaren String umzuwandeln.
     *
     * Inklusiver Zeilenumbruch.
     *
     * @return Am Beleg abgedruckter Text - mit Zeilenumbruch
     */
    protected static String encodeReceipt(java.util.List<byte[]> receiptData, boolean codepage437) {
        String enc = codepage437 ? "CP437" : "ISO-8859-1";
        String res="";
        for(byte[] receiptDatum : receiptData) {
            try {
                // Every chunk becomes one line, including a separator after the last one.
                res+=new String(receiptDatum,enc)+System.lineSeparator();
            } catch (UnsupportedEncodingException e) {
                log.error(e.getMessage());
                // One failing chunk discards the whole receipt.
                return "";
            }
        }
        return res;
    }

    /**
     * Liste von Strings in eine gleiche Liste von byte-Arrays umformen.
     */
    protected static java.util.List<byte[]> decodeReceipt(java.util.List<String> inputList, boolean iscp437) {
        java.util.List<byte[]> resultList = new java.util.LinkedList<>();
        for(String input : inputList) {
            resultList.add(decodeString(input, iscp437));
        }
        return resultList;
    }

    /*
     * Versuche aus einem Java-String unter Berücksichtigung der Standard-Codepage
     * das während des Kommunikations-Setups ausgehandelte encoding herzustellen.
     *
     */
    protected static byte[] decodeString(String input, boolean iscp437) {
        String enc = iscp437? "CP437" : "ISO-8859-1";
        try {
            return input.getBytes(enc);
        } catch (UnsupportedEncodingException e) {
            log.error(e.getMessage());
        }
        // decode failed ...
        return new byte[1]; // A single zero byte for the terminating string sequence. This is a hardly likely case
    }

    private static boolean Contains(final byte[] data, final byte[] searchPattern) {
        int searchLen = searchPattern.length;
        int dataLen   = data.length;
        // If the pattern is longer than the data, the loop does not run and the result is false.
        // searchPattern must not be empty, because its first byte is always read.
        for (int i = 0; i < dataLen - searchLen + 1; i++) {
            if(data[i] != searchPattern[0]) {
                // search pattern first byte did not match - continue with the data array
                continue;
            }
            // rest of pattern matched?
            int j = searchLen - 1;
            // The first byte already matched, so the rest is compared from the last byte back to
            // the second. j reaches 0 only on a full match; for a one-byte pattern it starts at 0.
            while(j >= 1 && data[i + j] == searchPattern[j]){
                --j;
            }
            if (j == 0) {
                return true;
            }
        }
        return false;
    }



    /**
     * @param s APDU-Daten als HEX-String
     * @return Länge als HEX-String (max. 3 Byte)
     */
    protected static String calcAPDULength(String s) {
        String res="";
        // Above 127 bytes the length becomes "FF" plus two bytes, low byte first. For example, 300
        // bytes = 0x012C gives "FF2C01". Four hex digits cover up to 0xFFFF bytes.
        if(s.length()/2>0x7f) { //größe 127
            char[] len=String.format("%04X", s.length()/2).toCharArray();
            char t1=len[0];
            char t2=len[1];
            len[0]=len[2];
            len[1]=len[3];
            len[2]=t1;
            len[3]=t2;
            res+= "FF" + new String(len);
        } else {
            res+=String.format("%02X", s.length() / 2);
        }
        return res;
    }

    /**
     * BMP L-TLV-L Feld
     *
     * @param s HEX-String L-TLV-L (nur der Wert)
     * @return Länge bis 3 Byte
     */
    protected static String calcTLVLength(String s) {
        String res="";
        // Below 128 bytes the length is one byte. From 128 to 254 it is "81" plus one byte, so 200
        // gives "81C8". From 255 it is "82" plus two bytes, high byte first, so 300 gives
        // "82012C".
        if (s.length()/2 < 128) {
            res+=calcAPDULength(s);
        } else if(s.length()/2 >= 128 && s.length()/2 < 255) {
            res+="81";
            res+=String.format("%02X", s.length() / 2);
        } else if(s.length()/2 >= 255) {
            res+="82";
            res+=String.format("%04X", s.length() / 2);
        }
        return res;
    }

    /**
     * BMP Funktion für ein LL-VAR Feld.
     *
     * @param s HEX-String LL-VAR (nur der Wert)
     * @return Länge als HEX-String
     */
    protected static String calcLLVARLength(String s) {
        // Each decimal digit of the length gets an F nibble, so 12 bytes give "F1F2". Only lengths
        // 0–99 fit.
        char[] len=String.format("%02d", s.length() / 2).toCharArray();
        return "F"+len[0] + "F" + len[1];
    }

    /**
     * BMP Funktion für ein LLL-VAR Feld.
     *
     * @param s HEX-String LLL-VAR (nur der Wert)
     * @return Länge als HEX-String
     */
    protected static String calcLLLVARLength(String s) {
        // Same scheme with three digits for 0–999 bytes, so 5 bytes give "F0F0F5".
        char[] len=String.format("%03d", s.length() / 2).toCharArray();
        return "F"+len[0] + "F" + len[1]+"F"+len[2];
    }

    /**
     *
     * Methode um ein Byte-Array in einen HEX-String umzuwandeln.
     *
     * @param a Array das umgewandelt wird
     * @return HEX-String
     */
    protected static String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder();
        for(byte b: a)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString().toUpperCase();
    }

    protected static byte[] byteListToByteArray(List<Byte> list) {
        //Methode um eine ByteList in ein Array umzuwandeln
        byte[] bytes = new byte[list.size()];
        //Schleife zum Durchlaufen der ByteList und speichern im Array
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = list.get(i);
        }
        return bytes;
    }

    protected static  String hexToASCII(String hexValue)
    {
        //Methode um HEX Wert in ASCII umwandeln
        StringBuilder output = new StringBuilder();
        //String zu Char Array umwandeln und überprüfen
        for (int i = 0; i < hexValue.length(); i+=2)
        {
            String str = hexValue.substring(i, i+2);
            // Each pair becomes one char code 0–255. An odd-length input throws
            // StringIndexOutOfBoundsException.
            output.append((char)Integer.parseInt(str, 16));
        }
        return output.toString();
    }

    protected static String getBCDAmount(double v) {
        // The amount is in cents, padded to at least 12 digits. The double product can carry a
        // fraction that the format rounds away (HALF_EVEN by default): 19.99*100 =
        // 1998.9999999999998 gives "000000001999". A negative amount gets a leading "-".
        BigDecimal amount = BigDecimal.valueOf(v*100);
        DecimalFormat format = new DecimalFormat("#000000000000");
        format.setDecimalSeparatorAlwaysShown(false);
        return format.format(amount);
    }

    /* convert a decimal number to a packed BCD byte array */
    protected static byte[] DecToBCDArray(long num)
    {
        int digits = 0;

        long temp = num;
        // num 0 counts no digits and yields an empty array.
        while (temp != 0)
        {
            digits++;
            temp /= 10;
        }

        // Two digits per byte, rounded up: 12345 has 5 digits and needs 3 bytes.
        int byteLen = digits % 2 == 0 ? digits / 2 : (digits + 1) / 2;
        boolean isOdd = digits % 2 != 0;

        byte[] bcd = new byte[byteLen];

        for (int i = 0; i < digits; i++)
        {
            byte tmp = (byte) (num % 10);

            // Digits are taken from the least significant end, and each second digit goes into the
            // high nibble. 12345 builds 45 23 01; a leftover odd digit sits alone in a low nibble.
            if (i == digits - 1 && isOdd)
                bcd[i / 2] = tmp;
            else if (i % 2 == 0) // even
                bcd[i / 2] = tmp;
            else
                // odd
                bcd[i / 2] = (byte)(tmp << 4 | bcd[i / 2]);

            num /= 10;
        }

        // The bytes are reversed so the most significant byte comes first: 01 23 45.
        for (int i = 0; i < byteLen / 2; i++)
        {
            byte tmp = bcd[i];
            bcd[i] = bcd[byteLen - i - 1];
            bcd[byteLen - i - 1] = tmp;
        }

        return bcd;
    }

    protected static String BCDtoString(byte bcd) {
        // convert byte to unsigned int
        // convert hex-byte to string
        final StringBuffer sb = new StringBuffer();
        final byte high = (byte) ((bcd & 0xf0) >>> 4);
        final byte low =  (byte) (bcd & 0x0f);
        // Each nibble is appended as a decimal number, so a non-BCD nibble adds two characters:
        // 0x1A gives "110".
        sb.append((byte) (high & 0x0f));
        sb.append((byte) (low & 0x0f));
        return sb.toString();
    }

    protected static String BCDtoString(byte[] bcd) {
        // convert hex-byte to string
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bcd.length; i++) {
            sb.append(BCDtoString(bcd[i]));
        }
        return sb.toString();
    }

    protected static Double BCDAmountToDouble(String amount) {
        StringBuilder sb = new StringBuilder(amount);
        // The decimal point goes before the last two digits: "000000001250" gives 12.5. At least
        // two characters are required.
        sb.insert(amount.length()-2,".");
        return Double.parseDouble(sb.toString());
    }

    /* java - bytes are signed - We need an unsigned interpretation of the byte,
     * this method returns the byte but as an int (converted to unsigned) */
    protected static int getUnsignedByte(byte b)
    {
        // For example, (byte) 0xC4 gives 196 instead of -60.
        return b & 0xFF;
    }
}
