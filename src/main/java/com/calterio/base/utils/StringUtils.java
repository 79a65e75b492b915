package com.calterio.base.utils;

import android.text.TextUtils;

import com.calterio.video.utils.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StringUtils {

  public static final String CHINESE_AREA_CODE = "86";

  /**
   * Only ASCII a–z is shifted: subtracting 32 maps 'a' (97) to 'A' (65). Blank input comes back
   * unchanged because isEmpty treats whitespace as empty.
   */
  public static String upperCaseFirst(String str) {
    if (isEmpty(str))
      return str;
    char[] ch = str.toCharArray();
    if (ch[0] >= 'a' && ch[0] <= 'z') {
      ch[0] = (char) (ch[0] - 32);
    }
    return new String(ch);
  }

  public static boolean isLetterAlone(String target) {
    if (target != null && 1 == target.length()) {
      char item = target.charAt(0);
      if ((item >= 'A' && item <= 'Z')
              || (item >= 'a' && item <= 'z'))
        return true;
    }
    return false;
  }

  /**
   * <br>把国家代码"86"、"+86"、"0086"都认为是中国.
   *
   * @param area 国家代码
   * @return
   */
  public static boolean isChineseAreaPhone(String area) {
    // Only these three exact spellings match; "+0086" or " 86" return false.
    return CHINESE_AREA_CODE.equals(area)
            || ('+' + CHINESE_AREA_CODE).equals(area)
            || ("00" + CHINESE_AREA_CODE).equals(area);
  }

  public static boolean isPhone(CharSequence number) {
    if (isEmpty(number))
      return false;

    // Accepts either 11 digits starting with 1, such as "12345678901", or a leading '0' or '+'
    // followed by at least one digit. The pattern is compiled on every call.
    Pattern pt = Pattern.compile("^(1\\d{10}|[0\\+]\\d+)$");
    return pt.matcher(number).matches();
  }

  /**
   * A blank or Chinese area uses the stricter isPhone pattern. Any other area only requires more
   * than four characters.
   */
  public static boolean isVerifyPhone(String area, CharSequence number) {
    if (isEmpty(area) || isChineseAreaPhone(area)) {//中国(大陆)
      return isPhone(number);
    } else if (!isEmpty(area)) {//非中国
      return number.length() > 4;//使用最小长度判断
    }
    return false;
  }

  public static String getRealPhone(String areaNum, String phoneNumber) {
    if (isEmpty(phoneNumber))
      return "";
    String area = "";
    // "+0086" becomes "0086" through the first replace, and "+86" becomes "0086" through the
    // second. Dashes are dropped, so "+1-264" gives "001264".
    if (!TextUtils.isEmpty(areaNum)) {
      area = areaNum.replace("+00", "00");
      area = area.replace("+", "00");
      area = area.replace("-", "");
    }
    String phone = phoneNumber.replace(" ", "");
    return area + phone;
  }

  public static String null2Empty(String str) {
    if (isEmpty(str))
      return "";
    return str;
  }

  /**
   * Only space, tab, CR and LF count as blank; other Unicode whitespace makes the string
   * non-empty.
   */
  public static boolean isEmpty(CharSequence str) {
    if (str == null || "".equals(str))
      return true;
    for (int i = 0; i < str.length(); i++) {
      if (str.charAt(i) != ' ' && str.charAt(i) != '\t'
              && str.charAt(i) != '\r' && str.charAt(i) != '\n')
        return false;
    }
    return true;
  }

  public static boolean isEmail(String email) {
    if (TextUtils.isEmpty(email)) {
      return false;
    }

    Pattern pt = Pattern.compile("^[_a-z0-9A-Z-]+(\\.[_a-z0-9A-Z-]+)*@[a-z0-9A-Z-]+(\\.[a-z0-9A-Z-]+)*$");
    return pt.matcher(email).matches();
  }

  public static String md5(String string) {
    if (string != null) {
      try {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(string.getBytes("UTF-8"));
        // Signum 1 keeps the 16 digest bytes as a positive number, so toString(16) emits no minus
        // sign.
        BigInteger bi = new BigInteger(1, md.digest());
        string = bi.toString(16);
        // Puts the dropped zeros back, to the full 32 hex digits.
        while (string.length() < 32) {
          string = "0" + string;
        }
        return string;
      } catch (Throwable t) {
        t.printStackTrace();
      }
    }
    return string;
  }

  /**
   * Encode a string target URL-encoded form. The resulting string may safety be used
   * as the name or value in parameter.
   *
   * @param url
   */
  public static String encodeUrl(String url) {
    if (url == null) {
      return "";
    }

    String result;
    try {
      result = URLEncoder.encode(url, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // This should never happen
      result = "";
    }

    // URLEncoder produces form encoding, which is rewritten to percent-encoding: "a b*~" encodes
    // to "a+b*%7E" and leaves this loop as "a%20b%2A~".
    StringBuffer sb = new StringBuffer(result.length());
    for (int i = 0; i < result.length(); i++) {

      char ch = result.charAt(i);

      if (ch == '*') {

        sb.append("%2A");

      } else if (ch == '+') {

        sb.append("%20");

      } else if (ch == '%' && i + 2 < result.length() && result.charAt(i + 1) == '7'
              && result.charAt(i + 2) == 'E') {

        sb.append('~');

        i += 2;

      } else {

        sb.append(ch);

      }

    }
    return sb.toString();
  }

  /**
   * encode parameters used for url.
   *
   * @param parameters
   */
  public static String encodeUrl(HashMap<String, String> parameters) {
    if (parameters == null) {
      return "";
    }

    StringBuilder sb = new StringBuilder();
    boolean first = true;
    // HashMap iteration order is unspecified, so the pair order in the result can vary between
    // maps with the same contents. A null value is sent as "key=".
    for (Map.Entry<String, String> entry : parameters.entrySet()) {
      if (first) {
        first = false;
      } else if (TextUtils.isEmpty(entry.getKey())) {
        continue;
      } else {
        sb.append("&");
      }

      String key = entry.getKey();
      String value = entry.getValue();
      if (value == null) {
        value = "";
      }
      try {
        sb.append(URLEncoder.encode(key, "UTF-8"));
        sb.append("=");
        sb.append(URLEncoder.encode(value, "UTF-8"));
      } catch (UnsupportedEncodingException e) {
        // This should never happen
      }
    }
    return sb.toString();
  }

  /**
   * 判断字符串是否包含中文
   *
   * @param text
   * @return
   */
  public static boolean isContainChinese(String text) {

    if (text != null && text.trim().length() > 0) {
      // 加此判断，判断内容是否为空，去除掉中文字符引起空内容为中文问题。
      int len = text.length();
      for (int i = 0; i < len; i++) {
        char c = text.charAt(i);
        // The range covers the main CJK ideograph block, so a single ideograph anywhere returns
        // true.
        if (c >= 0x4E00 && c <= 0x9FBB) {
          return true; // 有一个中文字符就返回
        }
      }
    }
    return false;
}

  /**
   * 判断是否为英文字符(A-Za-z)
   * @param word
   * @return
   */
  public static boolean isEnglish(String word){
    return !TextUtils.isEmpty(word) && word.matches("^[A-Za-z]+$");
  }

  /**
   * HMAC-SHA1 utf-8 签名
   * @param key
   * @param data
   * @return
   */
  public static String hmacSha1(String key, String data) {

    String result = "";

    try {
      // 根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称
      SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1");
      // 生成一个指定 Mac 算法 的 Mac 对象
      Mac mac = Mac.getInstance("HmacSHA1");
      // 用给定密钥初始化 Mac 对象
      mac.init(signingKey);

      // Both key and data are UTF-8 bytes, and the 20-byte MAC is returned as Base64 text. Any
      // exception, including null key or data, yields "".
      byte[] rawHmac = mac.doFinal(data.getBytes("UTF-8"));

      byte[] base64Bytes = Base64.encode(rawHmac);
      result = new String(base64Bytes,"UTF-8");
    } catch (Exception e) {
    }

    return result;
  }

  /**
   * 把Unicode代码转换成汉字
   * @param utfString 包含类似\\u9ed4\\u8499\\u5410\\u69fd\\u5410\\u7684字串
   * @return 转换后的字符串
   */
  public static String convert(String utfString){

    StringBuilder sb = new StringBuilder();
    int i = -1;
    int pos = 0;
    while((i=utfString.indexOf("\\u", pos)) != -1){
        sb.append(utfString.substring(pos, i));
        // At least four characters must follow the backslash-u pair, at i+2 through i+5.
        if(i+5 < utfString.length()){
          pos = i+6;
          try {
            sb.append((char)Integer.parseInt(utfString.substring(i+2, i+6), 16));
          } catch (NumberFormatException e) {
            // 不是转义序列，原样保留
            sb.append("\\u");
            pos = i+2;
          }

        } else {
          // 不完整的转义序列原样保留
          pos = i;
          break;
        }
    }
    sb.append(utfString.substring(pos));
    return sb.toString();
}

  /**
   * 将时间theTimeInMillis的格式以时分秒的形式返回，例如：5:20
   *
   * @param theTimeInMillis
   * @return
   */
  public static String stringForTime(long theTimeInMillis) {
    // Integer division truncates: 3725000 ms gives 3725 s, which formats as "1:02:05", and 320000
    // ms gives "05:20". Hours are not wrapped at 24.
    long totalSeconds = theTimeInMillis / 1000;
    long seconds = totalSeconds % 60;
    long minutes = (totalSeconds / 60) % 60;
    long hours = totalSeconds / 3600;
    String minutesString = (minutes > 9) ? minutes + "" : "0" + minutes;
    String secondsString = (seconds > 9) ? seconds + "" : "0" + seconds;
    if (hours > 0) {
      return hours + ":" + minutesString + ":" + secondsString;
    } else {
      return minutesString + ":" + secondsString;
    }
  }


  public static String stringForCommentNum(int num) {
    if (num >= 10000) {
      // Keeps one truncated decimal of ten-thousands: 12345 gives "1.2w", while 10500 gives "1w"
      // because its thousands digit is 0.
      int temp = (num % 10000) / 1000;
      if (temp > 0) {
        return num / 10000 + "." + temp + "w";
      }
      return num / 10000 + "w";
    }
    return String.valueOf(num);
  }

  public static String stringForNum(int num) {
    if (num >= 10000) {
      int temp = (num % 10000) / 1000;
      if (temp > 0) {
        return num / 10000 + "." + temp + "w";
      }
      return num / 10000 + "w";
    }
    // 1500 gives "1.5k" and 1050 gives "1k". Zero and negative values fall through to "".
    if (num >= 1000 && num <= 9999) {
      int temp = (num % 1000) / 100;
      if (temp > 0) {
        return num / 1000 + "." + temp + "k";
      }
      return num / 1000 + "k";
    }
    if (num > 0 && num <= 999) {
      return num + "";
    }
    return "";
  }

  public static String stringThreeFigures(int num){
    if(num>=10000){
      // Whole ten-thousands are capped: 25000 gives "2w+", and 100000 or more gives "9w+".
      // Thousands give "1k+" for 1999.
      int result = num/10000;
      if(result>9){
        return "9w+";
       }
      return result+"w+";
    }if(num>=1000&&num<=9999){
      return num/1000+"k+";
    }if(num>0&&num<=999){
      return num +"";
    }
    return "";

  }

  public static String stringArrayToString(String[] stringArray) {
    // Returns null, not "", when there is nothing to join.
    if (stringArray == null || stringArray.length == 0) {
      return null;
    }

    StringBuilder result = new StringBuilder(stringArray[0]);

    if (stringArray.length > 1) {
      for (int i = 1; i < stringArray.length; i++) {
        result.append("," + stringArray[i]);
      }
    }

    return result.toString();
  }

  public static String numberFormat(int num) {
    if (num > 999) {
      // The plus sign is the full-width character, not ASCII '+'.
      return "999＋";
    }
    return String.valueOf(num);
  }

  /**
   * 数字大于等于100000时返回x.xw格式
   * @param num
   * @return
   */
  public static String bigNumberFormat(int num){
    // 123456 gives "12.3w", rounded to one decimal. String.format uses the default locale, so the
    // decimal mark can differ by locale.
    return num < 100000 ? String.valueOf(num) : String.format("%.1fw", num / 10000f);
  }

  public static boolean isLocalUrl(String url) {
    if (TextUtils.isEmpty(url)) {
      return false;
    } else {
      return url.startsWith("file")
              || url.startsWith("/")
              || url.startsWith("content://");
    }
  }

  public static String removeBR(String value) {
    return value.replace("<br />", "");
  }

  /**
   * 根据传入的浮点数返回百分比形式字符
   * **/
  public static String percentFormat(float rate){
    // The cast truncates toward zero: 0.456f gives "45%".
    int percent = (int)(rate * 100);
    return percent + "%";
  }

  /**
   * 获取子串,安全处理越界问题
   *
   * @param input
   * @param endIndex 结束点
   * @return
   */
  public static String safeSubString(String input, int endIndex) {
    if (TextUtils.isEmpty(input)) {
      return "";
    }
    int length = input.length();
    // An endIndex at or beyond the length returns the whole input.
    if (length <= endIndex) {
      return input;
    }
    return input.substring(0, endIndex);
  }

}
