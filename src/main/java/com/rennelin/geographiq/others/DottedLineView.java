package com.rennelin.geographiq.others;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 
 * View which renders the dotted line.
 *
 */
public class DottedLineView extends View {

    //radius of one segment(circle in our case) in the dots.
    private final float CIRCLE_RADIUS_IN_DP = 2.0f;

    //optimum number of circles to be drawn.
    private int optimumNumberOfCircles;

    //radius and diameter in pixels, converted from the DP value.
    private float circleRadiusInPixel,circleDiameterInPixel;

    //space between two circles
    private float spaceBtwCircles;

    private final int CIRCLE_COLOR = Color.WHITE;

    private Paint paint;

    public DottedLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }

    public DottedLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DottedLineView(Context context) {
        super(context);
        init(context);
    }

    //init circle attributes and parameters.
    private void init(Context context) {
        circleRadiusInPixel = CIRCLE_RADIUS_IN_DP*getResources().getDisplayMetrics().density;
        circleDiameterInPixel = 2*circleRadiusInPixel;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(CIRCLE_COLOR);
    }

    private int measuredHeight,measuredWidth;

    //measure the view dimension with-in the regions of screen.
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();

        //the line runs along the longer side of the view
        int viewLength = (measuredHeight<=measuredWidth)?measuredWidth:measuredHeight;

        //calculating number of circles from view length
        int maxNumberOfCircles = (int)(viewLength / circleDiameterInPixel);

        //draw a third of the circles that would fit.
        optimumNumberOfCircles  = maxNumberOfCircles/3;

        //spread the leftover length evenly between the circles so that they occupy the whole view.
        spaceBtwCircles = (viewLength - (optimumNumberOfCircles* circleDiameterInPixel)) / (optimumNumberOfCircles - 1);


    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //drawing dots-in a horizontal line
        if(measuredHeight<=measuredWidth)
        {
            // Starting at the radius puts the first circle's edge against the left side of the
            // view.
            float transX =  circleRadiusInPixel;
            //drawing single dots
            for(int nCircleIndex = 1; nCircleIndex<= optimumNumberOfCircles; nCircleIndex++)
            {

                // Circles sit on the vertical centre of the view.
                canvas.drawCircle(transX, measuredHeight/2.0f, circleRadiusInPixel, paint);
                transX +=  circleDiameterInPixel+spaceBtwCircles;
            }
        }
        //drawing dots in a vertical line
        else
        {
            //starting translation here because need initial circle mid position from top,left coordinate of the area.
            float transY =  circleRadiusInPixel;

            //drawing single dots
            for(int nCircleIndex = 1; nCircleIndex<= optimumNumberOfCircles; nCircleIndex++)
            {
                canvas.drawCircle(measuredWidth / 2.0f, transY, circleRadiusInPixel, paint);
                transY += circleDiameterInPixel +spaceBtwCircles;
            }

        }
    }
}
