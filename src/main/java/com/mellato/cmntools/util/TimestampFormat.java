/*
 * Parses a timestamp string into separate year, month, day, hour, minute, second and nanosecond
 * fields plus an error code, and formats those fields back into OS400, JDBC or Oracle style
 * strings. parseTimestamp splits the trimmed text on separator characters and stores each number
 * in the public field for its position. It then checks that separator pairs match, checks each
 * value's range, and finally checks the calendar date through isValidDate_ymd and isLeapYear. The
 * gen methods read the public fields directly and never look at err, so they format whatever
 * values the fields hold.
 */
package com.mellato.cmntools.util;

/**
 * 解析时间戳(Timestamp)
 * <br/>支持：
 * <br/>yyyy-MM-dd-HH.mm.ss.uuuuuu (OS400格式)
 * <br/>yyyy-MM-dd HH:mm:ss.ff9 (Oracle格式，.ff9可省，也可支持最多3或6位)
 * 
 */
public class TimestampFormat {

    /**
     * The date and time fields start at -1 so a component absent from the input fails its range
     * check, e.g. "2020-01-01 10.30" leaves second at -1 and yields err -27.
     */
    public int year = -1;

    public int month = -1;

    public int date = -1;

    public int hour = -1;

    public int minute = -1;

    public int second = -1;

    /**
     * Starts at 0 rather than -1, so an input without a fractional part means zero nanoseconds and
     * is not an error.
     */
    public int nano = 0;

    /**
     * Separator characters in the order they were met, one per closed field; slots for fields
     * never reached stay '\0', and the array stays null when parsing stops with err -1 or -2.
     */
    public char[] dlm;
    /**
     * 0=成功<br/>
     * -1=参数字符串str为空<br/>
     * -2=表达式最小应为11个字符<br/>
     * -3=表达式含有无效字符<br/>
     * -10=表达式字符(第1个年月分隔符)错误<br/>
     * -11=表达式字符(第2个年月分隔符)错误<br/>
     * -12=表达式字符(日分隔符)错误<br/>
     * -13=表达式字符(第1个时分隔符:)错误<br/>
     * -14=表达式字符(第2个时分隔符:)错误<br/>
     * -15=表达式字符(最后一个时分隔符:)错误<br/>
     * -16=表达式字符(纳秒长度)错误<br/>
     * -17=表达式字符(纳秒分隔符)错误<br/>
     * -18=表达式分隔符数量错误<br/>
     * -19=表达式日期年月分隔符不匹配<br/>
     * -20=表达式时间时分分隔符不匹配<br/>
     * -21=年之值(0~9999)错误<br/>
     * -22=日期的年月日应同时为0<br/>
     * -23=月之值(1~12)错误<br/>
     * -24=日之值(1~31)错误<br/>
     * -25=时的值(0~23)错误<br/>
     * -26=分的值(0~59)错误<br/>
     * -27=秒的值(0~59)错误<br/>
     * -28=纳秒(0~999,999,999)错误<br/>
     * -29=日期(yyyy-MM-dd)错误
     */
    public int err = -1;

    public TimestampFormat() {}

    /**
     * Used for the early failures that return before any field or dlm is set.
     */
    public TimestampFormat(int err) {
        this.err = err;
    }

    /**
     * yyyy是否闰年
     */
    public static boolean isLeapYear(int yyyy) {
        // E.g. 2000 is leap by the first rule, 1900 is rejected by the second, and 2024 is
        // accepted by the third.
        if (yyyy % 400 == 0) return true; //能被400整除的即是闰年
        if (yyyy % 100 == 0) return false; //不能被400整除又不能被100整除的一定不是闰年
        if (yyyy % 4 == 0) return true; //最后只剩下能被4整除的是闰年
        return false;
    }

    /**
     * yyyy-MM-dd是否为有效的日期
     */
    public static boolean isValidDate_ymd(int yyyy, int mm, int dd) {
        int[] days = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
        // mm is range-checked here before days[mm - 1] is indexed; d2 adds February's extra day in
        // leap years, so 2024-02-29 passes and 2023-02-29 fails.
        if (yyyy < 1 || yyyy > 9999 || 1 > mm || 12 < mm) return false;
        int d2 = 0;
        if (2 == mm && isLeapYear(yyyy)) d2 = 1;
        if (1 <= dd && dd <= days[mm - 1] + d2) return true;
        return false;
    }

    /**
     * 解析时间戳(Timestamp)
     * <br/>支持：
     * <br/>yyyy-MM-dd-HH.mm.ss.uuuuuu (OS400格式)
     * <br/>yyyy-MM-dd HH:mm:ss.ff9 (Oracle格式，.ff9可省，也可支持最多3或6位)
     *
     * @param str 时间戳字符串
     */
    public static TimestampFormat parseTimestamp(String str) {
        if (str == null) return new TimestampFormat(-1);
        String s = str.trim();
        int n = s.length();
        // A string of only spaces trims to length 0 and lands here with -2, not -1.
        if (n < 11) return new TimestampFormat(-2); //最小应为11个字符
        TimestampFormat tf = new TimestampFormat();
        int j = 0;
        tf.dlm = new char[7];
        StringBuffer sb = new StringBuffer();
        StringBuffer sbt = new StringBuffer(s);
        // The sentinel flushes the last digit run through the switch like any other separator, so
        // no code after the loop is needed for the final field.
        sbt.append('.'); //为了方便，增加1个分隔符.
        for (int i = 0; i < n + 1; i++) {
            char c = sbt.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(c);
                continue;
            }
            // Each separator closes field j with the digits gathered since the previous separator;
            // the allowed separator characters differ per position.
            if ("-/. :".indexOf(c) >= 0) { //是分隔符
                switch (j) {
                    case 0: //year
                        if (sb.length() > 0 && (c == '-' || c == '/' || c == '.')) { //分隔符前须有数字
                            tf.year = Integer.parseInt(sb.toString());
                        } else {
                            tf.err = -10;
                            return tf; //表达式字符(年分隔符)错误
                        }
                        break;
                    case 1: //month
                        if (sb.length() > 0 && (c == '-' || c == '/' || c == '.')) {
                            tf.month = Integer.parseInt(sb.toString());
                        } else {
                            tf.err = -11;
                            return tf; //表达式字符(月分隔符)错误
                        }
                        break;
                    case 2: //date
                        // The day may end with '-' (OS400), ' ' (Oracle), '.' or ':', but not '/',
                        // although year and month accept '/'.
                        if (sb.length() > 0 && (c == '-' || c == '.' || c == ' ' || c == ':')) {
                            tf.date = Integer.parseInt(sb.toString());
                        } else {
                            tf.err = -12;
                            return tf; //表达式字符(日分隔符)错误
                        }
                        break;
                    case 3: //hour
                        if (sb.length() > 0 && (c == '.' || c == ':')) {
                            tf.hour = Integer.parseInt(sb.toString());
                        } else {
                            tf.err = -13;
                            return tf; //表达式字符(时分隔符)错误
                        }
                        break;
                    case 4: //minute
                        if (sb.length() > 0 && (c == '.' || c == ':')) {
                            tf.minute = Integer.parseInt(sb.toString());
                        } else {
                            tf.err = -14;
                            return tf; //表达式字符(分时分隔符)错误
                        }
                        break;
                    case 5: //second
                        if (sb.length() > 0 && (c == '.' || c == ':')) {
                            tf.second = Integer.parseInt(sb.toString());
                        } else {
                            tf.err = -15;
                            return tf; //表达式字符(秒时分隔符)错误
                        }
                        break;
                    case 6: //nano
                    	// Unlike the other cases an empty digit run is allowed here, giving zero;
                    	// digits are right-padded to nine, e.g. "123" becomes 123000000 and an
                    	// OS400 "123456" becomes 123456000.
                    	if (c == '.') {
                    		String nanos_s = sb.toString();
                    		String zeros = "000000000";
                    		if (nanos_s.length() > 9) {
                    			tf.err = -16;
                    			return tf; //表达式字符(纳秒长度)错误
                    		}
                    		nanos_s = nanos_s + zeros.substring(0, 9-nanos_s.length()); //右补0至9位
                    		tf.nano = Integer.parseInt(nanos_s);
                    	} else {
                    		tf.err = -17;
                            return tf; //表达式字符(纳秒分隔符)错误
                    	}
                        break;
                    // Reached on an eighth separator, e.g. "2020-01-01 10:20:30.5." where the
                    // trailing dot plus the sentinel exceed seven fields.
                    default:
                        tf.err = -18;
                        return tf; //表达式分隔符数量错误
                }
                tf.dlm[j++] = c;
                sb.setLength(0);
            } else { //除了数字0-9外，也不是分隔符
                tf.err = -3;
                return tf; //表达式含有无效字符
            }
        }
        //检查表达式格式
        tf.err = 0;
        // Only the first failing check sets err, and separators are compared before any value, so
        // "2020-01/01 10:20:30" gives -19; dlm[2] and dlm[5] are not compared with anything.
        if (tf.dlm[0] != tf.dlm[1]){
            tf.err = -19;
        }else if (tf.dlm[3] != tf.dlm[4]){
            tf.err = -20;
        } else if(tf.year < 0 || tf.year > 9999){
            tf.err = -21;
        } else if(tf.year == 0 && (tf.month != 0 || tf.date != 0)) {
            tf.err = -22;
        } else if(tf.year == 0 && tf.month == 0 && tf.date == 0) {
            //0000-00-00 不再检查其余部分
        }else if(tf.month < 1 || tf.month > 12){
            tf.err = -23;
        } else if(tf.date < 1 || tf.date > 31){
            // This bounds the day only by 31; month lengths are checked afterwards, so 2023-04-31
            // passes here and ends with -29.
            tf.err = -24;
        } else if(tf.hour < 0 || tf.hour > 23){
            tf.err = -25;
        } else if(tf.minute < 0 || tf.minute > 59){
            tf.err = -26;
        } else if(tf.second < 0 || tf.second > 59){
            tf.err = -27;
        } else if (tf.nano < 0 || tf.nano > 999999999){
            tf.err = -28;
        }
        // The year test skips the calendar check for the all-zero date, which the chain above also
        // accepts without checking hour, minute, second or nano.
        if (tf.err == 0) { //0000-00-00 00:00:00.000000000退出检查yyyy-MM-dd是否是有效日期
            //检查yyyy-MM-dd是否是有效日期
        	if (tf.year != 0 && !isValidDate_ymd(tf.year, tf.month, tf.date)) {
        		tf.err = -29;
        	}
        }
        return tf;
    }
    
    /**
     * 生成OS400时间戳
     * @param tf TimestampFormat对象
     */
    public static String genOS400Timestamp(TimestampFormat tf) {
        String ts = null;
    	// A year below 1, including the all-zero date parseTimestamp accepts, becomes the fixed
    	// 0001-01-01-00.00.00.000000; otherwise nano is truncated to microseconds, e.g. 123456789
    	// gives 123456.
    	if (tf.year < 1) {
        	//iSeries-Timestamp：0001-01-01-00.00.00.000000
        	ts = String.format("%04d-%02d-%02d-%02d.%02d.%02d.%06d",
        			1, 1, 1, 0, 0, 0, 0);
    	} else {
	            //OS400-Timestamp：yyyy-MM-dd-HH.mm.ss.uuuuuu
	            ts = String.format("%04d-%02d-%02d-%02d.%02d.%02d.%06d",
	                    tf.year, tf.month, tf.date,
	                    tf.hour, tf.minute, tf.second,
	                    tf.nano/1000);
    	}
        return ts;
    }
    
    /**
     * 生成JDBC时间戳
     * @param tf TimestampFormat对象
     */
    public static String genJDBCTimestamp(TimestampFormat tf) {

        //JDBC-Timestamp：yyyy-MM-dd HH:mm:ss.fffffffff
        String ts = String.format("%04d-%02d-%02d %02d:%02d:%02d.%09d",
                tf.year, tf.month, tf.date,
                tf.hour, tf.minute, tf.second,
                tf.nano);
        // No year check is made, so the all-zero date comes out as 0000-00-00 00:00:00.000000000.
        return ts;
    }

    /**
     * 生成Oracle时间戳
     * @param tf TimestampFormat对象
     * @param nanosecondsLength 纳秒长度：0、3、6、9
     */
    public static String genOracleTimestamp(TimestampFormat tf, int nanosecondsLength) {
        String ts;
        // Lengths other than 0, 3 and 6 fall to the nine-digit branch; shorter fractions are
        // truncated, not rounded, e.g. nano 123456789 with length 3 gives ".123".
        if (nanosecondsLength == 0) { //没有毫秒
            //OracleTimestampMask：yyyy-MM-dd HH:mm:ss
            ts = String.format("%04d-%02d-%02d %02d:%02d:%02d",
                    tf.year, tf.month, tf.date,
                    tf.hour, tf.minute, tf.second);
        } else if (nanosecondsLength == 3) {
            //OracleTimestampMask：yyyy-MM-dd HH:mm:ss.fff
            ts = String.format("%04d-%02d-%02d %02d:%02d:%02d.%03d",
                    tf.year, tf.month, tf.date,
                    tf.hour, tf.minute, tf.second,
                    tf.nano/1000000);
        } else if (nanosecondsLength == 6) {
            //OracleTimestampMask：yyyy-MM-dd HH:mm:ss.ffffff
            ts = String.format("%04d-%02d-%02d %02d:%02d:%02d.%06d",
                    tf.year, tf.month, tf.date,
                    tf.hour, tf.minute, tf.second,
                    tf.nano/1000);
        } else { //9位
            //OracleTimestampMask：yyyy-MM-dd HH:mm:ss.fffffffff
            ts = String.format("%04d-%02d-%02d %02d:%02d:%02d.%09d",
                    tf.year, tf.month, tf.date,
                    tf.hour, tf.minute, tf.second,
                    tf.nano);
        }
        return ts;
    }
    
}
