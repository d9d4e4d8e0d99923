/*
 * Static helpers used across the app's screens: filling avatar, name, sex and level views; sliding
 * views in and out; and turning Unix-second strings into the date, time and age texts the UI
 * shows. Other helpers read and write the device address book and call log, check names against a
 * sensitive-word list, and validate phone numbers. Daily chat and greeting limits are counted in
 * XDB records keyed by the current yyyy-MM-dd string plus user ids, so each count starts again
 * with a new calendar day. The greeting limit itself is fetched once through an event whose
 * listener is kept in a static field. Small preference flags record whether the address book may
 * be read and whether the service contact was already inserted.
 */
package com.garbenor.bfm.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.garbenor.bfm.BFMApplication;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.BFMSharedPreferenceDefine;
import com.garbenor.bfm.BFMTypeManager;
import com.garbenor.bfm.R;
import com.garbenor.bfm.SensitiveWordsManager;
import com.garbenor.bfm.Sex;
import com.garbenor.bfm.XLocationManager;
import com.garbenor.bfm.im.HiTimes;
import com.garbenor.bfm.im.TalkTimes;
import com.garbenor.bfm.im.message.XMessageTimeComparator;
import com.garbenor.bfm.ui.GuideTip;
import com.garbenor.bfm.ui.my.CallContact;
import com.garbenor.bfm.ui.user.User;
import com.garbenor.bfm.ui.user.UserRemarkManager;
import com.garbenor.bfm.view.dialog.LevelUpDialog;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.NameObject;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.db.MessageBaseRunner;
import com.garbenor.im.db.MessageCreator;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the static sUserLimitListener field; every method is static and most reach
 * the app through XApplication.getApplication(), so they need the application to be created first.
 */
public class BUtils {

    /**
     * Loads pic into iv with the default user avatar as placeholder and fallback, then shows the
     * VIP badge view only when isVip is true and removes it from layout (GONE) otherwise.
     */
    public static void setAvatar(ImageView iv, String pic, ImageView ivVip,
                                 boolean isVip) {
        XApplication.setBitmap(iv, pic, R.drawable.avatar_user);
        if (isVip) {
            ivVip.setVisibility(View.VISIBLE);
        } else {
            ivVip.setVisibility(View.GONE);
        }
    }

    /**
     * Uses a drawable padding of 5 dp between the name and the sex tag.
     */
    public static void setNameAndSex(TextView tv, String name, String sex) {
        setNameAndSex(tv, name, sex, 5);
    }

    /**
     * sex must be the exact name of a Sex constant: Enum.valueOf throws IllegalArgumentException
     * for any other text and NullPointerException for null. The padding is given in dp and
     * converted to pixels before use.
     */
    public static void setNameAndSex(TextView tv, String name, String sex, int drawablePadding) {
        tv.setText(name);
        tv.setCompoundDrawablePadding(SystemUtils.dipToPixel(
                XApplication.getApplication(), drawablePadding));
        // Only MALE gets the male tag; every other Sex value falls through to the female tag,
        // which is drawn to the right of the name.
        if (Sex.valueOf(sex).equals(Sex.MALE)) {

            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.tag_male, 0);

        } else {
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.tag_female, 0);
        }
    }

    /**
     * Hides iv when BFMTypeManager knows no type for level_id, or when that type has no icon
     * (resource id 0). Otherwise the icon is shown and the view made visible, so the same
     * ImageView can be reused across list rows.
     */
    public static void setLevelIcon(ImageView iv, String level_id) {
        BFMTypeManager.BFMType type = BFMTypeManager.getInstance().getType(level_id);
        if (type == null) {
            iv.setVisibility(View.GONE);
        } else {
            int icon = type.getIcon();
            if (icon == 0) {
                iv.setVisibility(View.GONE);
            } else {
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(icon);
            }
        }
    }

    /**
     * Maps the level ids "3" to "6" onto a title string and an artwork resource. The id order does
     * not follow the artwork numbering: "3" uses gradeup_3, "4" gradeup_2, "5" gradeup_4 and "6"
     * gradeup_1.
     */
    public static void showLevelUpDialog(Context context, String vipId) {

        String title = null;
        int imageRes = 0;
        if ("3".equals(vipId)) {
            title = getString(R.string.type_rich);
            imageRes = R.drawable.gradeup_3;
        } else if ("4".equals(vipId)) {
            title = getString(R.string.type_richwomen);
            imageRes = R.drawable.gradeup_2;
        } else if ("5".equals(vipId)) {
            title = getString(R.string.type_handsome);
            imageRes = R.drawable.gradeup_4;
        } else if ("6".equals(vipId)) {
            title = getString(R.string.type_bfm);
            imageRes = R.drawable.gradeup_1;
        }

        // Any other vipId leaves title null and imageRes 0, and the dialog is still built and
        // shown with those values.
        new LevelUpDialog(context).setText(title).setImage(imageRes).show();
    }

    /**
     * 将图片显示在文本上方
     */
    public static void setDrawableTop(TextView tv, int resId) {
        tv.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }

    /**
     * 根据类型Id获取类型名字
     */
    public static String getRankTypeString(String type) {
        // Accepts the ids "1" to "6" and returns null for any other value. A null type throws
        // NullPointerException because equals is called on it.
        return type.equals("1") ? getString(R.string.type_band_man)
                : type.equals("2") ? getString(R.string.type_band_women)
                : type.equals("3") ? getString(R.string.type_band_rich)
                : type.equals("4") ? getString(R.string.type_band_richwomen)
                : type.equals("5") ? getString(R.string.type_band_handsome)
                : type.equals("6") ? getString(R.string.type_band_bfm) : null;
    }

    /**
     * 获取到父控件中的控件后，将其隐藏
     */
    public static void hideView(View parent, int resId) {
        // A missing child (findViewById returning null) is ignored, so the call is harmless on
        // layouts that lack resId.
        View v = parent.findViewById(resId);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * 将页面隐藏的控件显示 {@link #hideView(View, int)}
     */
    public static void showView(View parent, int resId) {
        View v = parent.findViewById(resId);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 用于标准的赤裸裸的listview显示分割线
     */
    public static void setGenLineDivider(PullToRefreshActivity activity) {
        // Enables the endless adapter's load-more view and removes the divider drawn above list
        // footers, so that footer shows no separator line.
        activity.getEndlessAdapter().setIsLoadMoreViewEnabled(true);
        activity.getListView().setFooterDividersEnabled(false);
    }

    /**
     * 获取String值
     */
    public static String getString(int resId) {
        // Resolves the string from the application context, so it works without an Activity but is
        // not affected by any per-Activity configuration.
        return XApplication.getApplication().getString(resId);
    }

    /**
     * 检测 Text 中的内容是否是 resId 对应的 String
     */
    public static boolean textEquals(String text, int resId) {
        return getString(resId).equals(text);
    }

    /**
     * Entering animation: the new screen comes in from the right and the old one leaves to the
     * left. It must be called right after startActivity or finish to take effect.
     */
    public static void slidingIn(Activity activity) {
        activity.overridePendingTransition(R.anim.right_to_left_in,
                R.anim.right_to_left_out);
    }

    /**
     * Reverse of slidingIn: the screens move from left to right, which suits going back.
     */
    public static void slidingOut(Activity activity) {
        activity.overridePendingTransition(R.anim.left_to_right_in,
                R.anim.left_to_right_out);
    }

    /**
     * Loads the local user's vCard with false as the second argument. getLocalUserUpdate is the
     * same call with true.
     */
    public static User getLocalUser() {
        return (User) VCardProvider.getInstance().loadVCard(
                IMKernel.getLocalUser(), false);
    }

    public static User getLocalUserUpdate() {
        return (User) VCardProvider.getInstance().loadVCard(
                IMKernel.getLocalUser(), true);
    }

    /**
     * 检测用户是否是 Vip
     *
     * @return
     */
    public static boolean isVip() {
        // Reads the flag from the cached vCard that getLocalUser returns.
        return getLocalUser().is_vip;
    }

    /**
     * 根据年份判断是否是闰年,能被400整除的是闰年 ,不能被100整除并且能被4整除的也是闰年
     */
    public static boolean isLeapYear(int year) {
        // Centuries are leap years only when divisible by 400, and other years when divisible by
        // 4. For example, 300 gives false, 400 gives true and 8 gives true.
        return (year % 100 == 0) ? (year % 400 == 0) : (year % 4 == 0);
    }

    /**
     * 获取视频第一帧，文件为空时返回 null
     */
    @SuppressLint("NewApi")
    public static Bitmap createVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        // A missing file also has length 0, so both a missing file and an empty file return null
        // without opening a retriever.
        if (new File(filePath).length() > 0) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(filePath);
                // Takes the frame at time 0 µs. Exceptions from setDataSource are not caught here;
                // they propagate to the caller, and the finally block still releases the
                // retriever.
                bitmap = retriever.getFrameAtTime(0);
            } finally {
                releaseRetriever(retriever);
            }
        }
        return bitmap;
    }

    /**
     * 创建方型视频缩略图
     */
    @SuppressLint("NewApi")
    public static Bitmap createSquareVideoThumbnail(String filePath) {
        // Like createVideoThumbnail, but the first frame is cropped to a square. The method
        // returns null for an empty or missing file and when no frame can be extracted.
        if (new File(filePath).length() > 0) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            Bitmap bitmap;
            try {
                retriever.setDataSource(filePath);
                bitmap = retriever.getFrameAtTime(0);
            } finally {
                releaseRetriever(retriever);
            }
            if (bitmap != null) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                // The side of the square is the shorter edge. A 640×480 frame becomes 480×480, cut
                // from the top-left corner because retX and retY are 0, so the crop is not
                // centred.
                h = w = w > h ? h : w;
                int retX = 0;
                int retY = 0;
                Bitmap square = Bitmap.createBitmap(bitmap, retX, retY, w, h,
                        null, false);
                // Bitmap.createBitmap may hand back the source bitmap itself when the crop covers
                // the whole image. The equals check keeps that shared bitmap from being recycled;
                // otherwise the full frame is freed at once.
                if (square != null && !bitmap.equals(square)
                        && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                return square;
            }
        }
        return null;
    }

    /**
     * Releases the native retriever and only logs failures, so cleanup in a finally block never
     * hides the original exception or result.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置textView文字的颜色,实现一个TextView有两种颜色
     *
     * @param tv    当前的textView
     * @param text  要改写的String
     * @param color 目标颜色
     */
    public static void setColorTextView(TextView tv, String text, int color,
                                        int start) {
        // Rebuilding from a plain string drops any spans already on the text. The coloured range
        // starts at index start and is text.length() characters long, and it must lie within the
        // current text or setSpan throws IndexOutOfBoundsException. Only the length of text is
        // used, not its content.
        SpannableStringBuilder ssb = new SpannableStringBuilder(tv.getText()
                .toString());
        ForegroundColorSpan fcs = new ForegroundColorSpan(XApplication
                .getApplication().getResources().getColor(color));
        ssb.setSpan(fcs, start, text.length() + start,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ssb);
    }

    /**
     * Reads the width from text such as "...=640x480": the part after the first '=' is split at
     * 'x', giving 640. It returns 0 when either character is missing, and throws
     * NumberFormatException when the text before 'x' is not an integer.
     */
    public static int getVideoWidth(String url) {
        int width = 0;
        if (url.contains("=")) {
            String s = url.substring(url.indexOf("=") + 1, url.length());

            if (s.contains("x")) {
                String w = s.substring(0, s.indexOf("x"));
                width = Integer.parseInt(w);
            }

        }
        return width;
    }

    /**
     * Companion of getVideoWidth: everything after the first 'x' following the first '=' must be
     * an integer, so "...=640x480" gives 480. It returns 0 when '=' or 'x' is missing.
     */
    public static int getVideoHeight(String url) {
        int height = 0;
        if (url.contains("=")) {
            String s = url.substring(url.indexOf("=") + 1, url.length());

            if (s.contains("x")) {
                String h = s.substring(s.indexOf("x") + 1, s.length());
                height = Integer.parseInt(h);
            }

        }
        return height;
    }

    /**
     * 取得视频帧显示的宽高之比
     *
     * @param url
     * @return
     */
    public static double getScale(String url) {
        // Height divided by width, as doubles. For "...=640x480" this gives 0.75, the factor to
        // multiply a display width by to get the frame height.
        return (double) getVideoHeight(url) / (double) getVideoWidth(url);
    }

    /**
     * 依据视频毫秒数，计算视频播放时间
     * <p/>
     * 格式为 "00:00"、"00:00:00"、 "99:59:59"
     * <p/>
     * 超过99小时，就一直"99:59:59"
     *
     * @param milliSeconds
     * @return
     */
    public static String getVideoDuration(long milliSeconds) {
        // Formats whole seconds only; the milliseconds are cut off by integer division, so
        // anything under 1000 ms shows as "00:00".
        String timeStr = null;
        long seconds = milliSeconds / 1000;
        if (seconds <= 0) {
            return "00:00";
        } else {
            int minute = (int) (seconds / 60);
            int second = 0;
            // Under an hour only minutes and seconds are shown: 59000 ms gives 59 s, which is
            // "00:59".
            if (minute < 60) {
                second = (int) (seconds % 60);
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                // From one hour up, hours are added. 3725000 ms is 3725 s, which is 62 minutes, so
                // hour 1 and minute 2; the seconds are 3725 − 3600 − 120 = 5, and the result is
                // "01:02:05".
                int hour = minute / 60;
                // The cap applies from hour 100, so any duration of 100 hours or more shows as
                // "99:59:59", while 99 hours itself is still formatted normally.
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = (int) (seconds - hour * 3600 - minute * 60);
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":"
                        + unitFormat(second);
            }
        }
        return timeStr;

    }

    /**
     * Pads only 0 to 9 with a leading zero. Negative numbers and numbers of 10 or more are printed
     * as they are, so -3 stays "-3" and 123 stays "123".
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

    /**
     * 获取XX天XX小时
     *
     * @param lTime
     * @return
     */
    public static String getFormatDateFromSeconds(long lTime) {

        // lTime is in seconds. The remainder after whole days gives the hours, and the remainder
        // after whole hours gives the minutes; for 90061 s that is days 1, hours 1, minutes 1.
        long days = lTime / (60 * 60 * 24);
        long hours = (lTime % (60 * 60 * 24)) / 3600;
        long minutes = (lTime % 3600) / 60;

        // When there is at least one day the minutes are dropped, so 90061 s shows as 1 day and 1
        // hour. The hour part is left out only when it is exactly 0.
        if (days > 0) {
            if (hours == 0)
                return days + getString(R.string.day);
            else
                return days + getString(R.string.day) + hours
                        + getString(R.string.hour);
        }

        else {
            // Under one day the text is hours plus minutes, with minutes left out when 0. Input 0
            // therefore gives "0" followed by the hour unit, never an empty string.
            if (minutes == 0)
                return hours + getString(R.string.hour);
            else
                return hours + getString(R.string.hour) + minutes
                        + getString(R.string.minute);
        }
    }

    /**
     * 获取年龄
     *
     * @param lTime
     * @return
     */
    public static String getAge(String lTime) {
        if (TextUtils.isEmpty(lTime))
            return "";

        Calendar birthCal = Calendar.getInstance();
        // lTime is a Unix time in seconds, scaled to milliseconds. A non-numeric string throws
        // NumberFormatException, while an empty or null string has already returned "".
        birthCal.setTimeInMillis(Long.valueOf(lTime) * 1000);

        Calendar nowCal = new GregorianCalendar();

        // Starts from the difference in calendar years.
        int age = nowCal.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR);
        boolean isMonthGreater = birthCal.get(Calendar.MONTH) > nowCal
                .get(Calendar.MONTH);
        boolean isDateGreater = birthCal.get(Calendar.MONTH) == nowCal
                .get(Calendar.MONTH)
                && birthCal.get(Calendar.DATE) > nowCal.get(Calendar.DATE);
        // Subtracts one when the birthday has not yet come this year, either because the birth
        // month is later than the current month, or because it is the same month with a later day.
        if (isMonthGreater || isDateGreater) {
            age--;
        }
        return String.valueOf(age);
    }

    /**
     * 获取当前日期(yyyy/MM/dd)
     *
     * @return
     */
    public static String getCurrentDraftDate() {
        // Uses the default locale and time zone, and builds a new formatter on each call because
        // SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd",
                Locale.getDefault());
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    public static String getCurrentTime() {
        // Same as getCurrentDraftDate with a 24-hour time added after the date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Empty or null input gives "". Numeric input is read as Unix seconds and formatted as
     * yyyy-MM-dd. Other text is returned unchanged. The daily counters further down rely on this
     * output as the day part of their record ids.
     */
    public static String getFormatBirthday(String lTime) {
        if (TextUtils.isEmpty(lTime))
            lTime = "";
        else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.getDefault());
            // Only purely numeric strings (as judged by SystemUtils.isNum) are converted; anything
            // else passes through so already formatted dates survive.
            if (SystemUtils.isNum(lTime)) {
                lTime = sdf.format(new Date(Long.parseLong(lTime) * 1000));
            }
        }
        return lTime;
    }

    public static String getFormatDate(String lTime) {
        if (TextUtils.isEmpty(lTime))
            return "";

        // Builds the pattern from the localized year, month and day strings placed between the
        // fields. Unlike the other formatters, lTime must be numeric here, or Long.parseLong
        // throws.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy"
                + getString(R.string.year) + "MM" + getString(R.string.month)
                + "dd" + getString(R.string.ri), Locale.getDefault());
        return sdf.format(new Date(Long.parseLong(lTime) * 1000));
    }

    public static String getFormatTimeY(String lTime) {
        if (TextUtils.isEmpty(lTime))
            lTime = "";
        else {
            // Three 'y' letters still print the full year in SimpleDateFormat, because only a
            // count of two shortens it. Non-numeric input is returned unchanged.
            SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm",
                    Locale.getDefault());
            if (SystemUtils.isNum(lTime)) {
                lTime = sdf.format(new Date(Long.parseLong(lTime) * 1000));
            }
        }
        return lTime;
    }

    /**
     * Defaults to treating lTime as seconds.
     */
    public static String getFormatTime(String lTime) {
        return getFormatTime(lTime, true);
    }

    /**
     * 获取 MM-dd HH:mm 格式的时间
     *
     * @param lTime
     * @param bThousand true : 秒换算成毫秒
     * @return
     */
    public static String getFormatTime(String lTime, boolean bThousand) {
        if (TextUtils.isEmpty(lTime))
            lTime = "";
        else {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm",
                    Locale.getDefault());
            // With bThousand false, lTime is already taken as milliseconds. A non-numeric string
            // is returned as it is in both cases.
            if (SystemUtils.isNum(lTime)) {
                if (bThousand)
                    lTime = sdf.format(new Date(Long.parseLong(lTime) * 1000));
                else
                    lTime = sdf.format(new Date(Long.parseLong(lTime)));
            }
        }
        return lTime;
    }

    /**
     * 公告时间格式{M-dd}
     */
    public static String getFormatTimeNotice(String lTime) {
        if (TextUtils.isEmpty(lTime))
            return "";
        else {
            // The month is not padded and the day is, so a timestamp on the 5th of March gives
            // "3-05". lTime must be numeric seconds.
            SimpleDateFormat sdf = new SimpleDateFormat("M-dd",
                    Locale.getDefault());
            return sdf.format(new Date(Long.parseLong(lTime) * 1000));
        }
    }

    /**
     * 作品上传日期
     */
    public static String getFormatTimeProduction(long lTime) {

        // lTime is in seconds. The output has no year, only an unpadded month and a padded day.
        SimpleDateFormat sdf = new SimpleDateFormat("M/dd", Locale.getDefault());
        return sdf.format(new Date(lTime * 1000));

    }

    /**
     * 今天、昨天显示 HH:mm，其余按 date_format_mdhmaa 格式显示
     */
    public static String getFormatTimeWithAA(String lTime) {
        // The same timestamp is parsed and scaled several times. Empty input gives "", and
        // non-numeric input throws NumberFormatException.
        if (TextUtils.isEmpty(lTime))
            return "";
        else {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",
                    Locale.getDefault());
            // Today shows only the time; yesterday shows the localized word, two spaces and the
            // time. Older dates use the pattern stored in the date_format_mdhmaa resource.
            if (DateUtils.isToday(Long.parseLong(lTime) * 1000)) {
                return sdf.format(new Date(Long.parseLong(lTime) * 1000));
            } else if (DateUtils.isYestoday(Long.parseLong(lTime) * 1000)) {
                return getString(R.string.yesterday)
                        + "  "
                        + sdf.format(new Date(Long.parseLong(lTime) * 1000));
            } else {
                SimpleDateFormat normalSdf = new SimpleDateFormat(
                        XApplication.getApplication().getString(
                                R.string.date_format_mdhmaa),
                        Locale.getDefault());
                return normalSdf.format(new Date(Long.parseLong(lTime) * 1000));
            }
        }
    }

    /**
     * 12小时制时间(哪天哪点)，AM/PM 显示为上午/下午
     */
    public static String getFormatTimeWith12(String lTime) {
        // Same today/yesterday/older split as getFormatTimeWithAA, but on a 12-hour clock. Empty
        // input still runs through the marker replacement below and returns "".
        String result = "";
        if (TextUtils.isEmpty(lTime))
            result = "";
        else {
            // 'a' puts the AM/PM marker before the padded 12-hour hour.
            SimpleDateFormat sdf = new SimpleDateFormat("ahh:mm",
                    Locale.getDefault());
            if (DateUtils.isToday(Long.parseLong(lTime) * 1000)) {
                result = sdf.format(new Date(Long.parseLong(lTime) * 1000));
            } else if (DateUtils.isYestoday(Long.parseLong(lTime) * 1000)) {
                result = getString(R.string.yesterday)
                        + "  "
                        + sdf.format(new Date(Long.parseLong(lTime) * 1000));
            } else {
                SimpleDateFormat normalSdf = new SimpleDateFormat("MM月dd日 ahh:mm",
                        Locale.getDefault());
                result = normalSdf.format(new Date(Long.parseLong(lTime) * 1000));
            }
        }
        // The replacement only changes anything when the default locale prints the English
        // markers. Locales that already print localized markers pass through unchanged.
        result = result.replace("AM", "上午");
        result = result.replace("PM", "下午");

        return result;
    }

    /**
     * time is in seconds. Hours are not wrapped at 24, so 3725 gives "01:02:05" and 90000 gives
     * "25:00:00".
     */
    public static String getTwentyFour(int time) {

        int hour = time / 3600;// 计算小时，1小时==3600秒
        int min = (time % 3600) / 60;// 通过取余计算分钟
        int sec = time % 60;// 通过取余计算秒
        StringBuilder sb = new StringBuilder();
        // %02d pads to two digits but does not truncate, so 100 hours prints as "100".
        sb.append(String.format("%02d", hour)).append(":").append(String.format("%02d", min)).append(":").append(String.format("%02d", sec));
        return sb.toString();
    }

    /**
     * Builds a flat JSON object from an object's fields by reflection, walking from the runtime
     * class up through every superclass.
     */
    public static JSONObject itemToJsonObject(Object item) {
        JSONObject jo = new JSONObject();
        Class<?> c = item.getClass();
        while (c != null) {
            Field[] fs = c.getDeclaredFields();
            for (Field f : fs) {
                // Static fields are skipped, so constants and shared state never appear in the
                // output.
                if (!Modifier.isStatic(f.getModifiers())) {
                    try {
                        f.setAccessible(true);
                        // Only primitive and String fields are written. Boxed numbers, collections
                        // and nested objects are left out entirely, not serialized.
                        if (f.getType().isPrimitive()
                                || String.class.equals(f.getType())) {
                            // Because subclass fields are visited first, a superclass field with
                            // the same name overwrites the subclass value. A null String value
                            // removes the key under org.json put semantics, so null fields are
                            // absent from the result.
                            jo.put(f.getName(), f.get(item));
                        }
                    } catch (Exception e) {
                        // A field that cannot be read is logged and skipped, and the remaining
                        // fields are still written.
                        e.printStackTrace();
                        continue;
                    }
                }
            }
            c = c.getSuperclass();
        }
        return jo;
    }

    /**
     * Prefixes the no-result text to whatever the title view currently shows, so it must be called
     * after the title has been set.
     */
    public static String buildNoResultByTitle(TextView tvTitle) {
        return XApplication.getApplication().getString(
                R.string.no_result_prefix)
                + tvTitle.getText();
    }

    public static void setViewLayoutParamsHeight(View v, int height) {
        // The view must already have layout params, i.e. it was inflated with a parent or added to
        // one; otherwise lp is null. setLayoutParams is called again so the change triggers a new
        // layout.
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.height = height;
        v.setLayoutParams(lp);
    }

    public static void setViewMarginLeft(View v, int margin) {
        // The cast assumes the parent layout gives margin-capable params, as LinearLayout,
        // FrameLayout and RelativeLayout do. Plain ViewGroup.LayoutParams throw
        // ClassCastException. The same holds for the top and right variants below.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        lp.leftMargin = margin;
        v.setLayoutParams(lp);
    }

    public static void setViewMarginTop(View v, int margin) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        lp.topMargin = margin;
        v.setLayoutParams(lp);
    }

    public static void setViewMarginRight(View v, int margin) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        lp.rightMargin = margin;
        v.setLayoutParams(lp);
    }

    /**
     * Replaces empty, null and the literal text "null" with "0", so values from JSON that arrive
     * as the string "null" still display as a number.
     */
    public static String safeNumberString(String strNum) {
        return TextUtils.isEmpty(strNum) || "null".equals(strNum) ? "0" : strNum;
    }

    /**
     * The four wrappers below choose the edge (top or bottom) and direction, and always pass
     * gone=false, so views they hide become INVISIBLE and keep their layout space.
     */
    public static void startShowTopAnimation(View view) {
        startShowAnimation(view, true);
    }

    public static void startShowBottomAnimation(View view) {
        startShowAnimation(view, false);
    }

    public static void startHideTopAnimation(View view) {
        startHideAnimation(view, true);
    }

    public static void startHideBottomAnimation(View view) {
        startHideAnimation(view, false);
    }

    /**
     * Show: slide in from the chosen edge to the view's own position.
     */
    public static void startShowAnimation(View view, boolean isTop) {
        startAnimation(view, isTop, true, false);
    }

    public static void startHideAnimation(View view, boolean isTop) {
        startAnimation(view, isTop, false, false);
    }

    /**
     * view.getHeight() is read now. On a view that has not been laid out yet it is 0, and the
     * animation then only toggles visibility without any visible movement.
     */
    public static void startAnimation(final View view, boolean isTop,
                                      final boolean start, final boolean gone) {
        Animation anim;
        if (start) {
            // Entering: starts a full height above (top) or below (bottom) and ends at offset 0.
            anim = new TranslateAnimation(0, 0, isTop ? -view.getHeight()
                    : view.getHeight(), 0);
        } else {
            // Leaving: starts at offset 0 and moves a full height up (top) or down (bottom).
            anim = new TranslateAnimation(0, 0, 0, isTop ? -view.getHeight()
                    : view.getHeight());
        }
        // Lasts 300 ms. Without setFillAfter the view snaps back after the animation ends, which
        // is why the listener hides it at the end.
        anim.setDuration(300);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The view is made visible when the slide begins, so a view that was hidden or
                // invisible can be animated in.
                if (start) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // On hide, visibility is changed only after the slide-out ends. GONE releases the
                // view's layout space, while INVISIBLE keeps it.
                if (!start) {
                    if (gone) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        view.startAnimation(anim);
    }

    /**
     * Produces one '*' per UTF-16 char of str, so "abc" becomes "***". The content is never kept;
     * only its length is used.
     */
    public static String convertStringToStars(String str) {
        StringBuffer buffer = new StringBuffer();
        for (int n = 0; n < str.length(); n++) {
            buffer.append("*");
        }
        return buffer.toString();
    }

    public static String[] getNameSensitiveWords() {
        return SensitiveWordsManager.getInstance().getNameSensitiveWords();
    }

    /**
     * 检测 name 是否包含敏感字符
     *
     * @param filter
     * @param name
     * @param isGroup 是否为群名称
     * @return
     */
    public static boolean nameIsNotSensitive(String[] filter, String name, boolean isGroup) {
        // No word list (null or empty) means every name is accepted.
        if (filter == null || filter.length == 0) {
            return true;
        }
        for (String s : filter) {
            // Stops at the first word that occurs anywhere in name. It shows the group-name or
            // registration-name toast and returns false; name must not be null.
            if (s.equals(name) || name.contains(s)) {
                if (isGroup) {
                    ToastManager.getInstance(XApplication.getApplication())
                            .show(R.string.group_create_toast_name_sensitive);
                } else {
                    ToastManager.getInstance(XApplication.getApplication()).show(
                            R.string.reg_tosat_name_sensitive);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * 检测 “一呼版” 的 title 和 intro 是否包含敏感字符
     *
     * @param filter
     * @param name
     * @param isTitle 是否是 title
     * @return
     */
    public static boolean nameIsNotSensitiveForJoin(String[] filter, String name, boolean isTitle) {
        // Same check as nameIsNotSensitive; the toast says whether the title or the intro held the
        // word.
        if (filter == null || filter.length == 0) {
            return true;
        }
        for (String s : filter) {
            if (s.equals(name) || name.contains(s)) {
                if (isTitle) {
                    ToastManager.getInstance(XApplication.getApplication())
                            .show(R.string.activity_join_toast_title_sensitive);
                } else {
                    ToastManager.getInstance(XApplication.getApplication()).show(
                            R.string.activity_join_toast_intro_sensitive);
                }
                return false;
            }
        }
        return true;
    }

    public static XMessage getOldXMessage(String id, String userId) {
        // 单引号转义，防止 SQL 注入
        XMessage xm = XDB.getInstance().readItem(
                MessageBaseRunner.getTableName(id),
                "userid='" + String.valueOf(userId).replace("'", "''") + "'",
                new MessageCreator(id, 2));
        // A missing row gives null, and so does the method.
        if (xm == null)
            return null;
        return xm;
    }

    /**
     * 按照时间将 message 从小到大排列
     */
    public static List<XMessage> sortMessagesBySendTime(List<XMessage> messages) {
        // Sorts the given list in place with XMessageTimeComparator and returns that same list,
        // not a copy.
        if (!messages.isEmpty()) {
            Collections.sort(messages, new XMessageTimeComparator());
        }
        return messages;
    }

    /**
     * A fixed file name in the external cache, so each call returns the same path and each new
     * output overwrites the previous file. getCropVideoPath works the same way.
     */
    public static String getCodecVideoPath() {
        return SystemUtils.getExternalCachePath(XApplication.getApplication())
                + File.separator + "codecvideo.mp4";
    }

    public static String getCropVideoPath() {
        return SystemUtils.getExternalCachePath(XApplication.getApplication())
                + File.separator + "cropvideo.mp4";
    }

    public static boolean isHttpURL(String url) {
        // find() looks for a match anywhere in url, so text that merely contains an http or https
        // address with at least one dotted host part returns true. The pattern is compiled again
        // on every call.
        Pattern pattern = Pattern
                .compile("(http|https)://(([a-zA-z0-9]|-){1,}\\.){1,}[a-zA-z0-9]{1,}-*");
        Matcher matcher = pattern.matcher(url);
        return matcher.find();
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {

        Resources mResources;
        // With no Context, the system Resources are used. Their metrics describe the default
        // display, but they carry no app-specific configuration.
        if (context == null) {
            mResources = Resources.getSystem();
        } else {
            mResources = context.getResources();
        }

        return mResources.getDisplayMetrics();
    }

    /**
     * 读取本地通讯录
     */
    public static List<CallContact> readLocalContact() {
        // Delegates to the shared reader; the flag does not change the query.
        return internalReadLocalContact(false);
    }

    /**
     * 读取本地通讯录，bSIM 参数目前不影响结果
     */
    public static List<CallContact> readLocalContactSIM() {
        return internalReadLocalContact(true);
    }

    /**
     * 读取本地通讯录函数内部实现
     */
    public static List<CallContact> internalReadLocalContact(boolean bSIM) {
        List<CallContact> list = new ArrayList<>();
        // Reads every phone row of the device contacts, sorted by sort_key. A contact with several
        // numbers yields one entry per number. This needs the READ_CONTACTS permission.
        Cursor cursor = XApplication
                .getApplication()
                .getContentResolver()
                .query(Phone.CONTENT_URI,
                        new String[]{Phone.DISPLAY_NAME, "sort_key",
                                Phone.CONTACT_ID, Phone.NUMBER},
                        null,
                        null,
                        "sort_key");
        if (cursor.moveToFirst()) {
            do {
                cursor.getInt(cursor.getColumnIndex(Phone.CONTACT_ID));
                // Column 0 is DISPLAY_NAME because of the projection order.
                String name = cursor.getString(0);
                String phone = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                CallContact contact = new CallContact(phone);
                contact.setName(name);
                // The contact is built with the raw number, and then the phone field is replaced
                // by the number without spaces. Comparisons elsewhere, such as insertCallRecord
                // and isContactInserted, use that stripped form.
                phone = phone.replaceAll(" ", "");
                contact.phone = phone;
                list.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * 将输入帐号与手机黄页中匹配的姓名及电话返回
     *
     * @param key
     * @return
     */
    public static List<CallContact> searchLocalContact(String key) {
        List<CallContact> list = new ArrayList<CallContact>();
        // Matches key as a substring of either the display name or the stored number. '%' and '_'
        // inside key act as LIKE wildcards, and a number stored with spaces does not match a key
        // typed without them.
        Cursor cursor = XApplication
                .getApplication()
                .getContentResolver()
                .query(Phone.CONTENT_URI,
                        new String[]{
                                Phone.DISPLAY_NAME,
                                "sort_key",
                                Phone.CONTACT_ID,
                                Phone.NUMBER
                        },
                        (Phone.DISPLAY_NAME + " LIKE ? or " + Phone.NUMBER + " LIKE ?"),
                        new String[]{"%" + key + "%", "%" + key + "%"},
                        "sort_key");
        if (cursor.moveToFirst()) {
            do {
                int contactId = cursor.getInt(cursor
                        .getColumnIndex(Phone.CONTACT_ID));
                String name = cursor.getString(0);
                String phone = cursor.getString(cursor
                        .getColumnIndex(Phone.NUMBER));
                // Unlike readLocalContact, the CallContact here is built with the contact id, not
                // the phone number.
                CallContact contact = new CallContact(String.valueOf(contactId));
                contact.setName(name);
                phone = phone.replaceAll(" ", "");
                contact.phone = phone;
                list.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * 读取通话记录
     */
    public static List<CallContact> readCallRecord() {
        // Newest calls come first because of the DATE DESC sort. Reading the call log needs
        // READ_CALL_LOG on the device.
        List<CallContact> list = new ArrayList<>();
        Cursor cursor = XApplication.getApplication().getContentResolver()
                .query(CallLog.Calls.CONTENT_URI,
                        new String[]{CallLog.Calls.CACHED_NAME,
                                CallLog.Calls.NUMBER, CallLog.Calls.DATE},
                        null, null, CallLog.Calls.DATE + " DESC");
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            String name = cursor.getString(0);
            // Calls from numbers without a cached contact name get a placeholder label, so the
            // name is never empty.
            if (TextUtils.isEmpty(name)) {
                name = getString(R.string.call_record_item_none);
            }
            // The id is the row position in this query, so ids only hold for one read. The date
            // column is passed as the raw string from the provider (milliseconds).
            CallContact contact = new CallContact(String.valueOf(i), name,
                    cursor.getString(1),cursor.getString(2));
            list.add(contact);
        }
        cursor.close();
        return list;
    }

    /**
     * An in-app opt-in flag stored in preferences, separate from the Android permission; it
     * defaults to false until setCanReadAddressBook(true) is called.
     */
    public static boolean canReadAddressBook() {
        return BFMSharedPreferenceDefine.getBooleanValue("allowread", false);
    }

    public static void setCanReadAddressBook(boolean able) {
        BFMSharedPreferenceDefine.setBooleanValue("allowread", able);
    }

    /**
     * Checks the runtime grant of READ_CONTACTS for this process or its caller. It does not
     * request the permission.
     */
    public static boolean checkReadContactPermission() {
        String permission = "android.permission.READ_CONTACTS";
        int res = XApplication.getApplication().checkCallingOrSelfPermission(
                permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    public static void insertCallRecord(String phone) {
        // Each record gets a fresh unique id, so calling the same number twice stores two records.
        CallContact callContact = new CallContact(XMessage.buildMessageId());
        if (BUtils.canReadAddressBook()) {
            List<CallContact> list = BUtils.readLocalContact();
            // Scans all contacts without stopping, so when several contacts share the number the
            // last one in sort_key order gives the name. The phone must be given without spaces to
            // match.
            for (CallContact cc : list) {
                if (cc.phone.equals(phone)) {
                    callContact.setName(cc.getName());
                }
            }
            // No match, or no permission to read the address book, stores the placeholder name.
            if (TextUtils.isEmpty(callContact.getName())) {
                callContact.setName(BUtils
                        .getString(R.string.call_record_item_none));
            }
        } else {
            callContact
                    .setName(BUtils.getString(R.string.call_record_item_none));
        }
        callContact.phone = phone;
        // Time is stored in milliseconds as a string, the same unit the call log date column uses.
        callContact.time = String.valueOf(System.currentTimeMillis());
        XDB.getInstance().updateOrInsert(callContact, true);
    }

    public static void insertContact() {
        // The preference flag short-circuits the address-book scan on later calls.
        if (BFMSharedPreferenceDefine.getBooleanValue("inserted", false))
            return;
        // If all the service numbers already exist, nothing is inserted and the flag stays false,
        // so the scan runs again on the next call.
        if (BUtils.isContactInserted())
            return;
        internalInsertContact();
        // The flag is set even when the batch failed, because internalInsertContact only logs its
        // exceptions; insertion is attempted at most once.
        BFMSharedPreferenceDefine.setBooleanValue("inserted", true);
    }

    /**
     * 仅当客服在手机通讯录中的姓名，电话全部包含时返回true
     */
    public static boolean isContactInserted() {
        // Reads the whole contact list through readLocalContact, so the address-book read
        // permission must be granted.
        List<CallContact> list = BUtils.readLocalContact();
        int phone_num = 0;
        for (CallContact cc : list) {
            // Only entries whose display name equals kf_name count, and each of their numbers is
            // compared with the eight kf_phone strings.
            if (cc.getName().equals(
                    XApplication.getApplication().getString(R.string.kf_name))) {
                if (cc.phone.equals(XApplication.getApplication().getString(
                        R.string.kf_phone_1))) {
                    phone_num++;
                }
                if (cc.phone.equals(XApplication.getApplication().getString(
                        R.string.kf_phone_2))) {
                    phone_num++;
                }
                if (cc.phone.equals(XApplication.getApplication().getString(
                        R.string.kf_phone_3))) {
                    phone_num++;
                }
                if (cc.phone.equals(XApplication.getApplication().getString(
                        R.string.kf_phone_4))) {
                    phone_num++;
                }
                if (cc.phone.equals(XApplication.getApplication().getString(
                        R.string.kf_phone_5))) {
                    phone_num++;
                }
                if (cc.phone.equals(XApplication.getApplication().getString(
                        R.string.kf_phone_6))) {
                    phone_num++;
                }
                if (cc.phone.equals(XApplication.getApplication().getString(
                        R.string.kf_phone_7))) {
                    phone_num++;
                }
                if (cc.phone.equals(XApplication.getApplication().getString(
                        R.string.kf_phone_8))) {
                    phone_num++;
                }
            }
        }
        // Exactly eight matches are required. A missing number gives fewer, and a duplicated
        // service number raises the count above eight; both return false.
        return phone_num == 8;
    }

    /**
     * 向通讯录插入客服联系人
     */
    public static void internalInsertContact() {
        // Adds one new raw contact holding the service name and eight phone numbers in a single
        // batch, so the rows are written together.
        Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
        ContentResolver resolver = XApplication.getApplication()
                .getContentResolver();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // Creates the raw contact with a null account name, which leaves it a local, unsynced
        // contact.
        ContentProviderOperation op1 = ContentProviderOperation
                .newInsert(uri).withValue("account_name", null).build();
        uri = Uri.parse("content://com.android.contacts/data");
        // Every data row takes raw_contact_id from the result of operation 0. op1 must therefore
        // stay first in the list, or the back references point at the wrong insert.
        ContentProviderOperation op2 = ContentProviderOperation
                .newInsert(uri)
                .withValueBackReference("raw_contact_id", 0)
                .withValue("mimetype", "vnd.android.cursor.item/name")
                .withValue("data2",
                        XApplication.getApplication().getString(R.string.kf_name))
                .build();
        // op3 to op10 are identical apart from the number: each adds one phone row of type "2"
        // with one of the eight kf_phone strings.
        ContentProviderOperation op3 = ContentProviderOperation
                .newInsert(uri)
                .withValueBackReference(
                        ContactsContract.Contacts.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Contacts.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, "2")
                .withValue(
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        XApplication.getApplication().getString(
                                R.string.kf_phone_1)).build();
        ContentProviderOperation op4 = ContentProviderOperation
                .newInsert(uri)
                .withValueBackReference(
                        ContactsContract.Contacts.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Contacts.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, "2")
                .withValue(
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        XApplication.getApplication().getString(
                                R.string.kf_phone_2)).build();
        ContentProviderOperation op5 = ContentProviderOperation
                .newInsert(uri)
                .withValueBackReference(
                        ContactsContract.Contacts.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Contacts.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, "2")
                .withValue(
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        XApplication.getApplication().getString(
                                R.string.kf_phone_3)).build();
        ContentProviderOperation op6 = ContentProviderOperation
                .newInsert(uri)
                .withValueBackReference(
                        ContactsContract.Contacts.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Contacts.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, "2")
                .withValue(
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        XApplication.getApplication().getString(
                                R.string.kf_phone_4)).build();
        ContentProviderOperation op7 = ContentProviderOperation
                .newInsert(uri)
                .withValueBackReference(
                        ContactsContract.Contacts.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Contacts.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, "2")
                .withValue(
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        XApplication.getApplication().getString(
                                R.string.kf_phone_5)).build();
        ContentProviderOperation op8 = ContentProviderOperation
                .newInsert(uri)
                .withValueBackReference(
                        ContactsContract.Contacts.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Contacts.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, "2")
                .withValue(
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        XApplication.getApplication().getString(
                                R.string.kf_phone_6)).build();
        ContentProviderOperation op9 = ContentProviderOperation
                .newInsert(uri)
                .withValueBackReference(
                        ContactsContract.Contacts.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Contacts.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, "2")
                .withValue(
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        XApplication.getApplication().getString(
                                R.string.kf_phone_7)).build();
        ContentProviderOperation op10 = ContentProviderOperation
                .newInsert(uri)
                .withValueBackReference(
                        ContactsContract.Contacts.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Contacts.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, "2")
                .withValue(
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        XApplication.getApplication().getString(
                                R.string.kf_phone_8)).build();
        // The order of the list is the order in which the batch runs.
        operations.add(op1);
        operations.add(op2);
        operations.add(op3);
        operations.add(op4);
        operations.add(op5);
        operations.add(op6);
        operations.add(op7);
        operations.add(op8);
        operations.add(op9);
        operations.add(op10);
        // A failed batch (for example a missing WRITE_CONTACTS permission) is logged and not
        // rethrown, so callers cannot tell it failed.
        try {
            resolver.applyBatch("com.android.contacts", operations);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 对接受消息的统一处理
     */
    public static void receiveMessage(XMessage xm) {
        // A received message fires three events in a fixed order: delivery to the IM layer, saving
        // to the database, then updating the recent-chat list. Each is given the same XMessage
        // instance.
        AndroidEventManager.getInstance().runEvent(
                EventCode.IM_ReceiveMessage, xm);
        AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveMessage, xm);

        AndroidEventManager.getInstance().runEvent(
                EventCode.HandleRecentChat, xm);
    }

    /**
     * 将列表的内容进行批量截取
     *
     * @return
     */
    public static <T> List<T> getSeveralObjects(List<T> list, int num) {
        // Returns the first num items in a new list when the list is longer. Otherwise the
        // original list itself is returned, not a copy, so later changes to the result change the
        // caller's list. A negative num gives an empty list.
        List<T> reList = new ArrayList<T>();
        if (list.size() > num) {
            for (int i = 0; i < num; i++) {
                reList.add(list.get(i));
            }
            return reList;
        } else {
            return list;
        }
    }

    public static int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name. When it cannot be found the
        // id is 0 and the result stays 0.
        int resourceId = XApplication.getApplication().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = XApplication.getApplication().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getStatusBarWithTitleBarHeight() {
        // Adds a 48 dp title bar, converted to pixels, to the status bar height.
        return getStatusBarHeight() + SystemUtils.dipToPixel(XApplication.getApplication(), 48);
    }

    /**
     * 获取本地保存的 city 信息
     */
    public static String getLocalCity() {
        // Looks up the city in order: the saved "location" preference, then the city of the last
        // known location, then the localized whole-country text. The result is never empty.
        String city = BFMSharedPreferenceDefine.getStringValue("location", "");
        if (TextUtils.isEmpty(city)) {
            AMapLocation location = XLocationManager.getLastKnownLocation();
            if (location != null && !TextUtils.isEmpty(location.getCity())) {
                city = location.getCity();
            } else {
                city = getString(R.string.whole_country);
            }
        }
        return city;
    }

    /**
     * 获取群成员上限数量
     *
     * @return
     */
    public static int getLimitGroupMemberNum() {
        // 150 is the default member limit.
        int limit = 150;
        String groupMax = BUtils.getLocalUser().group_max;
        // An empty group_max or one parsing to 0 keeps the default. Non-numeric text throws
        // NumberFormatException.
        if (!TextUtils.isEmpty(groupMax) && Integer.valueOf(groupMax) != 0) {
            limit = Integer.valueOf(groupMax);
        }
        return limit;
    }

    /**
     * Sizes a ListView to show all its rows without scrolling, which is useful inside a
     * ScrollView. Every item view is built once to be measured.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                // measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
                // natural height regardless of the list's width.
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Adds one divider between each pair of rows: 3 rows of 50 px with a 2 px divider give
            // 150 + 2 × 2 = 154 px.
            params.height = (totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)));//listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        } else {
            return;
        }
    }

    public static String formatNumKeepTwo(double num_before) {
        // Always shows two decimals, rounded half-even as DecimalFormat does by default: 2 becomes
        // "2.00" and 3.14159 becomes "3.14". The default locale's symbols are used, so the
        // separator may be a comma.
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(num_before);
    }

    /**
     * Adds the guide overlay with no margin adjustment.
     */
    public static void checkAddGuide(final Activity activity, final int layoutId, final String id) {
        checkAddGuide(activity, layoutId, id, 0, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    public static void checkAddGuide(final Activity activity, final int layoutId, final String id, int margin, int orientation) {

        // The overlay is added only while GuideTip still reports this guide id as pending.
        if (GuideTip.isGuide(id)) {
            View v = SystemUtils.inflate(activity, layoutId);
            // The margin is applied only when both margin and orientation are nonzero.
            if (margin != 0 && orientation != 0)
                calculateMargin(v, margin, orientation);
            // The first touch-down hides the overlay and marks the guide as shown, so it does not
            // appear again. Returning false leaves the touch unconsumed.
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setVisibility(View.GONE);
                        GuideTip.setGuided(id);
                    }
                    return false;
                }
            });

            // An Activity embedded in a parent (as in an ActivityGroup) adds the overlay to the
            // parent, so it covers the whole screen and not only the child's area.
            Activity a = activity.getParent();
            if (a == null)
                a = activity;
            // Adds the overlay on top of the existing content with full-size params.
            a.addContentView(v, generateGuideLayoutParams());
        }
    }

    /**
     * Shifts the ivGuide image inside the overlay. Only Gravity.LEFT and Gravity.RIGHT change
     * anything, and ivGuide's params must be FrameLayout params or the cast fails.
     */
    private static void calculateMargin(View v, int margin, int orientation) {
        ImageView iv = (ImageView) v.findViewById(R.id.ivGuide);
        if (iv != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) iv.getLayoutParams();
            if (orientation == Gravity.LEFT) {
                lp.leftMargin = margin;
            } else if (orientation == Gravity.RIGHT) {
                lp.rightMargin = margin;
            }
            iv.setLayoutParams(lp);
        }
    }

    /**
     * Fills the window in both directions, anchored to the top.
     */
    private static FrameLayout.LayoutParams generateGuideLayoutParams() {
        return new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.TOP);
    }

    /**
     * 获取分享页面的跳转链接
     *
     * @param m_type 等级
     * @return
     */
    public static String getShareJumpUrl(String m_type) {
        // Joins the local user id and m_type onto a fixed share address without URL encoding, so
        // both must already be URL-safe. The other share link builders below follow the same
        // pattern with their own ids.
        return "http://mob.share.example/bfmapi/page/regonweb?type=1&id=" + IMKernel.getLocalUser() + "&m_type=" + m_type;
    }

    /**
     * 获取作品分享页面的跳转链接
     *
     * @param id
     * @return
     */
    public static String getProductionShareJumpUrl(String id) {
        return "http://mob.share.example/bfmapi/message/videoshare?video_id=" + id + "&uid=" + IMKernel.getLocalUser();
    }

    /**
     * 获取约战分享页面链接
     *
     * @param id 约战id
     * @return
     */
    public static String getMatchShareJumpUrl(String id) {
        return "http://mob.share.example/bfmapi/message/activityshare?id=" + id + "&uid=" + IMKernel.getLocalUser();
    }

    /**
     * 获取心愿分享页面链接
     *
     * @param id 心愿id
     * @return
     */
    public static String getWishShareJumpUrl(String id) {
        return "http://mob.share.example/bfmapi/page/wishshare?id=" + id + "&uid=" + IMKernel.getLocalUser();
    }

    /**
     * Counts messages exchanged with one peer per day, used by checkTalkTimes.
     */
    public static void saveTalkTimes(XMessage xmessage) {
        int type = xmessage.getType();
        String userId = xmessage.getUserId();
        // Messages of types 129, 130 and 131 are not counted.
        if (type == 129 || type == 130 || type == 131) {
        } else {
            String date_format = BUtils.getFormatBirthday(String.valueOf(System
                    .currentTimeMillis() / 1000));
            // The record id is today's yyyy-MM-dd + peer id + local user id, so each peer has a
            // separate counter that starts again each calendar day in the device's time zone.
            String id = date_format + userId + IMKernel.getLocalUser();
            TalkTimes hi = XDB.getInstance().readById(id, TalkTimes.class,
                    true);
            // The first message of the day creates the record with "1". Later messages parse the
            // stored string, add one and store it back as a string.
            if (hi == null) {
                hi = new TalkTimes(id);
                hi.count = "1";
            } else {
                hi.count = String.valueOf(Integer.valueOf(hi.count) + 1);
            }
            XDB.getInstance().updateOrInsert(hi, true);
        }
    }

    /**
     * Returns whether another message to userId is allowed today under a limit of 5.
     */
    public static boolean checkTalkTimes(String userId) {
        String date_format = BUtils.getFormatBirthday(String.valueOf(System
                .currentTimeMillis() / 1000));
        String id = date_format + userId + IMKernel.getLocalUser();
        TalkTimes hi = XDB.getInstance().readById(id, TalkTimes.class, true);
        // Friends and ids starting with "man", "admin", "mall" or "sel_" are never limited.
        if (IMKernel.getInstance().isFriend(userId)
                || userId.startsWith("man") || userId.startsWith("admin")
                || userId.startsWith("mall") || userId.startsWith("sel_")) {
            return true;
        } else if (hi == null) {
            return true;
        } else {
            // With no record yet, sending is allowed. A stored count of 4 still returns true and 5
            // returns false. The counting itself is done by saveTalkTimes.
            if (Integer.valueOf(hi.count) < 5) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Counts greetings sent by the local user today in a single counter, whoever the target is.
     */
    public static void saveHiTimes(String user_id) {
        String date_format = BUtils.getFormatBirthday(String.valueOf(System
                .currentTimeMillis() / 1000));
        User user = (User) VCardProvider.getInstance().loadVCard(
                IMKernel.getLocalUser(), false);
        String id;
        // VIP users get the "vip" prefix, so their counter is a different record and becoming VIP
        // mid-day starts a fresh count.
        if (user.is_vip) {
            id = "vip" + date_format + IMKernel.getLocalUser();
        } else {
            id = date_format + IMKernel.getLocalUser();
        }
        // A missing record starts at "1", otherwise the stored count is raised by one.
        HiTimes hi = XDB.getInstance().readById(id, HiTimes.class, true);
        if (hi == null) {
            hi = new HiTimes(id);
            hi.count = "1";
        } else {
            hi.count = String.valueOf(Integer.valueOf(hi.count) + 1);
        }
        XDB.getInstance().updateOrInsert(hi, true);
    }

    /**
     * Shared listener for HTTP_GetUserLimit replies. It is created and registered only on the
     * first call without a known limit, and kept for later replies.
     */
    private static EventManager.OnEventListener sUserLimitListener;

    /**
     * Decides whether one more greeting is allowed today and shows a toast with how many remain.
     * It only reads the counter; saveHiTimes must be called once a greeting is sent.
     */
    public static boolean checkHiTimes(String user_id) {
        String date_format = BUtils.getFormatBirthday(String.valueOf(System
                .currentTimeMillis() / 1000));
        User user = (User) VCardProvider.getInstance().loadVCard(
                IMKernel.getLocalUser(), false);
        String id;
        // Builds the same record id as saveHiTimes so both read and write one counter.
        if (user.is_vip) {
            id = "vip" + date_format + IMKernel.getLocalUser();
        } else {
            id = date_format + IMKernel.getLocalUser();
        }
        // When hi_limit is not known yet, this starts a fetch that stores group_max and hi_limit
        // on the local user, and returns false for this call. Only a later call sees the limit.
        // The listener is registered once and kept for later replies.
        if (user.hi_limit == null) {
            if (sUserLimitListener == null) {
                sUserLimitListener = new EventManager.OnEventListener() {

                        @Override
                        public void onEventRunEnd(Event event) {
                            JSONObject jo = event
                                    .findReturnParam(JSONObject.class);
                            User user = BUtils.getLocalUser();
                            if (user != null) {
                                try {
                                    user.group_max = jo.getString("group_max");
                                    user.hi_limit = jo.getString("hi_limit");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            VCardProvider.getInstance().saveVCard(user);
                        }
                    };
                AndroidEventManager.getInstance().addEventListener(
                        BFMEventCode.HTTP_GetUserLimit, sUserLimitListener);
            }
            AndroidEventManager.getInstance().pushEvent(
                    BFMEventCode.HTTP_GetUserLimit);
        } else {
            HiTimes hi = XDB.getInstance().readById(id, HiTimes.class, true);
            if (hi == null) {
                // No greeting yet today: allowed, and the toast reports hi_limit − 1 remaining
                // after this one.
                ToastManager.getInstance(BFMApplication.getApplication()).show(
                        BFMApplication.getApplication().getString(
                                R.string.video_toast_hi_last,
                                String.valueOf(Integer.valueOf(user.hi_limit) - 1)));
                return true;
            } else {
                // remaining = limit − count. With hi_limit 10 and count 3 the toast shows 6 and
                // the result is true; with count 10 the result is false and no toast is shown.
                if (Integer.valueOf(user.hi_limit) - Integer.valueOf(hi.count) > 0) {
                    int last = Integer.valueOf(user.hi_limit) - Integer.valueOf(hi.count) - 1;
                    ToastManager.getInstance(BFMApplication.getApplication()).show(
                            BFMApplication.getApplication().getString(
                                    R.string.video_toast_hi_last,
                                    String.valueOf(last)));
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Checks in order, stopping at the first failure: not empty, starts with '1', exactly 11
     * characters, no spaces. Each failure shows a toast and returns false. Other non-digit
     * characters are not rejected.
     */
    public static boolean checkPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastManager.getInstance(XApplication.getApplication()).show(
                    R.string.reg_toast_phone_none);
            return false;
        } else if (!phone.startsWith("1")) {
            ToastManager.getInstance(XApplication.getApplication()).show(
                    R.string.reg_toast_phone_illegal);
            return false;
        } else if (phone.length() != 11) {
            ToastManager.getInstance(XApplication.getApplication()).show(
                    R.string.reg_toast_phone_illegal);
            return false;
        } else if (phone.contains(" ")) {
            ToastManager.getInstance(XApplication.getApplication()).show(
                    R.string.reg_toast_phone_illegal);
            return false;
        } else {
            return true;
        }
    }

    /*
     * 将string保存到log.txt文件中，用以log
     */
    public static void logToFile(String string) {
        // Always writes to log.txt in the external cache folder.
        File file = new File(SystemUtils.getExternalCachePath(XApplication
                .getApplication()) + File.separator + "log.txt");
        // Creates the cache folder if needed so the append does not fail on a fresh install.
        file.getParentFile().mkdirs();
        FileOutputStream outputStream = null;
        BufferedWriter write = null;
        try {
            // true opens in append mode, so earlier entries are kept.
            outputStream = new FileOutputStream(file, true);
            write = new BufferedWriter(new OutputStreamWriter(
                    outputStream));
            // No line break is added, so callers must include their own separators. The text is
            // encoded with the platform default charset.
            write.write(string);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedWriter flushes it and closes the stream beneath it. The second
            // close is then a no-op, and any close failure is only logged.
            try {
                if (write != null) {
                    write.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void playVideo(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = "video/*";
        Uri uri = Uri.parse(url);
        intent.setDataAndType(uri, type);
        activity.startActivity(intent);
    }

    public static void showInputMethod(Activity activity, EditText editText) {
        // The field must be focusable and focused before showSoftInput, which otherwise does
        // nothing.
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    public static void hideInputSoft(Activity activity) {
        // Uses the window token of the content root, so the keyboard closes whichever field holds
        // focus.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View v = activity.getWindow().findViewById(android.R.id.content);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * 服务器接口得到的NameObject，如果本地有remark，显示本地remark
     */
    public static Map<String, NameObject> checkRemark(Map<String, NameObject> map) {
        // Changes the NameObject values in place, replacing the server name with the local remark
        // when one exists, and returns the same map.
        Collection<NameObject> noCollection = map.values();
        for (NameObject no : noCollection) {
            UserRemarkManager urm = UserRemarkManager.getInstance();
            String remark = urm.getRemark(no.getId());
            if (!TextUtils.isEmpty(remark)) {
                no.setName(remark);
            } else {
                continue;
            }
        }
        return map;
    }

    /**
     * 服务器接口得到的<id,name>对，如果本地有remark，显示本地remark
     */
    public static Map<String, String> checkRemarkId(Map<String, String> map) {
        // Replaces each value in place through Map.Entry.setValue when the key has a local remark,
        // and returns the same map.
        Set<Map.Entry<String, String>> set = map.entrySet();
        for (Iterator<Map.Entry<String, String>> it = set.iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            UserRemarkManager urm = UserRemarkManager.getInstance();
            String remark = urm.getRemark(entry.getKey());
            if (!TextUtils.isEmpty(remark)) {
                entry.setValue(remark);
            } else {
                continue;
            }
        }
        return map;
    }

    /**
     * Returns a/b as a whole percent string: 1/3 formats as "0.33" and gives "33", 1/1 gives
     * "100", and 0/5 gives "0". Values between 0.01 and 0.09 keep their leading zero, e.g. "05".
     * Non-numeric input throws NumberFormatException.
     */
    public static String calculatePercent(String a, String b) {
        float result = Float.valueOf(a) / Float.valueOf(b);
        DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
        String[] split = df.format(result).split("\\.");
        // Locale.US keeps the decimal separator a '.', so splitting on "\\." always finds the
        // fraction part.
        return split[0].equals("1") ? "100" :
                split[1].equals("00") ? "0" :
                split[1];
    }

    /**
     * 将价格除以期数得到单期应还的本金
     * //1/3特别处理
     *
     * @param price
     * @param piece
     * @return
     */
    public static String calcutePiecePrice(String price, String piece) {
        // Both strings must parse as doubles. The quotient comes from Arith.div.
        double price_double = Double.valueOf(price);
        double piece_double = Double.valueOf(piece);
        double piece_price = Arith.div(price_double, piece_double);
        DecimalFormat df;
        String pp_result;
        // When the quotient's decimal string has more than two fraction digits (for example 100 /
        // 3), it is scaled by 100, converted to a long by Arith.convertsToLong, and divided by 100
        // again before formatting.
        if (String.valueOf(piece_price).split("\\.")[1].length() > 2) {//1/3特别处理
            long tmp = Arith.convertsToLong(Arith.mul(piece_price, 100d));
            double tmp_double = Arith.div(Double.valueOf(String.valueOf(tmp)), 100d);
            df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
            pp_result = df.format(tmp_double);
        } else {
            df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
            pp_result = df.format(piece_price);
        }
        return pp_result;
    }

    /**
     * 检测用户是否安装某个 APK
     *
     * @param context
     * @param packageName
     * @return
     */
    public static final boolean isApkInstalled(Context context, String packageName) {
        boolean found = false;
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages removed while keeping their data. Any
            // package unknown to the system throws NameNotFoundException, and found stays false.
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            found = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return found;
    }

    /**
     * Returns the ImageToUpLoad folder in the external cache, creating it first if it is missing.
     */
    public static String getUpLoadImageFolderPath() {
        String path = SystemUtils.getExternalCachePath(XApplication.getApplication())
                + File.separator + "ImageToUpLoad";
        File pathDir = new File(path);
        if (!pathDir.exists())
            pathDir.mkdirs();
        return pathDir.getAbsolutePath();
    }

    /**
     * Return the path of temporary image file to be upload.
     *
     * @param imgPath
     * @return
     */
    public static String saveImageToUpLoadFolder(String imgPath) {

        // The copy is named after the current millisecond, so two calls in the same millisecond
        // produce the same file name.
        long currentMills = System.currentTimeMillis();

        File tempFile = new File(BUtils.getUpLoadImageFolderPath(),
                currentMills + ".jpg");
        String tempFilePath = tempFile.getAbsolutePath();
        FileHelper.copyFile(tempFilePath, imgPath);

        return tempFilePath;
    }

    /**
     * 获取压缩图片地址
     */
    public static String getCompressedPicturePath(String picPath) {
        // 获取临时目录
        String compressedPicPath = SystemUtils.getExternalCachePath(XApplication
                .getApplication())
                + File.separator + "temp.jpg";

        // All compressions write to the same temp.jpg, so each call overwrites the last result.
        // When the folder cannot be created, the original path is returned uncompressed.
        if (FileHelper.checkOrCreateDirectory(compressedPicPath)) {
            SystemUtils.compressBitmapFile(compressedPicPath, picPath, 1024,
                    1024);
        } else {
            compressedPicPath = picPath;
        }

        return compressedPicPath;
    }
}
