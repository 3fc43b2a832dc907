/*
 * Exposes download, browser and print actions to JavaScript in a WebView. The download methods
 * build an asset URL and pass it, with the file name, to the hosting activity, which must be a
 * MainActivity for the cast to succeed. Printing hands the WebView's print adapter, named by
 * generateReportName, to the print service on an A4 page.
 */
package webprint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Locale;

import net.melsafen.building.client.MainActivity;
import net.manyar.building.clientx.R;

public class WebAppBridge {

	private Activity activity;
	private WebView webView;
	private Context context;

	public WebAppBridge(Activity activity, Context context, WebView webView) {
		this.webView = webView;
		this.activity = activity;
		this.context = context;
	}

	/**
	 * Produces a name of the form Report_YYYY-MM-DD_HH-mm, zero-padded in US locale; Calendar
	 * months are zero-based, hence the +1.
	 */
	public static String generateReportName() {
		Calendar c = Calendar.getInstance();

		// Date fields come from this calendar, time fields from the default one.
		Calendar ci = new GregorianCalendar();
		ci.setTimeInMillis(System.currentTimeMillis());
		StringBuilder sb = new StringBuilder();
		Formatter formatter = new Formatter(sb, Locale.US);
		formatter.format("%s_%04d-%02d-%02d_%02d-%02d", "Report", ci.get(Calendar.YEAR), ci.get(Calendar.MONTH) + 1, ci.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		return sb.toString();
	}

	public void printWebView(final WebView webView, final String orientation) {
		final String reportName = generateReportName();
		Handler handler = new Handler(Looper.getMainLooper());
		// JavascriptInterface methods are called off the UI thread, so the WebView and print
		// manager are used only after posting to the main looper.
		handler.post(new Runnable() {
			public void run() {

				PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
				PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(reportName);
				PrintAttributes.Builder builder = new PrintAttributes.Builder();
				if (orientation != null && orientation.equals("landscape")) {
					// MediaSize takes width and height in thousandths of an inch, so landscape
					// swaps the portrait 8270 by 11690 pair; margins are zero in both cases.
					builder.setMediaSize(new PrintAttributes.MediaSize("ISO_A4", "android", 11690, 8270));
					builder.setMinMargins(new PrintAttributes.Margins(0, 0, 0, 0));
				} else {
					builder.setMediaSize(new PrintAttributes.MediaSize("ISO_A4", "android", 8270, 11690));
					builder.setMinMargins(new PrintAttributes.Margins(0, 0, 0, 0));
				}

				// If there is no print service, printing is skipped without notice; a failing
				// print call is shown to the user as a long toast.
				if (printManager != null) {
					try {
						printManager.print(reportName, printAdapter, builder.build());
					} catch (Exception e) {
						Toast.makeText(context, "Print failed: " + e, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	@JavascriptInterface
	public void downloadAsset(String fileName, String assetType, String assetCode, String assetName) {
		// Nothing is inserted between the home page string and ws/, so any separator must come
		// from the resource; the segments are joined with slashes exactly as given.
		String url = context.getString(R.string.homePage).concat("ws/asset/get/").concat(assetType).concat("/").concat(assetCode).concat("/").concat(assetName);
		((MainActivity) activity).downloadFile(url, fileName);
	}

	@JavascriptInterface
	public void downloadUnitAsset(String fileName, String unit, String assetType, String assetCode, String assetName) {
		String url = "https://".concat(unit).concat(".").concat(context.getString(R.string.domain)).concat("ws/asset/get/").concat(assetType).concat("/").concat(assetCode).concat("/").concat(assetName);
		((MainActivity) activity).downloadFile(url, fileName);
	}

	@JavascriptInterface
	public void openBrowser(String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * The no-argument form passes a null orientation, which prints in portrait.
	 */
	@JavascriptInterface
	public void printDoc() {
		printWebView(webView, null);
	}

	@JavascriptInterface
	public void printDoc(String orientation) {
		printWebView(webView, orientation);
	}

}
