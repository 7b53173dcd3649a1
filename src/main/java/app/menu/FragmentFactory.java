/*
 * Declares how fragments are created from a class name and arguments, wrapped, and counted.
 */
package app.menu;

import android.content.Context;
import android.os.Bundle;

import com.raltarel.core.ui.Fragment;

public interface FragmentFactory {

	Fragment wrapFragment(Fragment fragment);

	int getCount();

	Fragment createFragment(Context context, String className, Bundle bundle);

}
