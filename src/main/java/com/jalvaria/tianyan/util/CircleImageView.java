/*
 * Draws the image as a circle. The drawable is rendered into a view-sized bitmap, that bitmap
 * becomes a shader, and a circle is filled with it. A ring in mBorderPaint is then stroked just
 * outside that circle.
 */
package com.jalvaria.tianyan.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalvaria.tianyan.R;

/**
 * An ImageView drawn as a circle, with a ring of border_width in border_color around it.
 */
public class CircleImageView extends ImageView
{
	private final int mBorderWidth;
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		Drawable drawable = getDrawable();
		int width = getWidth(), height = getHeight();
		if (drawable == null || width == 0 || height == 0)
		{
			return;
		}
		// A new ARGB_8888 bitmap is made on every draw, at 4 bytes a pixel, so a 200 × 200 view
		// takes 160,000 bytes. setBounds stretches the drawable over the whole view.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bitmap));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// Strokes are centred on their path. For a 200 × 160 view with border 8, the radius is 80
		// and the image circle is 72. The ring is centred at 76 and covers 72 to 80, so it sits
		// just outside the image and inside the edge.
		float radius = Math.min(width, height) / 2f;
		canvas.drawCircle(width / 2f, height / 2f, radius - mBorderWidth, paint);
		if (mBorderWidth > 0)
		{
			canvas.drawCircle(width / 2f, height / 2f, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}
}
