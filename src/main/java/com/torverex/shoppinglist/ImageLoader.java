package com.torverex.shoppinglist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Builds circular icon bitmaps whose size comes from a dimension resource. backIcon is a colour
 * resource id read with getColor, and outlineColour is a colour name.
 */
public class ImageLoader {
    private int itemHeight;
    private Context context;


    public ImageLoader(Context context, int screenMeasurement) {
        this.context = context;
        // getDimension returns pixels as a float. The cast truncates it, so 48.75 becomes 48.
        itemHeight = (int) context.getResources().getDimension(screenMeasurement);
    }

    /**
     * Decodes the resource again on every call. Nothing is cached.
     */
    public void displayImage(ImageView imageView, int frontImage, int backIcon, String outlineColour) {

        int lightColour = context.getResources().getColor(backIcon);
        int darkColour = ShoppingListActivity.getColorFromName(context, outlineColour);

        final Bitmap iconFront =  BitmapFactory.decodeResource(context.getResources(), frontImage);

        imageView.setImageBitmap(circleBitmap(itemHeight, iconFront, false, lightColour, darkColour));
    }

    /**
     * Both faces use the same colours. flipState chooses which face is showing.
     */
    public void displayImage(FlipImageView flipImageView, int frontImage, int backImage, int backIcon, String outlineColour, boolean flipState) {

        int lightColour = context.getResources().getColor(backIcon);
        int darkColour = ShoppingListActivity.getColorFromName(context, outlineColour);

        final Bitmap iconFront =  BitmapFactory.decodeResource(context.getResources(), frontImage);
        final Bitmap iconBack =  BitmapFactory.decodeResource(context.getResources(), backImage);

        BitmapDrawable drawableFront = new BitmapDrawable(context.getResources(), circleBitmap(itemHeight, iconFront, false, lightColour, darkColour));
        BitmapDrawable drawableBack = new BitmapDrawable(context.getResources(), circleBitmap(itemHeight, iconBack, false, lightColour, darkColour));

        flipImageView.setDrawable(drawableFront);
        flipImageView.setFlippedDrawable(drawableBack);
        flipImageView.setFlipped(flipState);
    }

    /**
     * Replaces only the back face. The front drawable is kept.
     */
    public void setBackColor(FlipImageView flipImageView, int backImage, int backIcon, String outlineColour, boolean flipState) {

        int lightColour = context.getResources().getColor(backIcon);
        int darkColour = ShoppingListActivity.getColorFromName(context, outlineColour);

        final Bitmap iconBack =  BitmapFactory.decodeResource(context.getResources(), backImage);

        BitmapDrawable drawableBack = new BitmapDrawable(context.getResources(), circleBitmap(itemHeight, iconBack, false, lightColour, darkColour));

        flipImageView.setFlippedDrawable(drawableBack);
        flipImageView.setFlipped(flipState);
    }

    /**
     * Replaces only the front face. The back drawable is kept.
     */
    public void setFrontColor(FlipImageView flipImageView, int frontImage, int backIcon, String outlineColour, boolean flipState) {

        int lightColour = context.getResources().getColor(backIcon);
        int darkColour = ShoppingListActivity.getColorFromName(context, outlineColour);

        final Bitmap iconFront =  BitmapFactory.decodeResource(context.getResources(), frontImage);

        BitmapDrawable drawableFront = new BitmapDrawable(context.getResources(), circleBitmap(itemHeight, iconFront, false, lightColour, darkColour));

        flipImageView.setDrawable(drawableFront);
        flipImageView.setFlipped(flipState);
    }



    /**
     * The output is always (desiredSize + 10) pixels square. For desiredSize 100 that is 110 by
     * 110, with a circle centred at 55 and radius 50. The 5 pixel margin leaves room for the
     * stroke, which straddles the radius.
     */
    public static Bitmap circleBitmap(
            int desiredSize, Bitmap bitmap, boolean crop, int lightColour, int darkColour) {
        // bitmap dimensions
        Bitmap scaledBitmap;
        Bitmap subsetBitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (crop){
            // bitmap is wider than tall
            // crop the bitmap to its height
            if (width > height) {
                // Takes a centred square. For 200 by 100, the offset is 50 and the crop is 100 by
                // 100.
                int widthOffset = (width / 2) - (height / 2);
                subsetBitmap = Bitmap.createBitmap(bitmap, widthOffset, 0, height, height);
            } else {
                // bitmap is taller than wide
                // crop the bitmap to its width
                int heightOffset = (height / 2) - (width / 2);
                subsetBitmap = Bitmap.createBitmap(bitmap, 0, heightOffset, width, width);
            }
            scaledBitmap = Bitmap.createScaledBitmap(subsetBitmap, desiredSize, desiredSize, false);
        } else {
            // compute the margin to add to each side of the icon bitmap
            // since the bitmap given will be smaller than the allotted spot
            // so just use the biggest size possible and fill in the edges with
            // transparent pixels
            int addToSides = (desiredSize + 10 - height) / 2;


            // create a new Bitmap the size of the allotted spot
            scaledBitmap = Bitmap.createBitmap(desiredSize + 10, desiredSize + 10, Bitmap.Config.ARGB_8888);

            // ask Android for a canvas for the scaledBitmap
            Canvas can = new Canvas(scaledBitmap);

            // draw bitmap onto the scaledBitmap canvas with the appropriate
            // side margins
            can.drawBitmap(bitmap, addToSides, addToSides, null);
        }

        // Create a new graphic for the circular shape
        Bitmap output = Bitmap.createBitmap(desiredSize+10, desiredSize+10, Bitmap.Config.ARGB_8888);

        // the shader will be used to draw the bitmap onto the circle
        BitmapShader shader = new BitmapShader(scaledBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint iconPaint = new Paint();
        iconPaint.setAntiAlias(true);
        iconPaint.setShader(shader);

        // draw the outline onto the circle
        Paint border = new Paint();
        border.setAntiAlias(true);
        border.setColor(lightColour);
        border.setStrokeWidth(5);
        border.setStyle(Paint.Style.STROKE);

        // draw the inside of the circle
        Paint background = new Paint();
        background.setAntiAlias(true);
        background.setColor(darkColour);
        background.setStyle(Paint.Style.FILL);

        // output is a circular shape created using the desiredSize
        Canvas canvas = new Canvas(output);
        // Drawing order matters. The fill, with the same radius, covers the inner half of the
        // stroke, leaving a 2.5 pixel ring visible. The icon is drawn last, and the fill shows
        // through its transparent pixels. Integer division rounds odd sizes down, so 111 / 2 gives
        // a centre of 55.
        canvas.drawCircle((desiredSize + 10) / 2, (desiredSize + 10) / 2, desiredSize / 2, border);
        canvas.drawCircle((desiredSize + 10) / 2, (desiredSize + 10) / 2, desiredSize / 2, background);
        canvas.drawCircle((desiredSize + 10) / 2, (desiredSize + 10) / 2, desiredSize / 2, iconPaint);

        return output;
    }
}
