/*
 * Turns a ViewDetails object into a new, empty view of the matching class, which holds no data
 * until a presenter binds to it. createView tests the details' runtime class against each
 * supported subtype in a fixed order and delegates to a small constructor helper. Presenters check
 * the type they receive; for example, ImageViewPresenter throws if handed anything but a
 * PlainImageView.
 */
package com.lanvalor.sdk.mantis;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

public class ViewFactory {

    TemplateCustomization customizations;
    DisplayMetrics metrics;

    public ViewFactory(TemplateCustomization templateCustomizations, DisplayMetrics displayMetrics){
        customizations = templateCustomizations;
        metrics = displayMetrics;
    }

    /**
     * The first matching instanceof branch wins, so any details class that extends another listed
     * one must be tested before its parent. Null details match no branch and also reach the
     * exception.
     */
    public View createView(Context context, ViewDetails viewDetails) throws IllegalArgumentException{
        View viewToReturn;
        if (viewDetails instanceof ContainerViewDetails) {
            viewToReturn = createContainerView(context);
        } else if (viewDetails instanceof ButtonViewDetails) {
            viewToReturn = createButtonView(context);
        } else if (viewDetails instanceof TextDetails) {
            viewToReturn = createTextView(context);
        } else if (viewDetails instanceof ImageViewDetails) {
            viewToReturn = createImageView(context);
        }else if (viewDetails instanceof ImageButtonViewDetails) {
            viewToReturn = createImageButtonView(context);
        }else if (viewDetails instanceof WindowViewDetails) {
            viewToReturn = createWebView(context);
        }else if(viewDetails instanceof AnimatedImageViewDetails){
            viewToReturn = createAnimatedImageView(context);
        }else if(viewDetails instanceof PullViewDetails){
            viewToReturn = createProgressView(context);
        }else if(viewDetails instanceof CountdownViewDetails){
            viewToReturn = createCountdownView(context);
        }else if(viewDetails instanceof DefaultViewDetails){
            viewToReturn = createUnknownView(context);
        }else{
            // Every unlisted ViewDetails subtype ends here, so a new subtype needs its own branch
            // above.
            throw new IllegalArgumentException("ViewDetails correspond to unsupported type");
        }
        return viewToReturn;
    }

    private StyledTextView createTextView(Context context){
        StyledTextView textView = new StyledTextView(context);
        return textView;
    }

    private ViewabilityLayout createContainerView(Context context){
        ViewabilityLayout containerView = new ViewabilityLayout(context);
        return containerView;
    }

    private ButtonView createButtonView(Context context){
        ButtonView buttonView = new ButtonView(context);
        return buttonView;
    }

    private ImageButtonView createImageButtonView(Context context){
        ImageButtonView buttonView = new ImageButtonView(context);
        return buttonView;
    }

    private PlainImageView createImageView(Context context){
        PlainImageView imageView = new PlainImageView(context);
        return imageView;
    }

    private WindowView createWebView(Context context) {
        return new WindowView(context);
    }

    private AnimatedImageView createAnimatedImageView(Context context){
        return new AnimatedImageView(context);
    }

    /**
     * PullViewDetails are served by a ClickableImageView.
     */
    private ClickableImageView createProgressView(Context context){
        return new ClickableImageView(context);
    }

    private CountdownView createCountdownView(Context context){
        return new CountdownView(context);
    }

    private UnknownView createUnknownView(Context context){
        return  new UnknownView(context);
    }
}
