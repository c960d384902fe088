/*
 * Builds a file name from a five-digit random number followed by the current time as yyyyMMddHHmm,
 * 17 characters in all.
 */
package cn.lorlavel.wzlibrary.utils;

import android.os.Build;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class RandomUtil {


    public static String getRandomFileName() {

        SimpleDateFormat simpleDateFormat;

        simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm");

        Date date = new Date();

        String time = simpleDateFormat.format(date);

        Random secureRandom = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                secureRandom = SecureRandom.getInstanceStrong();
            } else {
                secureRandom = new SecureRandom();
            }
        } catch (NoSuchAlgorithmException e) {
        }
        // nextDouble is in [0,1), times 90000 plus 10000 gives 10000 to 99999; 0.5 yields 55000.
        int rannum = (int) (secureRandom.nextDouble() * (100000 - 10000)) + 10000;//获取5位随机数

        return rannum + time;// 当前时间
    }


}
