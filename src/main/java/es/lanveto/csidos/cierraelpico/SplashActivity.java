package es.lanveto.csidos.cierraelpico;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;

/**
 * Splash screen con animación
 */
public class SplashActivity extends Activity
{
	// Declaración de la Duración del Splash
	private final int SPLASH_DISPLAY_LENGTH = 1000;

	private Thread splashTread;
	private SharedPreferences preferencias;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		// Created on the UI thread, so the delayed Runnable runs there after SPLASH_DISPLAY_LENGTH
		// (1000 ms) and may start activities.
		Handler handler = new Handler();
		
		// Ejecutamos el handler con la duración especificada
		handler.postDelayed(new Runnable() {

					@Override
					@SuppressLint("NewApi")
					public void run()
					{
						// Cerramos la Activity actual
						finish();

						// The presence of the "tutorial" key, written by the last tutorial page,
						// decides whether the tutorial or the user screen opens.
						preferencias = getSharedPreferences("session",
								Context.MODE_PRIVATE);
						preferencias.edit();

						/**
						 * Clase Intent, construyendo el mensaje. Cargamos el
						 * Activity que se tiene que cargar después de se ejecute
						 * el splash screen
						 */
						Intent intent;
						// SI TUTORIAL NO SE HA APLICADO, LANZAR TUTORIAL
						if (!preferencias.contains("tutorial"))
						{
							intent = new Intent(SplashActivity.this,
									ScreenSlideActivity.class);
						}
						else
						{
							// SINO, CARGAR LA PANTALLA DE USUARIOS
							intent = new Intent(SplashActivity.this,
									UserActivity.class);
						}
						// finish() was already called, so Back from the next screen does not
						// return to the splash.
						startActivity(intent);
						overridePendingTransition(R.anim.fadein,
								R.anim.fadeout);
					}
				}, SPLASH_DISPLAY_LENGTH);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.splash, menu);
		return true;
	}
}
