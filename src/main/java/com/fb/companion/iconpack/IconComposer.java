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
     * Computed once when the class loads.
     */
    public static int ICON_SIZE = DisplayUtils.dpToPx(64);

    public static Drawable composite(Context c, Drawable icon, Drawable backDrawable, Drawable uponDrawable, float factor, Drawable maskDrawable) {

        BitmapDrawable result = null;
        try {
            Bitmap compBitmap;
            final int compositeSize = ICON_SIZE;

            // Copies are mutable ARGB_8888 bitmaps. bitmapBack must be mutable because the canvas
            // draws into it.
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

            // The icon is scaled by factor and centred. With compositeSize 192 and factor 0.75,
            // bitmapSize is 144 and the offset is 96 - 72 = 24.
            int bitmapSize = (int) (compositeSize * factor / 1.0f);
            int src1w = bitmapSize;
            int src1h = bitmapSize;

            int src1x = compositeSize / 2 - src1w / 2;
            int src1y = compositeSize / 2 - src1h / 2;

            Canvas canvas = new Canvas(bitmapBack);

            int sc = bitmapSize;
            Bitmap tmpbmpIcon = Bitmap.createScaledBitmap(bitmapIcon, sc, sc, true);

            if (hasMask) {

                Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // DST_OUT erases icon pixels wherever the mask is opaque.
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                Bitmap tmp_bmp = Bitmap.createBitmap(compositeSize, compositeSize, Bitmap.Config.ARGB_8888);

                Canvas c1 = new Canvas(tmp_bmp);
                // The icon is drawn, then cut by the mask, then pasted onto the back. The upon
                // layer is drawn last, on top.
                c1.drawBitmap(tmpbmpIcon, src1x, src1y, null);
                c1.drawBitmap(bitmapMask, 0f, 0f, mPaint);

                mPaint.setXfermode(null);
                canvas.drawBitmap(tmp_bmp, 0f, 0f, null);

            } else {
                canvas.drawBitmap(tmpbmpIcon, src1x, src1y, null);
            }

            if (hasUpon) {
                int paddingX = 0;
                int paddingY = 0;
                int xPostion = 0 - paddingX;
                int yPosition = 0 - paddingY;
                canvas.drawBitmap(bitmapUpon, (float) xPostion, (float) yPosition, (Paint) null);
            }

            compBitmap = bitmapBack;
            BitmapDrawable icon_bd = new BitmapDrawable(c.getResources(), compBitmap);
            result = icon_bd;
        } catch (Exception ex) {
            result = null;
        }

        return result;
    }


    public interface IconSelectListener {
        public void onIconSelected(IconPack item);
    }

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
                // item is the position in iconPacks, which matches the adapter's label order.
                listener.onIconSelected(iconPacks.get(item));

            }
        });
        builder.show();

    }

}
