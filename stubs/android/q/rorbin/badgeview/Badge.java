// Stand-in for the badge library (q.rorbin.badgeview.Badge): a number badge bound to a view.
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {
	Badge bindTarget(View target);

	Badge setBadgeNumber(int number);

	Badge setShowShadow(boolean showShadow);

	Badge setBadgeGravity(int gravity);

	void hide(boolean animate);
}
