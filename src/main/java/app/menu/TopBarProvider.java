/*
 * Exposes an action top bar view together with a menu item click listener.
 */
package app.menu;

import com.raltarel.core.ui.Activity;
import com.raltarel.core.ui.widget.ActionTopBarView;

public interface TopBarProvider {

	ActionTopBarView getTopBarView();

	Activity.OnMenuItemClickListener getBarHost();

}
