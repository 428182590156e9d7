// Stand-in for the badge library (q.rorbin.badgeview.QBadgeView): a View laid over the bound target (both wrapped in a
// FrameLayout in the target's place) that draws the number in a solid red circle at the badge gravity; 0 or hide() hides it.
// The number is also its content description.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class QBadgeView extends View implements Badge {
	private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint digits = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float padding;
	private String text = "";
	private int gravity = Gravity.END | Gravity.TOP;

	public QBadgeView(Context context) {
		super(context);
		circle.setColor(Color.RED);
		digits.setColor(Color.WHITE);
		digits.setTextAlign(Paint.Align.CENTER);
		digits.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
		padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		setVisibility(GONE);
	}

	@Override
	public Badge bindTarget(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		parent.removeView(target);
		FrameLayout box = new FrameLayout(getContext());
		box.setClipChildren(false);
		parent.setClipChildren(false);
		parent.addView(box, index, target.getLayoutParams());
		box.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		box.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
		return this;
	}

	@Override
	public Badge setBadgeNumber(int number) {
		// Numbers below 1 hide the badge and large ones show in full, whereas the library shows a
		// plain dot for a negative number and 99+ above 99 outside exact mode.
		text = number > 0 ? String.valueOf(number) : "";
		setContentDescription(text);
		setVisibility(number > 0 ? VISIBLE : GONE);
		requestLayout();
		invalidate();
		return this;
	}

	@Override
	public Badge setShowShadow(boolean showShadow) {
		circle.setShadowLayer(showShadow ? padding : 0, 0, showShadow ? padding / 2 : 0, Color.GRAY);
		invalidate();
		return this;
	}

	@Override
	public Badge setBadgeGravity(int gravity) {
		this.gravity = gravity;
		if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) getLayoutParams()).gravity = gravity;
			requestLayout();
		}
		return this;
	}

	@Override
	public void hide(boolean animate) {
		// The animate flag is ignored: the badge simply goes, with none of the dismiss animation
		// the library plays.
		setVisibility(GONE);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		Paint.FontMetrics m = digits.getFontMetrics();
		int size = (int) Math.ceil(Math.max(digits.measureText(text), m.descent - m.ascent) + 2 * padding);
		setMeasuredDimension(size, size); // over the target's edge if bigger: the box does not clip
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = getWidth() / 2f;
		canvas.drawCircle(r, r, r, circle);
		Paint.FontMetrics m = digits.getFontMetrics();
		canvas.drawText(text, r, r - (m.ascent + m.descent) / 2, digits);
	}
}
