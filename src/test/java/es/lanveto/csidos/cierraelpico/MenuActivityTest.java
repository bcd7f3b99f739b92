/*
 * Checks MenuActivity's buttons, sound toggle, reset dialog and options-menu link. Each test opens
 * a fresh menu with a user and a password in the session. Started activities are read through
 * Pruebas.siguiente, which takes them one at a time.
 */
package es.lanveto.csidos.cierraelpico;

import static es.lanveto.csidos.cierraelpico.Pruebas.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest
{
	private MenuActivity menu;
	private SharedPreferences sesion;

	@Before
	public void abrir()
	{
		// el decodificador es el del dispositivo: Robolectric reproduce cualquier sonido como un segundo de audio
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo());
		menu = Robolectric.setupActivity(MenuActivity.class);
		sesion = menu.getSharedPreferences("session", Context.MODE_PRIVATE);
		// These keys are written after the menu is created, and the reset test checks that the
		// positive answer removes both of them.
		sesion.edit().putString("usuario", "ana").putString("password", "clave").commit();
	}

	@Test
	public void losBotonesAbrenSusPantallas()
	{
		menu.findViewById(R.id.btnPlay).performClick();
		// siguiente is called right after each click, so each started activity is matched to its
		// own button.
		assertEquals(JuegoActivity.class.getName(), siguiente(menu));
		menu.findViewById(R.id.btnRankingG).performClick();
		assertEquals(RankingRegistrosActivity.class.getName(), siguiente(menu));
		menu.findViewById(R.id.btnRankingP).performClick();
		assertEquals(RankingPersonal.class.getName(), siguiente(menu));
	}

	@Test
	public void elBotonDeSonidoPausaYReanudaLaMusica()
	{
		ImageView btnSonido = (ImageView) menu.findViewById(R.id.btnSonido);
		// player is a private field read by reflection. The music must already be playing once the
		// menu is set up.
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(menu, "player")).isPlaying());
		// getCreatedFromResId tells which drawable resource the icon was built from, so the on or
		// off state is checked by resource id.
		assertEquals(R.drawable.sonidoon, shadowOf(btnSonido.getDrawable()).getCreatedFromResId());

		btnSonido.performClick();
		assertFalse(((MediaPlayer) ReflectionHelpers.getField(menu, "player")).isPlaying());
		assertEquals(R.drawable.sonidooff, shadowOf(btnSonido.getDrawable()).getCreatedFromResId());

		btnSonido.performClick();
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(menu, "player")).isPlaying());
		assertEquals(R.drawable.sonidoon, shadowOf(btnSonido.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void resetConNoGuardaElUsuarioYConSiLoBorra()
	{
		menu.findViewById(R.id.btnReset).performClick();
		// The negative button must leave the session as it was and start nothing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ana", sesion.getString("usuario", null));
		assertNull(siguiente(menu));

		menu.findViewById(R.id.btnReset).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button must remove both keys, open UserActivity and finish the menu.
		assertFalse(sesion.contains("usuario"));
		assertFalse(sesion.contains("password"));
		assertEquals(UserActivity.class.getName(), siguiente(menu));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void unEnlaceDelMenuAbreSuDireccion()
	{
		shadowOf(menu).clickMenuItem(R.id.pagWeb);
		// The pagWeb item must launch a view intent for the game's web address.
		Intent enlace = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, enlace.getAction());
		assertEquals("http://juego.example", enlace.getDataString());
	}
}
