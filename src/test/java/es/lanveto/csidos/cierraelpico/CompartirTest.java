/*
 * Checks that the result dialog's share buttons start the two web activities with the mark's text.
 * The dialog gets its Tiempo and Total arguments directly and is shown on a bare activity. Each
 * button's started intent is then run as a real activity so the URL its WebView loaded can be
 * read.
 */
package es.lanveto.csidos.cierraelpico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * El diálogo del resultado comparte la marca en Twitter y Facebook a través de sus páginas web.
 */
@RunWith(RobolectricTestRunner.class)
public class CompartirTest
{
	/**
	 * Fails unless the intent targets the given class, then builds that activity from the intent
	 * and returns the last URL its web view loaded.
	 */
	private String urlCargada(Class<? extends Activity> clase, Intent intent)
	{
		assertEquals(clase.getName(), intent.getComponent().getClassName());
		Activity web = Robolectric.buildActivity(clase, intent).setup().get();
		return shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl();
	}

	@Test
	public void losBotonesDelDialogoCompartenLaMarca()
	{
		Activity juego = Robolectric.setupActivity(Activity.class);
		fragmentDialog dialogo = new fragmentDialog();
		Bundle b = new Bundle();
		b.putString("Tiempo", "1s 200ms (2)");
		b.putString("Total", " 3s");
		dialogo.setArguments(b);
		dialogo.show(juego.getFragmentManager(), "");
		// Idling the main looper lets the pending fragment transaction run, so getDialog is set.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog ventana = dialogo.getDialog();
		// Total starts with a space, so the expected text has two spaces before 3s.
		String texto = juego.getString(R.string.mensajeTweet) + "  3s";

		ventana.findViewById(R.id.imgTwitter).performClick();
		String tweet = urlCargada(WebActivity.class, shadowOf(juego).getNextStartedActivity());
		assertTrue(tweet, tweet.startsWith("https://twitter.com/intent/tweet?text=" + texto + " @sample_app"));

		ventana.findViewById(R.id.imgFacebook).performClick();
		String facebook = urlCargada(FacebookActivity.class, shadowOf(juego).getNextStartedActivity());
		assertEquals(texto, Uri.parse(facebook).getQueryParameter("t"));
		assertEquals("http://juego.example", Uri.parse(facebook).getQueryParameter("u"));
	}
}
