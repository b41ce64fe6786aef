/*
 * Maps each kind of ViewDetails to the presenter that renders it. create tests the runtime type
 * against a fixed chain of instanceof checks and passes the cast object to a one-line private
 * helper, which only calls the matching presenter's constructor; input that matches nothing ends
 * in ViewBuildException.
 */
package com.lanvalor.sdk.mantis;

public class PresenterFactory {
	/**
	 * The first matching test wins, so the order of branches matters only if one listed details
	 * type extends another. Example: a PullViewDetails passes no earlier test and yields a
	 * TriFrameImageComponent.
	 */
	public static ViewPresenter create(ViewDetails viewDetails) throws ViewBuildException {
		ViewPresenter view;
		if (viewDetails instanceof ButtonViewDetails) {
			view = createButton((ButtonViewDetails) viewDetails);
		} else if (viewDetails instanceof ContainerViewDetails) {
			view = createContainer((ContainerViewDetails) viewDetails);
		} else if (viewDetails instanceof ImageViewDetails) {
			view = createImage((ImageViewDetails) viewDetails);
		} else if (viewDetails instanceof TextDetails) {
			view = createText((TextDetails) viewDetails);
		} else if (viewDetails instanceof ImageButtonViewDetails) {
			view = createImageButton((ImageButtonViewDetails) viewDetails);
		} else if (viewDetails instanceof WindowViewDetails) {
			view = createWindow((WindowViewDetails) viewDetails);
		} else if (viewDetails instanceof AnimatedImageViewDetails) {
			view = createHyperscroller((AnimatedImageViewDetails) viewDetails);
		} else if (viewDetails instanceof PullViewDetails) {
			view = createPull((PullViewDetails) viewDetails);
		} else if (viewDetails instanceof CountdownViewDetails) {
			view = createCountdownClock((CountdownViewDetails) viewDetails);
		} else if (viewDetails instanceof DefaultViewDetails) {
			view = createRibbon((DefaultViewDetails) viewDetails);
		} else {
			// Reached for any unlisted subclass and for null, since instanceof is false for null;
			// callers must catch this checked exception.
			throw new ViewBuildException();
		}
		return view;
	}

	private static CtaButtonPresenter createButton(ButtonViewDetails view) {
		return new CtaButtonPresenter(view);
	}

	private static ContainerPresenter createContainer(ContainerViewDetails view) {
		return new ContainerPresenter(view);
	}

	private static ImageViewPresenter createImage(ImageViewDetails view) {
		return new ImageViewPresenter(view);
	}

	private static TextPresenter createText(TextDetails view) {
		return new TextPresenter(view);
	}

	private static ImageButtonPresenter createImageButton(ImageButtonViewDetails view) {
		return new ImageButtonPresenter(view);
	}

	private static WindowPresenter createWindow(WindowViewDetails view) {
		return new WindowPresenter(view);
	}

	private static AnimatedImagePresenter createHyperscroller(AnimatedImageViewDetails view) {
		return new AnimatedImagePresenter(view);
	}

	private static TriFrameImageComponent createPull(PullViewDetails view) {
		return new TriFrameImageComponent(view);
	}

	private static CountdownPresenter createCountdownClock(CountdownViewDetails view) {
		return new CountdownPresenter(view);
	}

	private static RibbonPresenter createRibbon(DefaultViewDetails view) {
		return new RibbonPresenter(view);
	}

	/**
	 * Checked, with no message or cause, so callers learn only that no presenter type matched.
	 */
	public static class ViewBuildException extends Exception {
	}
}
