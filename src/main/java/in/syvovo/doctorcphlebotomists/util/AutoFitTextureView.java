/*
 * A TextureView that, once given a width-to-height ratio, measures itself to the largest size of
 * that ratio that fits the offered space. setAspectRatio stores the ratio and requests layout, and
 * onMeasure applies it.
 */
package in.syvovo.doctorcphlebotomists.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AutoFitTextureView extends TextureView {
    /**
     * A zero in either field means no ratio is set, so onMeasure keeps the full offered size.
     */
    private int mRatioWidth = 0;
    private int mRatioHeight= 0;

    public AutoFitTextureView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AutoFitTextureView(Context context) {
        this(context,null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public void setAspectRatio(int width, int height){
        if(width < 0|| height < 0){
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if(0==mRatioWidth|| 0==mRatioHeight){
            setMeasuredDimension(width, height);
        }else{
            // Example: offered 1080x1920 with ratio 3:4 gives 1920*3/4 = 1440; 1080 < 1440, so the
            // width stays 1080 and the height becomes 1080*4/3 = 1440, with integer division
            // truncating.
            if(width< (height * mRatioWidth) / mRatioHeight){
                setMeasuredDimension(width,(width * mRatioHeight)/mRatioWidth);
            }else{
                setMeasuredDimension((height*mRatioWidth)/ mRatioHeight, height);
            }
        }
    }
}
