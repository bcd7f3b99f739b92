/*
 * Main menu: plays looping background music and routes each button to its screen or action. The
 * buttons open the two rankings or the game, clear the stored session and return to the user
 * screen, or toggle the sound. The contador field records whether music is on (1) or off (0), and
 * both the toggle and onResume read it, so music only restarts if it was on. onStop stops the
 * player, so onResume builds a new one, because a stopped MediaPlayer cannot simply be started
 * again.
 */
package es.lanveto.csidos.cierraelpico;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Actividad que sirve como menú principal.
 */
public class MenuActivity extends Activity implements View.OnClickListener {
	private MediaPlayer player;
	private ImageView btnSonido;
	private ImageButton btnRankingG;
	private ImageButton btnRankingP;
	private Button btnPlay;
	private ImageButton btnReset;
	/**
	 * 1 when music is on and 0 when muted; it starts at 1 because onCreate starts playback.
	 */
	private int contador = 1;
	private Typeface miPropiaTypeFace;
	/**
	 * Index 0 is the muted icon and index 1 the sound-on icon, as the toggle uses them.
	 */
	private ArrayList<Integer> imagenes = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		miPropiaTypeFace = Typeface.createFromAsset(getAssets(),"fonts/komika_dos.ttf");
		imagenes.add(R.drawable.sonidooff);
		imagenes.add(R.drawable.sonidoon);
		player = MediaPlayer.create(this, R.raw.sonidofondo);
		player.setLooping(true); // Establecemos que se repita en bucle
		player.start(); // Empezamos a reproducir
		btnSonido = (ImageView) findViewById(R.id.btnSonido);
		btnSonido.setOnClickListener(this);
		btnRankingG = (ImageButton) findViewById(R.id.btnRankingG);
		btnRankingG.setOnClickListener(this);
		btnRankingP = (ImageButton) findViewById(R.id.btnRankingP);
		btnRankingP.setOnClickListener(this);
		btnPlay = (Button) findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(this);
		btnPlay.setTypeface(miPropiaTypeFace);
		btnReset = (ImageButton) findViewById(R.id.btnReset);
		btnReset.setOnClickListener(this);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	/*Se redirige a nuestra página web, twitter o facebook.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch(item.getItemId()){
	    
	    case R.id.facebook:
	    	 try {
		    	 // If no installed app handles this link, startActivity throws and the web address
		    	 // is opened instead.
		    	 visitarURL("fb://profile/000000000000000");
	    	 }catch (Exception e) {
	    		 visitarURL("https://www.facebook.com/exampleapp");
			}	    	
	    	break;
	    case R.id.twitter:
	    	visitarURL("http://www.twitter.com/exampleapp");
	    	break;
	    	
	    case R.id.pagWeb:
	    	visitarURL("http://juego.example");
	    	break;
	    
	    	default:
				return super.onOptionsItemSelected(item);
	    }
	       
	    return true;
	}
	
    public void visitarURL(String url) {
        Intent browserIntent= new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
	    
	}
    
    

	@Override
	protected void onStop() {
		player.stop(); // Paramos de reproducir la música
		super.onStop();
	}

	@Override
	protected void onResume() {
		// Right after onCreate the player is already playing, so nothing is rebuilt; after onStop
		// it is stopped and gets replaced.
		if (contador == 1) {
			if (!player.isPlaying()) {
				player.release();
				player = MediaPlayer.create(this, R.raw.sonidofondo);
				player.setLooping(true); // Establecemos que se repita en bucle
				player.start(); // Empezamos a reproducir
			}
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRankingG:
			Intent intentRanking = new Intent(this,
					RankingRegistrosActivity.class);
			startActivity(intentRanking);
			overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);
			break;
			
		case R.id.btnRankingP:
			Intent intentPersonal = new Intent(this,
					RankingPersonal.class);
			startActivity(intentPersonal);
			overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);
			break;
			
		case R.id.btnReset:
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setMessage(getText(R.string.alertaBorrar))
			           .setCancelable(false)
			           .setPositiveButton(getText(R.string.si), new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			            	   // Removing these keys logs the user out; JuegoActivity reads
			            	   // "usuario" from this same file as the nick it sends.
			            	   SharedPreferences preferencias = getSharedPreferences("session", Context.MODE_PRIVATE);
			            	   SharedPreferences.Editor editor = preferencias.edit();
			            	   editor.remove("usuario");
			            	   editor.remove("password");
			            	   editor.commit();
			           			Intent intentUsuario = new Intent(MenuActivity.this,
			           					UserActivity.class);
			           			startActivity(intentUsuario);
			           			overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);
			           			// Finishing the menu keeps the back button from returning to it
			           			// after the reset.
			           			finish();
			               }
			           })
			           .setNegativeButton(getText(R.string.no), new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			                    dialog.cancel();
			               }
			           });
			    AlertDialog alert = builder.create();
			    alert.show();
			break;
			
		case R.id.btnSonido:
			// Turning sound on builds a new player rather than resuming the paused one; if the
			// player is still playing, the icon and contador stay unchanged.
			if (contador == 0) {
				if (!player.isPlaying()) {
					player.release();
					player = MediaPlayer.create(this, R.raw.sonidofondo);
					player.setLooping(true); // Establecemos que se repita en
												// bucle
					player.start(); // Empezamos a reproducir
					btnSonido.setImageResource(imagenes.get(1));
					contador = 1;
				}
			} else if (contador == 1) {
				// Muting only pauses, and onResume leaves the music off while contador is 0.
				player.pause();
				btnSonido.setImageResource(imagenes.get(0));
				contador = 0;
			}
			break;

		case R.id.btnPlay:
			Intent intentJuego = new Intent(this,
					JuegoActivity.class);
			startActivity(intentJuego);
			overridePendingTransition(R.anim.zoom_forward_in,
					R.anim.zoom_forward_out);
			break;
		}

	}
	
	@Override
     public void onBackPressed() {
          super.onBackPressed();
          overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);
    }
}
