/*
 * Shows the shop web page in a WebView. init builds the page URL from the server domain, an
 * encrypted token and isHome=1, then setWebViewSetting configures and loads it. PageLoadClient
 * shows the progress bar for each load and the error view when a load fails, using hasError to
 * pass the failure from onReceivedError to onPageFinished. Page scripts call navigation through
 * the "zun1Js" interface; the call is posted to the main-thread handler and opened only while the
 * current page's host, scheme and port match the server domain. The lifecycle methods pause and
 * resume the WebView, and onDestroy tears it down.
 */
package com.lanvinex.miracle.fragment.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ServerUrls;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.link.UrlNavigator;

import java.lang.ref.WeakReference;

public class EcShopWebPageFragment extends AbstractFragment
{
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private WebView ecShopWebView;
	protected ProgressBar progressBar;
	protected View rlContainer;
	protected View webViewError;
	private FrameLayout flFullView;
	private WebSettings settings;
	private View xCustomView;
	/**
	 * Set false at each page start and true on a load error; onPageFinished reads it to decide
	 * whether the error view is hidden.
	 */
	private boolean hasError = false;

	/**
	 * Created in onCreate, which runs on the main thread, so runnables posted from navigation run
	 * there.
	 */
	private static Handler handler;

	public static EcShopWebPageFragment newInstance(Bundle bundle)
	{
		EcShopWebPageFragment fragment = new EcShopWebPageFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		handler = new Handler();
	}

	@Override
	public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		contentView = inflater.inflate(R.layout.fragment_ec_shop_web_page, container, false);

		ecShopWebView = (WebView) contentView.findViewById(R.id.web_view);
		// Exposes this object's @JavascriptInterface methods, here navigation, to page scripts
		// under the name zun1Js; onDestroy removes it again.
		ecShopWebView.addJavascriptInterface(this, "zun1Js");
		progressBar = (ProgressBar) contentView.findViewById(R.id.web_view_progress);
		rlContainer = contentView.findViewById(R.id.rl_web_view_container);
		flFullView = (FrameLayout)contentView.findViewById(R.id.fl_full_view);
		webViewError = contentView.findViewById(R.id.web_error_page);

		webViewError.setVisibility(View.GONE);
		ecShopWebView.setVisibility(View.VISIBLE);

		ecShopWebView.requestFocus();
		// A zero colour plus zero background alpha makes the WebView transparent, so the layout
		// behind it shows until content draws.
		ecShopWebView.setBackgroundColor(0);
		ecShopWebView.getBackground().setAlpha(0);
		ecShopWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		String serverdomain = ServerUrls.getServerDomain();

		StringBuilder webUrl = new StringBuilder(serverdomain);
		// The path is appended straight after the domain with no separator added, giving domain +
		// "index.php/shop?nav&strToken=<token>&isHome=1".
		webUrl.append("index.php/shop?nav").append("&strToken=").append(NetClient.encryptCoreToken()).append("&isHome=1");

		setWebViewSetting(webUrl.toString());

		// the token is left out of the log
		Logger.debug("data", "web url = " + serverdomain + "index.php/shop?nav");

		return contentView;
	}

	/**
	 * JavaScript must be on for the zun1Js interface to be reachable. Wide viewport with overview
	 * mode fits the page to the screen width. Pinch zoom stays on while the on-screen zoom buttons
	 * are hidden from API 11. The client is set before loadUrl so the first load already reports
	 * to it.
	 */
	public void setWebViewSetting(String url)
	{
		settings = ecShopWebView.getSettings();

		WebSettings setting=ecShopWebView.getSettings();

		setting.setJavaScriptEnabled(true);

		setting.setUseWideViewPort(true);
		setting.setPluginState(WebSettings.PluginState.ON);
		setting.setBuiltInZoomControls(true);
		if (Build.VERSION.SDK_INT >= 11)
		{
			settings.setDisplayZoomControls(false);
		}

		setting.setLoadWithOverviewMode(true);

		ecShopWebView.setWebViewClient(new PageLoadClient());
		ecShopWebView.loadUrl(url);
	}

	private class PageLoadClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Every link is loaded in this same WebView; returning true tells the WebView the host
			// has handled the URL itself.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			if (Build.VERSION.SDK_INT>=11) ecShopWebView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);// 关闭硬件加速

			progressBar.setProgress(0);
			progressBar.setVisibility(View.VISIBLE);


			// Cleared here so a failure on an earlier load does not keep the error view up for
			// this one.
			hasError = false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
			hasError = true;
			// The error view stays visible after the load ends because onPageFinished only hides
			// it while hasError is false.
			webViewError.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);

			// Only URLs containing "video=yes" get the hardware layer back; other pages keep the
			// software layer set in onPageStarted.
			if (Build.VERSION.SDK_INT>=11 && url.contains("video=yes")) ecShopWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);// 打开硬件加速

			progressBar.setVisibility(View.GONE);

			if (!hasError) {
				webViewError.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onClick(View v)
	{

	}

	@Override
	public void onPause()
	{
		super.onPause();
		ecShopWebView.onPause();
		// pauseTimers acts on every WebView in the process, not just this one; onResume undoes it
		// with resumeTimers.
		ecShopWebView.pauseTimers();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		ecShopWebView.onResume();
		ecShopWebView.resumeTimers();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// The WebView is null if init never ran or if this teardown already nulled the fields.
		if (ecShopWebView != null)
		{
			flFullView.removeAllViews();

			// The interface and both clients are detached before destroy(), so no page callback
			// reaches this fragment after teardown.
			ecShopWebView.removeJavascriptInterface("zun1Js");
			ecShopWebView.stopLoading();
			ecShopWebView.setWebChromeClient(null);
			ecShopWebView.setWebViewClient(null);
			ecShopWebView.removeAllViews();
			ecShopWebView.destroy();
			// Drops any navigation runnables still queued; a runnable that already ran found
			// ecShopWebView non-null.
			handler.removeCallbacksAndMessages(null);
			ecShopWebView.removeAllViews();

			progressBar = null;
			ecShopWebView = null;
			webViewError = null;
		}

	}

	@Override
	public void setOnListener()
	{

	}

	/**
	 * Invoked from page JavaScript off the main thread. An empty url is ignored. The server-page
	 * check runs later on the main thread against the WebView's URL at that moment.
	 */
	@JavascriptInterface
	public void navigation(String url)
	{
		if (!TextUtils.isEmpty(url))
		{
			final NavigateTask task = new NavigateTask(mContext, url);
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (ecShopWebView != null && isServerPage(ecShopWebView.getUrl()))
					{
						task.run();
					}
				}
			});
		}
	}

	public static boolean isServerPage(String pageUrl)
	{
		if (TextUtils.isEmpty(pageUrl))
		{
			return false;
		}
		Uri page = Uri.parse(pageUrl);
		Uri server = Uri.parse(ServerUrls.getServerDomain());
		return server.getHost() != null
				&& server.getHost().equalsIgnoreCase(page.getHost())
				&& server.getScheme() != null
				&& server.getScheme().equalsIgnoreCase(page.getScheme())
				&& server.getPort() == page.getPort();
	}


	/**
	 * Holds the context weakly so a queued task does not keep it alive; if the context has been
	 * collected, run does nothing.
	 */
	private static class NavigateTask implements Runnable
	{
		private WeakReference<Context> contextRef;
		private String url;

		public NavigateTask(Context context, String url)
		{
			this.contextRef = new WeakReference<>(context);
			this.url = url;
		}

		@Override
		public void run()
		{
			if (contextRef.get() != null)
			{
				UrlNavigator.navigate(contextRef.get(), url);
			}
		}
	}
}
