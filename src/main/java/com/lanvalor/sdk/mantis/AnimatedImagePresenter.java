/*
 * Plays a tall image as a scroll-driven animation. onRelativePosition maps the position to one of
 * 20 equal horizontal strips of the inherited image. cropFrame cuts that strip into frameBitmap
 * and sets it on the AnimatedImageView. The switching threshold is recomputed on each position
 * update from the view's measured height. frameBitmap is kept, so a view attached later shows the
 * last frame at once.
 */
package com.lanvalor.sdk.mantis;

import android.graphics.Bitmap;
import android.view.View;

import com.lanvalor.sdk.DisplaySettings;

public class AnimatedImagePresenter extends ImagePresenter {

    private Bitmap frameBitmap = null;
    private float threshold = 0.6f;

    public AnimatedImagePresenter(ViewDetails viewDetails) {
        super(viewDetails);
    }

    @Override
    public void setView(View view) {
        // Views of any other type, and null, are ignored without error.
        if(view!=null && view instanceof AnimatedImageView) {
            super.setView(view);
            ((AnimatedImageView)view).setListener(this);
            view.setOnClickListener(this);
            if(frameBitmap!=null){
                showFrame(frameBitmap);
            }
        }
    }

    @Override
    public void applyCustomization(TemplateCustomization templateCustomization) {

    }

    private void showFrame(Bitmap bitmap){
        if(view!=null) {
            ((AnimatedImageView)view).setImageBitmap(bitmap);
        }
    }

    @Override
    public void onRelativePosition(float position) {
        super.onRelativePosition(position);
        applyVisibility();
        int frame = -1;
        if(image!=null && view!=null){
            int sampleHeight = Math.min((int)(0.56f*image.getWidth()), image.getHeight());
            if(position>threshold){
                frame = 19;
                frameBitmap = Bitmap.createBitmap(image, 0, image.getHeight() - sampleHeight, image.getWidth(), sampleHeight);
            }else if(position>0.1f) {
                // Positions from just above 0.1 up to the threshold map onto frames -1 to 19. With
                // threshold 0.6 and position 0.35, position becomes 0.5, current 10 and frame 9.
                position = 1f-((position-0.1f)/(threshold-0.1f));
                int current = 20-Math.round(position*20);
                frame = current -1;
            }else{
                frame = 0;
            }
            // Positions just above 0.1 round to frame -1, which skips cropping and leaves the
            // previous frame shown.
            if(frame>=0 && frame < 20) {
                cropFrame(frame);
            }
        }
    }

    private void applyVisibility(){
        if(view!=null){
            // Example: a 400 px view on a 2000 px screen gives 0.3 and a threshold of min(0.7,
            // 0.6) = 0.6. A zero measured height keeps the old threshold.
            float proportion = ((float)view.getMeasuredHeight()*1.5f)/(float)DisplaySettings.getInstance().getHeightPixels();
            if(proportion>0){
                threshold = Math.min(1-proportion,0.6f);
            }
        }
    }

    private void cropFrame(int frame){
        if(image!=null && view!=null){
            // This is integer division, so the round has no effect. A 2000 px image gives 100 px
            // strips, and frame 9 starts at y 900.
            int frameHeight = Math.round(image.getHeight() / 20);
            frameBitmap = Bitmap.createBitmap(image, 0, frame * frameHeight, image.getWidth(), frameHeight);
            if (frameBitmap != null) {
                ((AnimatedImageView)view).setImageBitmap(frameBitmap);
            }
        }
    }
}
