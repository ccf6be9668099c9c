/*
 * Animates a view's height by writing its layout params height on every frame and requesting a new
 * layout. A constructor flag picks between growing from the base height to the target height and
 * shrinking back.
 */
package pl.prinolix.cytaty.gui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CategoriesLayoutAnimation extends Animation {
	private static final String TAG = AddCitationScreen.class.getSimpleName();
	
	private int targetHeight;
	private View view;
	boolean directionDown;
	private int baseHeight;

	public CategoriesLayoutAnimation(View view, int targetHeight, int baseHeight, boolean down) {
		this.view = view;
		this.targetHeight = targetHeight;
		this.directionDown = down;
		this.baseHeight = baseHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Down grows from baseHeight to targetHeight. Up shrinks from targetHeight and never goes
		// below baseHeight. With base 40 and target 200 at half time: down 120, up 100.
		int newHeight;
		if (directionDown) {
			newHeight = baseHeight + (int) ((targetHeight - baseHeight) * interpolatedTime);
		} else {
			newHeight = targetHeight - (int) (targetHeight * interpolatedTime);
			if (newHeight <= baseHeight) {
				newHeight = baseHeight;
			}
		}
		// Setting the params alone does not move the view; requestLayout makes the new height take
		// effect on this frame.
		view.getLayoutParams().height = newHeight;
		view.requestLayout();
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
