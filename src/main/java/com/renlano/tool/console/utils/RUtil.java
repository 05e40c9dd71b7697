package com.renlano.tool.console.utils;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * R.id.attr
 * 直接调用请调用Resource.getIdentifier
 *
 */
@SuppressWarnings("unused")
public class RUtil {

    /**
     * 获取res/raw目录下的ID
     *
     * @param context  Context
     * @param name     Name
     * @return ResId
     */
    public static int getResRawId(Context context, String name) {
        // All getResId lookups return 0 when the name is not found in the app's package, rather
        // than throwing.
        return getResId(context, name, "raw");
    }

    /**
     * 获取资源中的View的ID
     *
     * @param context  上下文
     * @param idName   资源ID的名字
     * @return R.id.idName的资源ID
     */
    public static int getResViewId(Context context, String idName) {
        return getResId(context, idName, "id");
    }

    /**
     * 获取资源中的Layout的ID
     *
     * @param context 上下文
     * @param idName  资源ID的名字
     * @return R.Layout.idName的ID
     */
    public static int getResLayoutId(Context context, String idName) {
        return getResId(context, idName, "layout");
    }

    /**
     * 获取资源中的Attr的ID
     *
     * @param context 上下文
     * @param idName  资源ID的名字
     * @return R.attr.idName的ID
     */
    public static int getResAttrId(Context context, String idName) {
        // Unboxing throws NullPointerException when reflection finds no field and returns null.
        return (Integer) getResIdWithReflect(context, idName, "attr");
    }

    /**
     * 获取资源中的Styleable数组的ID
     *
     * @param context 上下文
     * @param idName  资源ID的名字
     * @return R.styleable.idName的资源ID
     */
    public static int[] getStyleableArray(Context context, String idName) {
        // Same lookup as getResStyleableId, but here the field is expected to be an int array;
        // null means not found.
        Object id = getResIdWithReflect(context, idName, "styleable");
        if (id != null) {
            return (int[]) id;
        }
        return null;
    }

    /**
     * 获取资源中的Styleable的ID
     *
     * @param context 上下文
     * @param idName  资源ID的名字
     * @return R.styleable.idName的资源ID
     */
    public static int getResStyleableId(Context context, String idName) {
        // Throws on a missing name (null unboxing) or when the field holds an int array.
        return (Integer) getResIdWithReflect(context, idName, "styleable");
    }

    /**
     * 获取资源中的Style的ID
     *
     * @param context 上下文
     * @param idName  资源ID的名字
     * @return R.Style.idName的ID
     */
    public static int getResStyleId(Context context, String idName) {
        return getResId(context, idName, "style");
    }

    /**
     * 获取资源中的Drawable的ID
     *
     * @param context 上下文
     * @param idName  资源ID的名字
     * @return R.drawable.idName的ID
     */
    public static int getResDrawableId(Context context, String idName) {
        return getResId(context, idName, "drawable");
    }

    /**
     * 获取资源中的String
     *
     * @param context 上下文
     * @param idName  资源ID的名字
     * @return R.string.idName对应的字符串
     */
    public static String getResString(Context context, String idName) {
        int id = getResId(context, idName, "string");
        // An id of 0 makes getString throw Resources.NotFoundException, which ResManager relies on
        // to use its fallback.
        return context.getResources().getString(id);
    }

    /**
     * 获取资源中的Dimen的ID
     *
     * @param context 上下文
     * @param idName  资源ID的名字
     * @return R.dimen.idName的ID
     */
    public static int getResDimenId(Context context, String idName) {
        return getResId(context, idName, "dimen");
    }

    /**
     * 获取资源中的Dimen的像素值
     *
     * @param context 上下文
     * @param idName  资源ID的名字
     * @return R.dimen.idName的像素
     */
    public static float getResDimen(Context context, String idName) {
        int id = getResDimenId(context, idName);
        // Returns pixels already scaled by the display density; an id of 0 throws
        // NotFoundException.
        return context.getResources().getDimension(id);
    }

    /**
     * 获取资源中Animation的ID
     *
     * @param context 上下文
     * @param idName  资源ID的名字
     * @return R.Animation.idName的ID
     */
    public static int getResAnimId(Context context, String idName) {
        return getResId(context, idName, "anim");
    }

    /**
     * 获取资源中color的ID
     *
     * @param context 上下文
     * @param idName  资源ID的名字
     * @return R.color.idName的ID
     */
    public static int getResColorId(Context context, String idName) {
        return getResId(context, idName, "color");
    }

    /**
     * 获取资源中color
     *
     * @param context 上下文
     * @param idName  资源ID的名字
     * @return R.color.idName
     */
    public static int getResColor(Context context, String idName) {
        int id = getResColorId(context, idName);
        // An id of 0 throws NotFoundException, which triggers ResManager's default colour.
        return context.getResources().getColor(id);
    }

    /**
     * 通过类型获取资源的ID
     *
     * @param context 上下文
     * @param idName  资源ID的名字
     * @param type    资源类型
     * @return R.type.idName的资源Id
     */
    public static int getResId(Context context, String idName, String type) {
        // Searches only the package of the given context, so a library's resources are found only
        // once merged into the app.
        return context.getResources().getIdentifier(idName, type, context.getPackageName());
    }

    /**
     * 使用反射方式获取ID
     *
     * @param context 上下文
     * @param idName  获取的资源ID的名字
     * @param type    ID的类型
     * @return 获取的资源ID的对象
     */
    public static Object getResIdWithReflect(Context context, String idName, String type) {
        String packageName = context.getPackageName();
        // Needs the app's R class under its package name; a different R package or renamed classes
        // give ClassNotFoundException, caught below.
        String rClassName = packageName + ".R";
        try {
            Class<?> rClass = Class.forName(rClassName);
            // getClasses lists only public nested classes, such as R.attr or R.styleable.
            for (Class<?> innerClass : rClass.getClasses()) {
                if (innerClass.getSimpleName().equals(type)) {
                    for (Field field : innerClass.getFields()) {
                        String fieldName = field.getName();
                        if (fieldName.equals(idName)) {
                            System.out.println(fieldName);
                            // Static field, so no instance is needed; the value is an Integer or
                            // int array.
                            return field.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when the class, type or field is not found, or reflection fails.
        return null;
    }
}
