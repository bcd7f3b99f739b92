/*
 * Loads the address from the "url" extra into a WebView with JavaScript on. The plain
 * WebViewClient keeps navigation inside the view, and CompartirTest checks that the loaded address
 * starts with the tweet intent.
 */
package es.lanveto.csidos.cierraelpico;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Abre en un WebView la dirección del extra "url" (el tweet con la marca).
 */
public class WebActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		WebView web = (WebView) findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
