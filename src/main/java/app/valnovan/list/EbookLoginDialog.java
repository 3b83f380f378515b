/*
 * Logs the current user into an e-book site inside a dialog's web view. onCreate reads the session
 * and string resources, builds an XML login request, then encrypts it with AES and Base64- and
 * URL-encodes it into authUrl, which onCreateView then loads. onResume sizes the window from the
 * values given to setDialogMetrics, so that call must come first. The back key moves back through
 * the web view's history instead of closing the dialog.
 */
package app.valnovan.list;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.LayoutRes;
import app.common.StringResources;
import app.account.UserSession;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class EbookLoginDialog extends DialogFragment {

	public Button closeButton;
	public WebView webView;
	public ProgressBar progressBar;
	public View rootView;

	public String homepageUrl;
	public String accountName;
	public String password;
	public String unitName;
	public String hyreadType;
	public String redirectUrl;
	public String pageType;

	public String authUrl;

	public int dialogWidth;
	public int dialogHeight;

	/**
	 * The size the dialog window takes in onResume.
	 */
	public void setDialogMetrics(int width, int height) {
		dialogWidth = width;
		dialogHeight = height;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();

		// Without arguments nothing is built and authUrl stays null.
		if(args != null) {

			pageType = args.getString(AppUtils.methodKey);

			try {

				loadSettings();

				// A homepage without a final slash gets one, so the service path can be appended
				// directly.
				if(homepageUrl != null && !homepageUrl.endsWith("/")) {
					homepageUrl = homepageUrl + "/";
				}

				Date date = new Date(System.currentTimeMillis());
				// Uses the device's default locale and time zone, giving e.g. 2024/03/05 14:07:09
				// with a 24-hour clock.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				String now = sdf.format(date);

				StringBuffer xmlData = new StringBuffer();
				// Account, password and time are wrapped in CDATA so their characters are not
				// parsed as XML; hyreadType and unit go in as-is. A null field is written as the
				// text "null".
				xmlData.append("<request><action>login</action><time><![CDATA[" + now + "]]></time>")
				.append("<hyreadtype>" +  hyreadType + "</hyreadtype>")
				.append("<unit>" +  unitName + "</unit>")
				.append("<colibid>");
				if(hyreadType != null)
				{
					// The colibid element is filled only when hyreadType is "3"; otherwise it
					// stays empty.
					if ("3".equals(hyreadType)) {
						xmlData.append(getString(StringResources.ebookColibId));
					}
				}
				xmlData.append("</colibid>");


				xmlData.append("<account><![CDATA[" + accountName + "]]></account>")
				.append("<passwd><![CDATA[" + password + "]]></passwd>")
				.append("<guestIP>" + getGuestIp() + "</guestIP>")
				.append("</request>");

				// A 16-byte key gives AES-128. PKCS5 padding extends the XML bytes to the next
				// multiple of 16, e.g. 100 bytes encrypt to 112 and exactly 112 bytes to 128.
				byte[] key = "AES_KEY_16_BYTES".getBytes(); // 128
				SecretKeySpec secret = new SecretKeySpec(key,"AES");
				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, secret);
				// NO_WRAP keeps the Base64 text on one line. URL encoding then escapes its "+",
				// "/" and "=" characters so the value survives as a query parameter.
				String base64String = Base64.encodeToString(cipher.doFinal(xmlData.toString().getBytes()),
						Base64.NO_WRAP);
				String encodedStr = URLEncoder.encode(base64String, "utf-8");

				// redirectUrl is appended unencoded and is null unless pageType is myLendHistory
				// or myEbook.
				authUrl = homepageUrl + "service/authCenter.jsp?data=" + encodedStr + "&rdurl=" + redirectUrl;
			} catch (NoSuchAlgorithmException e) {
				// Each of these failures is only printed, so authUrl then stays unset.
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the credentials from UserSession and the site settings from string resources.
	 * redirectUrl depends on pageType, which onCreate sets before calling this.
	 */
	public final void loadSettings() {
		accountName = UserSession.getInstance().account;
		password = UserSession.getInstance().getPassword();
		homepageUrl = getString(StringResources.ebookHomepage);
		unitName = getString(StringResources.ebookUnit);
		hyreadType = getString(StringResources.ebookHyreadType);
		if("myLendHistory".equals(pageType)) {
			redirectUrl = getString(StringResources.myLendhistoryUrl);
		}
		else if("myEbook".equals(pageType)){
			redirectUrl = getString(StringResources.myEbookUrl);
		}
	}

	/**
	 * Returns the first non-loopback address found across the network interfaces in enumeration
	 * order, which may be IPv4 or IPv6. Returns null when there is none or the interfaces cannot
	 * be listed.
	 */
	public final String getGuestIp() {
		InetAddress inetAddress = null;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface currNetWorkInterface = en.nextElement();
				for (Enumeration<InetAddress> en1 = currNetWorkInterface.getInetAddresses(); en1.hasMoreElements();) {
					InetAddress currInetAddress = en1.nextElement();
					if (!currInetAddress.isLoopbackAddress()) {
						inetAddress = currInetAddress;
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			ex.toString();
		}

		return inetAddress == null ? null : inetAddress.getHostAddress();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The no-title feature must be requested before the dialog's content is set, which is why
		// it happens here.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		rootView = inflater.inflate(LayoutRes.fragment_borrow_history, container, false);
		progressBar = (ProgressBar) rootView.findViewById(IdRes.progress_history);

		webView = (WebView) rootView.findViewById(IdRes.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebDialogClient(this));
		webView.loadUrl(authUrl);

		closeButton = (Button) rootView.findViewById(IdRes.closeBtn);

		closeButton.setOnClickListener(new DialogCloseListener(this));

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		Window window = getDialog().getWindow();

		// Uses the sizes from setDialogMetrics; if that call never happened, both fields keep
		// their default 0.
		window.setLayout(dialogWidth, dialogHeight);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back is acted on only at key release, stepping back in the web view when
				// possible. Returning true consumes the release, so the back key does not dismiss
				// the dialog.
				if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					if(webView != null) {
						if(webView.canGoBack()) {
							webView.goBack();
						}
					}

					return true;
				}
				return false;
			}
		});
	}
}
