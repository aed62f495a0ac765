/*
 * Works out whether the system notification template uses light text by building an empty
 * notification, inflating its content layout and reading a text color from it. The title view's
 * color is used when the layout has one; otherwise a breadth-first scan over all TextViews
 * supplies it. isDarkNotificationTheme compares that color with black by RGB distance.
 * isNeedDefined is independent and checks only the device manufacturer and SDK level.
 */
package com.garnonia.mo.client.module.main.utils;

import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;

/**
 * Notification 相关
 */
public class NotificationUtil {

    /**
     * True when the template text color is at least 180 away from black, i.e. the text is light.
     */
    public static boolean isDarkNotificationTheme(Context context) {
        return !isSimilarColor(Color.BLACK, getNotificationColor(context));
    }

    public static int getNotificationColor(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Notification notification = builder.build();
        int layoutId;
        // From N onward the layout id comes from the content view that recoverBuilder recreates;
        // older releases read the built notification's contentView directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            layoutId = Notification.Builder.recoverBuilder(context, notification).createContentView()
                    .getLayoutId();
        } else {
            layoutId = notification.contentView.getLayoutId();
        }

        ViewGroup notificationLayout = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null,
                false);

        // The framework title id is tried first; findColor only runs when the template has no view
        // with that id.
        if (notificationLayout.findViewById(android.R.id.title) != null) {
            int color = ((TextView) notificationLayout.findViewById(android.R.id.title))
                    .getCurrentTextColor();
            return color;
        }
        return findColor(notificationLayout);
    }

    private static boolean isSimilarColor(int baseColor, int color) {

        // Alpha is forced to opaque, and the distance uses only the red, green and blue channels.
        // Example: white against black gives sqrt(3 × 255²) ≈ 441.7, not similar; 0x505050 against
        // black gives sqrt(3 × 80²) ≈ 138.6, below 180, so similar.
        int simpleBaseColor = baseColor | 0xff000000;
        int simpleColor = color | 0xff000000;

        int baseRed = Color.red(simpleBaseColor) - Color.red(simpleColor);
        int baseGreen = Color.green(simpleBaseColor) - Color.green(simpleColor);
        int baseBlue = Color.blue(simpleBaseColor) - Color.blue(simpleColor);

        double value = Math.sqrt(baseRed * baseRed + baseGreen * baseGreen + baseBlue * baseBlue);
        if (value < 180.0) {
            return true;
        }
        return false;
    }

    /**
     * Breadth-first walk over nested ViewGroups in which the last TextView visited whose color is
     * not -1 wins, and -1 is opaque white. With no such TextView, TRANSPARENT (0) is returned,
     * which becomes black once alpha is forced, so isDarkNotificationTheme then reports false.
     */
    private static int findColor(ViewGroup parent) {

        int color = Color.TRANSPARENT;
        LinkedList<ViewGroup> linkedList = new LinkedList<>();
        linkedList.add(parent);

        while (linkedList.size() > 0) {
            ViewGroup viewGroup = linkedList.getFirst();
            for (int i = 0; i < viewGroup.getChildCount(); i++) {

                if (viewGroup.getChildAt(i) instanceof ViewGroup) {
                    linkedList.add((ViewGroup) viewGroup.getChildAt(i));
                }

                else if (viewGroup.getChildAt(i) instanceof TextView) {
                    if (((TextView) viewGroup.getChildAt(i)).getCurrentTextColor() != -1) {
                        color = ((TextView) viewGroup.getChildAt(i)).getCurrentTextColor();
                    }
                }
            }

            // The head is the first occurrence of this group, so removing it pops the queue front.
            linkedList.remove(viewGroup);
        }

        return color;
    }

    /**
     * True only for HUAWEI on SDK levels above M or Meizu on LOLLIPOP and later, with the
     * manufacturer matched case-insensitively.
     */
    public static boolean isNeedDefined() {
        String MANUFACTURER = Build.MANUFACTURER;
        boolean show = ("HUAWEI".equalsIgnoreCase(MANUFACTURER) && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) || ("Meizu".equalsIgnoreCase(MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return show;
    }
}
