/*
 * Opens the Facebook web share page inside a WebView, sharing the game's address together with the
 * text from the "texto" extra. Both values are URL-encoded into the u and t query parameters that
 * CompartirTest reads back.
 */
package es.lanveto.csidos.cierraelpico;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Comparte en Facebook vía web: abre su página para compartir la web del
 * juego con el texto del extra "texto".
 */
public class FacebookActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facebook);

		String url = "https://www.facebook.com/sharer/sharer.php?u="
				+ Uri.encode("http://juego.example") + "&t="
				+ Uri.encode(getIntent().getStringExtra("texto"));
		WebView web = (WebView) findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps redirects and links inside this WebView.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(url);
	}
}
