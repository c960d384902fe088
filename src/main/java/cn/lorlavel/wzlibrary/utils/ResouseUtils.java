/*
 * Looks up a drawable resource id by field name through reflection on R.drawable, returning -1 if
 * the name is absent or lookup fails.
 */
package cn.lorlavel.wzlibrary.utils;

import java.lang.reflect.Field;

import cn.lorlavel.wzlibrary.R;

public class ResouseUtils {
    public static int getImageID(String imageName) {
        int iv_imgid = -1;
        try {
            Field field = R.drawable.class.getDeclaredField(imageName);
            iv_imgid = Integer.parseInt(field.get(null).toString());

        } catch (Exception e) {
        }
        return iv_imgid;
    }

}
