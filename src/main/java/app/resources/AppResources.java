/*
 * Holds int identifiers that the app passes wherever Android expects a resource id. The SSL dialog
 * in BrowserWebViewClient hands four of them to AlertDialog.Builder for its title, message and two
 * buttons. Fields set where they are declared are compile-time constants, so Java copies their
 * values into the classes that read them. The blank ones assigned in the static block are read
 * from this class at run time instead.
 */
package app.resources;

public final class AppResources {
	public static final int appara_dev_options_close = 2131755058;
	public static final int appara_dev_options_open = 2131755059;
	public static final int araapp_browser_btn_cancel;
	public static final int araapp_browser_download_cancel = 2131755066;
	public static final int araapp_browser_download_confirm = 2131755067;
	public static final int araapp_browser_download_fail_app;
	public static final int araapp_browser_download_fail_url;
	public static final int araapp_browser_download_mobile_network = 2131755070;
	public static final int araapp_browser_download_start = 2131755071;
	public static final int araapp_browser_download_tip_size = 2131755072;
	public static final int araapp_browser_download_tip_title = 2131755073;
	public static final int araapp_browser_ssl_continue;
	public static final int araapp_browser_ssl_msg;
	public static final int araapp_browser_ssl_title;
	public static final int araapp_feed_content_empty = 2131755077;
	public static final int araapp_feed_time_1 = 2131755078;
	public static final int araapp_feed_time_2 = 2131755079;
	public static final int araapp_feed_time_3 = 2131755080;
	public static final int araapp_feed_time_4 = 2131755081;
	public static final int araapp_feed_time_5 = 2131755082;

	static {
		// Each blank final field must be assigned exactly once in this block or the class will not
		// compile. Because these are not constant expressions, changing a value here takes effect
		// without recompiling the classes that read it.
		araapp_browser_btn_cancel = 2131755065;
		araapp_browser_download_fail_app = 2131755068;
		araapp_browser_download_fail_url = 2131755069;
		araapp_browser_ssl_continue = 2131755074;
		araapp_browser_ssl_msg = 2131755075;
		araapp_browser_ssl_title = 2131755076;
	}
}
