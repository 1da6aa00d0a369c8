/*
 * Builds a square icon of ICON_SIZE pixels from an app icon and an optional pack background, mask
 * and overlay, and shows a dialog for choosing an icon pack. composite scales the icon by a factor
 * and centres it on the background, or on a clear square when there is none. It then erases the
 * icon wherever the mask is opaque and draws the overlay on top; any exception along the way makes
 * it return null. showPicker lists the packs through IconPickerAdapter and hands the tapped pack
 * to the listener.
 */
package com.fb.companion.iconpack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.fb.companion.util.BitmapUtils;
import com.fb.companion.util.DisplayUtils;

import java.util.ArrayList;

/**
 * Composes the specified icon with the given background, mask and/or
 * overlay images, and shows the icon pack picker.
 */
public class IconComposer {

    /**
     * Pixel size of every composed icon, computed once from DisplayUtils.dpToPx(64) when the class
     * loads.
     */
    public static int ICON_SIZE = DisplayUtils.dpToPx(64);

    public static Drawable composite(Context c, Drawable icon, Drawable backDrawable, Drawable uponDrawable, float factor, Drawable maskDrawable) {

        BitmapDrawable result = null;
        try {
            final int compositeSize = ICON_SIZE;

            // Each copy makes a mutable ARGB_8888 bitmap that a Canvas can draw on; a null result
            // from drawableToBitmap is left null.
            Bitmap bitmapIcon = BitmapUtils.drawableToBitmap(icon);
            if (bitmapIcon != null) {
                bitmapIcon = bitmapIcon.copy(Bitmap.Config.ARGB_8888, true);
            }

            Bitmap bitmapBack = BitmapUtils.drawableToBitmap(backDrawable);
            if (bitmapBack != null) {
                bitmapBack = bitmapBack.copy(Bitmap.Config.ARGB_8888, true);
            }

            // Without a back image the icon is composed onto a clear square.
            bitmapBack = bitmapBack != null ? Bitmap.createScaledBitmap(bitmapBack, compositeSize, compositeSize, true)
                    : Bitmap.createBitmap(compositeSize, compositeSize, Bitmap.Config.ARGB_8888);

            boolean hasUpon = uponDrawable != null;
            Bitmap bitmapUpon = hasUpon ? BitmapUtils.drawableToBitmap(uponDrawable) : null;
            if (bitmapUpon != null) {
                bitmapUpon = bitmapUpon.copy(Bitmap.Config.ARGB_8888, true);
            }
            // hasUpon tests the drawable rather than the bitmap. If the drawable converts to a
            // null bitmap, createScaledBitmap throws here and composite returns null through the
            // catch; the same holds for the mask.
            if (hasUpon) {
                bitmapUpon = Bitmap.createScaledBitmap(bitmapUpon, compositeSize, compositeSize, true);
            }

            boolean hasMask = maskDrawable != null;
            Bitmap bitmapMask = hasMask ? BitmapUtils.drawableToBitmap(maskDrawable) : null;
            if (bitmapMask != null) {
                bitmapMask = bitmapMask.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (hasMask) {
                bitmapMask = Bitmap.createScaledBitmap(bitmapMask, compositeSize, compositeSize, true);
            }

            // factor is the share of the square's side that the icon fills. With ICON_SIZE 192 and
            // factor 0.75, bitmapSize is 144. A factor of 0 gives size 0, which makes
            // createScaledBitmap throw, so composite returns null.
            int bitmapSize = (int) (compositeSize * factor / 1.0f);

            // Centres the icon: with 192 and 144, the offset is 96 - 72 = 24 on both axes.
            int iconOffset = compositeSize / 2 - bitmapSize / 2;

            Canvas canvas = new Canvas(bitmapBack);

            // A null icon bitmap throws here, so composite returns null.
            Bitmap scaledIcon = Bitmap.createScaledBitmap(bitmapIcon, bitmapSize, bitmapSize, true);

            if (hasMask) {

                Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                // The icon is drawn on its own transparent layer first, so the mask erases only
                // icon pixels and not the background.
                Bitmap maskedIcon = Bitmap.createBitmap(compositeSize, compositeSize, Bitmap.Config.ARGB_8888);

                Canvas maskedCanvas = new Canvas(maskedIcon);
                maskedCanvas.drawBitmap(scaledIcon, iconOffset, iconOffset, null);
                // DST_OUT keeps the icon only where the mask is transparent and clears it under
                // opaque mask pixels.
                maskedCanvas.drawBitmap(bitmapMask, 0f, 0f, maskPaint);

                maskPaint.setXfermode(null);
                canvas.drawBitmap(maskedIcon, 0f, 0f, null);

            } else {
                canvas.drawBitmap(scaledIcon, iconOffset, iconOffset, null);
            }

            // The overlay is drawn last so it sits above both the background and the icon.
            if (hasUpon) {
                canvas.drawBitmap(bitmapUpon, 0f, 0f, null);
            }

            // The background bitmap, now holding every layer, becomes the result.
            result = new BitmapDrawable(c.getResources(), bitmapBack);
        } catch (Exception ex) {
            result = null;
        }

        return result;
    }


    public interface IconSelectListener {
        public void onIconSelected(IconPack item);
    }

    /**
     * Builds and shows the dialog at once. Tapping a row passes iconPacks.get(row) to the
     * listener, which relies on the adapter's rows being in the same order as iconPacks. Cancel
     * only closes the dialog and never calls the listener.
     */
    public static void showPicker(Activity activity, final IconSelectListener listener, final ArrayList<IconPack> iconPacks, String title, String cancel) {

        final IconPickerAdapter adapter = new IconPickerAdapter(activity, iconPacks);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                listener.onIconSelected(iconPacks.get(item));

            }
        });
        builder.show();

    }

}
