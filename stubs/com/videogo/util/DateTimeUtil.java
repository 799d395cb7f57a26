// Stand-in for the EZ open SDK's DateTimeUtil.
package com.videogo.util;

import java.util.Date;

public class DateTimeUtil {
    public static Date getNow() {
        return new Date();
    }
}
