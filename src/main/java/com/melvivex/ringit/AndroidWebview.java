/*
 * Unity player activity that lays a WebView over the game, kept hidden until Unity shows it. Unity
 * calls updateWebView to load a URL, set margins and toggle visibility, each change posted to the
 * UI thread. Page events go as JSON to the target from setUnityCallBack: url, status_code,
 * response_type and error. Response type 1 means started or navigating, 2 finished and 3 error.
 * JavaScript on the page can push strings through the "Unity" interface, and Unity picks them up
 * with pollWebViewMessage.
 */
package com.melvivex.ringit;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.concurrent.SynchronousQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidWebview extends UnityPlayerActivity
{
	private ProgressBar mProgress;


	/**
	 * Last margins applied; updateWebView compares against them to skip needless re-layouts.
	 */
	private int mTopMargin = 0;
	private int mBottomMargin = 0;
	private int mLeftMargin = 0;
	private int mRightMargin = 0;
	private String callBackObject;
	private String callBackMethod;
	private FrameLayout layout;

	private WebView mWebView;
	/**
	 * Set after the first load request, so later calls load only when loadRequest is true.
	 */
	private boolean mInitialLoad;
	private JSInterface mJSInterface;
	private boolean is_debug=false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		layout = new FrameLayout(this);


		// addContentView stacks this layout over the Unity view instead of replacing it.
		addContentView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		layout.addView(mWebView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY));



		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptEnabled(true);

		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(is_debug) Log.i("Unity"," shouldOverrideUrlLoading()");
				sendMessageToUnity(url,"200","1","");
				// Returning false lets the WebView load the URL itself; Unity is only told about
				// it.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon){
				if(is_debug)Log.i("Unity"," onPageStarted()");
				sendMessageToUnity(url,"200","1","");

			}
			@Override
			public void onPageFinished(WebView view, String url)
			{
				if(is_debug)Log.i("Unity"," onPageFinished()");
				sendMessageToUnity(url,"200","2","");

			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				if(is_debug)
					Log.i("Unity"," onReceivedError()");
				// Errors are marked with status "800" and type "3", and the description goes in
				// the error field.
				sendMessageToUnity(failingUrl,"800","3",description);

			}
		});

		mProgress = new ProgressBar(this,null,android.R.attr.progressBarStyleHorizontal);
		// A 5-pixel bar across the top; it is added after the WebView, so it draws above it.
		layout.addView(mProgress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,5));
		mProgress.setMax(100);
		mProgress.setVisibility(View.GONE);

		mWebView.setWebChromeClient(new WebChromeClient()
									{

										@Override
										public void onProgressChanged(WebView view, int newProgress)
										{
											// Progress of 100 hides the bar; anything lower shows
											// it and updates it.
											if(newProgress < 100) {
												mProgress.setVisibility(View.VISIBLE);
												mProgress.setProgress(newProgress);

											}else{
												mProgress.setVisibility(View.GONE);
											}
										}

									}
		);

		mJSInterface = new JSInterface();
		// Pages push messages with Unity.pushMessage(text); Unity polls them with pollWebViewMessage.
		mWebView.addJavascriptInterface(mJSInterface, "Unity");

		mWebView.addJavascriptInterface(new Object()
		{
			@JavascriptInterface
			public void performClick(String buttonValue)
			{
			};
		}, "ok");

		// Hidden until an updateWebView call asks for visibility.
		mWebView.setVisibility(View.GONE);
	}

	public void setUnityCallBack(String unityCallBackObject, String unityCallbackMethod) {
		 callBackObject=unityCallBackObject;
		 callBackMethod=unityCallbackMethod;
	}
	public void setDebugLog(boolean isDebug) {
		is_debug=isDebug;
	}

	public void destroyWebView(){
		mWebView.destroy();

	}

	/**
	 * Unlike Plugin.SendToApp, status and type are sent as strings here.
	 */
	private void sendMessageToUnity(String link,String statusCode,String responseType,String error){
		try {
			JSONObject jsonObj = new JSONObject();
			JSONObject contentObj = new JSONObject();
			contentObj.put("url",link);
			jsonObj.put("content", contentObj);
			jsonObj.put("status_code", statusCode);
			jsonObj.put("response_type", responseType);
			jsonObj.put("error", error);
			if(is_debug)  Log.i("Unity", "Data::"+jsonObj.toString());
			UnityPlayer.UnitySendMessage(callBackObject,callBackMethod,jsonObj.toString());
		}catch (JSONException e){
			e.printStackTrace();
		}

	}

/**
 * May be called off the UI thread. For example, a first call with url X and loadRequest false
 * still loads X because nothing has loaded yet. A repeat of that call loads nothing, and passing
 * loadRequest true forces a reload. The posted runnables read the fields at run time, so they
 * apply the newest margins.
 */
public void updateWebView(final String lastRequestedUrl, final boolean loadRequest, final boolean visibility, int leftMargin, int topMargin, int rightMargin, int bottomMargin)
{

	if(lastRequestedUrl != null && (loadRequest || !mInitialLoad)){
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mWebView.loadUrl(lastRequestedUrl);
			}
		});
		mInitialLoad = true;

	}
	if(leftMargin != mLeftMargin || topMargin != mTopMargin || rightMargin != mRightMargin || bottomMargin != mBottomMargin){

		mLeftMargin = leftMargin;
		mTopMargin = topMargin;
		mRightMargin = rightMargin;
		mBottomMargin = bottomMargin;
		runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY);
				lp.setMargins(mLeftMargin, mTopMargin, mRightMargin, mBottomMargin);
				mWebView.setLayoutParams(lp);
			}
		});
	}

	// A change is posted only when the wanted visibility differs from the current one. Showing the
	// view also requests focus so the page gets input.
	if(visibility != (mWebView.getVisibility() == View.VISIBLE)){
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(visibility){
					mWebView.setVisibility(View.VISIBLE);
					mWebView.requestFocus();
				}
				else{
					mWebView.setVisibility(View.GONE);
				}
			}
		});
	}
}

	void SendData(String data){

	}

	/**
	 * Ends this whole activity, Unity player included.
	 */
	void CloseActivity(){
		finish();
	}


private class JSInterface
{
	/**
	 * A SynchronousQueue holds nothing: put blocks the JavaScript bridge thread until a poll takes
	 * the message.
	 */
	public SynchronousQueue<String> mMessageQueue = new SynchronousQueue<String>();

	@JavascriptInterface
	public void pushMessage(String message)
	{
		Log.d("WebView", message);
		try
		{
			mMessageQueue.put(message);
		}
		catch (InterruptedException e)
		{
			Log.d("WebView", "Queueing error - " + e.getMessage());
		}
	}
}

/**
 * Returns one message per call, or null when no push is waiting at that moment.
 */
public String pollWebViewMessage()
{
	return mJSInterface.mMessageQueue.poll();
}

public void makeTransparentWebViewBackground()
{
	// Lets the game show through wherever the page draws no background.
	mWebView.setBackgroundColor(Color.TRANSPARENT);
}


}
