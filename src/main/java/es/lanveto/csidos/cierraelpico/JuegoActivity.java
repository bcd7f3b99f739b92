/*
 * Runs one round of the game: pressing the button starts a clock that ticks in tenths of a second
 * and starts counting accelerometer shakes. Releasing the button stops both, shows the result in a
 * dialog, posts the time and shake count to a web service in the background, and saves them in the
 * local database. The clock counters (hour, minutes, second, mCount) are advanced only on the UI
 * thread by the generate Runnable, which the Timer thread posts there. The dialogo field doubles
 * as a flag: it is null while a round is running, and onStop ends the activity only in that case.
 */
package es.lanveto.csidos.cierraelpico;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Actividad en la que el usuario puede jugar.
 */
public class JuegoActivity extends Activity implements SensorEventListener {

	private Sensor mAccelerometer;
	private TextView txtContador;
	public TextView txtReloj;
	private SensorManager mSensorManager;
	private long contador = 0;
	private float mLastX;
	private float mLastY;
	private float mLastZ;
	private boolean mInitialized;
	/**
	 * Minimum change in acceleration between two readings for an axis to count as movement;
	 * smaller X and Y deltas are set to zero before they are compared.
	 */
	private final float NOISE = (float) 22.0;
	private Button btnBoton;
	private String crono;
	/**
	 * player1 loops the waiting sound, is built in onResume and released in onStop; player2 plays
	 * once each time a round starts.
	 */
	private MediaPlayer player1, player2;
	private AnimationDrawable savingAnimation;
	private EventsSQLiteAdapter databaseAdapter;
	/**
	 * Set to a new dialog when a round ends and reset to null when one starts, which is how onStop
	 * tells the two states apart.
	 */
	private fragmentDialog dialogo;
	private SharedPreferences pref;
	/**
	 * A new Timer is created for each press because a cancelled Timer cannot be scheduled again.
	 */
	Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_juego);
		
		// MenuActivity clears keys in this same preferences file; the stored "usuario" value is
		// sent as the nick.
		pref = getSharedPreferences("session", Context.MODE_PRIVATE); 
		/*Se crea una tipografía en base al archivo "secretagent.ttf" de la carpeta "assets",
		* para poder usarla en los textview.
		*/
		Typeface miPropiaTypeFace = Typeface.createFromAsset(getAssets(),"fonts/secretagent.ttf"); 

		//Inicializamos todos los objetos.
		player2 = MediaPlayer.create(this, R.raw.silencio);
		mInitialized = false;
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mAccelerometer = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		txtContador = (TextView) findViewById(R.id.txtContador);
		txtContador.setTypeface(miPropiaTypeFace);
		txtContador.setText(String.valueOf(contador));
		txtReloj = (TextView) findViewById(R.id.txtReloj);
		txtReloj.setTypeface(miPropiaTypeFace);
		btnBoton = (Button) findViewById(R.id.btnBoton);
		btnBoton.setBackgroundResource(R.drawable.animacion);
		// The background must be read again after setBackgroundResource because a new drawable
		// replaces it; soltarImagen repeats these steps when a round ends.
		savingAnimation = (AnimationDrawable) btnBoton.getBackground();
		savingAnimation.start();
		
		/*Se crea un Touchlistener para el botón.
		 * Cuando se pulse el botón, empezará el cronómetro. 
		 * Cuando se suelte, se parará y mostrará otras opciones.
		 * */
		btnBoton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					JuegoActivity.this.pulsarImagen();
					break;
				case MotionEvent.ACTION_UP:
					JuegoActivity.this.soltarImagen();
					break;
				case MotionEvent.ACTION_CANCEL:
					// Parada la actividad con el botón pulsado, onStop ya paró el reloj y el sensor.
					if (!JuegoActivity.this.isFinishing()) {
						JuegoActivity.this.soltarImagen();
					}
					break;
				}
				// Returning false leaves the touch unconsumed, so the button's own touch handling
				// still runs.
				return false;
			}
		});
	}
	
	
	/**
	 * Método para registrar una marca en el dispositivo.
	 * 
	 * @param tiempoU, tiempo en el que se ha completado la práctica en milisegundos.
	 * @param movimientoU, movimientos extra que se han realizado en la práctica.
	 */
	protected void registrarMarca(String tiempoU,String movimientoU) {
		Datos d;
		databaseAdapter = new EventsSQLiteAdapter(this.getApplicationContext());
		databaseAdapter.open();
		Calendar calendario = new GregorianCalendar();
		int dia = calendario.get(Calendar.DAY_OF_MONTH);
		int mes = calendario.get(Calendar.MONTH);
		// Calendar.MONTH is zero-based, so January becomes 1. Fields are not zero-padded, so 9
		// hours, 7 minutes and 4 seconds is stored as 9:7:4.
		mes = mes + 1;
		int anyo = calendario.get(Calendar.YEAR);
		int hora = calendario.get(Calendar.HOUR_OF_DAY);
		int minuto = calendario.get(Calendar.MINUTE);
		int segundo = calendario.get(Calendar.SECOND);
		String fecha = anyo + "-" + mes + "-" + dia;
		String hora2 = hora + ":" + minuto + ":" + segundo;
		// Both strings must be plain integers or parsing throws; the callers pass the millisecond
		// total and the shake counter text.
		d = new Datos(fecha,hora2,Long.parseLong(tiempoU),Integer.parseInt(movimientoU));
		databaseAdapter.open();
		databaseAdapter.crearDato(d);
		databaseAdapter.close();
		databaseAdapter.close();
	}

	/*Runnable para poner el contador en el textview.
	 */
	private Runnable generate = new Runnable() {
		@Override
		public void run() {
			// The counters start at 0 and are only incremented here or reset to 0, so every check
			// passes and the text always has four parts. pasarAMilisegundos and mostrarTiempo both
			// depend on that four-part form.
			String tiempo = "";
			if(hour >= 0){
				tiempo += hour + ":";
			}
			if(minutes >= 0){
				tiempo += minutes + ":";
			}
			if(second >= 0){
				tiempo += second + ":";
			}
			tiempo +=mCount;
			txtReloj.setText(tiempo);
			// The value is shown before it is incremented, so ten ticks of 100 ms make one second.
			// For example, 0:0:0:9 is followed by 0:0:1:0.
			mCount++;
			if (mCount == 10) {
				mCount = 0;
				second++;
			}
			if (second == 60) {
				second = 0;
				minutes++;
			}
			if (minutes == 60) {
				minutes = 0;
				hour++;
			}
		}
	};

	/**
	 * Método al que llama el runnable.
	 */
	private void timerMethod() {
		// TimerTask runs on the Timer's background thread, so the update is posted to the UI
		// thread, where the TextView may be changed.
		this.runOnUiThread(generate);
	}

	long hour = 0;
	long minutes = 0;
	long second = 0;
	long millis = 0;
	int mCount = 0;

	
	/**
	 * Asyntask para enviar marcas por post al servidor en segundo plano.
	 */
	private class MyAsyncTask2 extends AsyncTask<String, Integer, HttpResponse> {

		ProgressDialog myPd_ring = null;

		@Override
		protected void onPreExecute() {

			myPd_ring = new ProgressDialog(JuegoActivity.this);
			myPd_ring.setIndeterminate(true);
			// show creates and displays a new dialog, which replaces the reference and is the one
			// that receives the cancel listener below.
			myPd_ring = ProgressDialog.show(JuegoActivity.this,
					"Please wait", "Loading please wait..");

			myPd_ring.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					MyAsyncTask2.this.cancel(true);
				}
			});

		}

		@Override
		protected HttpResponse doInBackground(String... params) {

			// Expects the nick, the time in milliseconds and the extra moves, in that order, as
			// enviarMarca passes them.
			return postData(params[0], params[1],params[2]);
		}

		@Override
		protected void onPostExecute(HttpResponse result) {

			if (myPd_ring.isShowing()) {
				myPd_ring.dismiss();
			}
			try {
				// postData returns null when sending failed, so result.getEntity() throws and the
				// failure message is shown. Any response whose body can be read counts as success;
				// the body itself is not checked.
				EntityUtils.toString(result.getEntity());
				CustomToast miToast = new CustomToast(
						JuegoActivity.this.getApplicationContext(), Toast.LENGTH_SHORT);
				miToast.show(getResources().getString(R.string.mensajeMarca));
			} catch (Exception e) {
				CustomToast miToast = new CustomToast(
						JuegoActivity.this.getApplicationContext(), Toast.LENGTH_SHORT);
				miToast.show(getResources().getString(R.string.mensajeMarcaNot));
			}	
		}

		/**
		 * Método para enviar marcas por post al servidor.
		 * 
		 * @param nick
		 * @param tiempo
		 * @param puntosextras
		 * @return respuesta del servidor, o null si no se ha podido enviar.
		 */
		public HttpResponse postData(String nick, String tiempo,
				String puntosextras) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"http://juego.example/webservice/insertarMarcas.php");
			HttpResponse response = null;
			Calendar cal = new GregorianCalendar();
			try {
				// The record travels as one JSON string in the "marcas" form field, with the nick
				// as a separate field; the date and time come from the device clock at send time.
				JSONObject json = new JSONObject();
				json.put("tiempo", Long.parseLong(tiempo));
				json.put("puntosExtra", Long.parseLong(puntosextras));
				json.put("fecha", new java.sql.Date(cal.getTimeInMillis()));
				json.put("hora", new java.sql.Time(cal.getTimeInMillis()));
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("nick", nick));
				nameValuePairs.add(new BasicNameValuePair("marcas", json
						.toString()));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = httpclient.execute(httppost);
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Null whenever one of the exceptions above was caught.
			return response;
		}
	}
	
	/**
	 * Método para que pasado el tiempo con el formato 0:0:0:0, obtengamos un
	 * mensaje con el formato: 0h 0m 0s 0ms.
	 * 
	 * @param reloj
	 * @return
	 */
	protected String mostrarTiempo(String reloj) {
		// Parts equal to zero are left out, and tenths are scaled to milliseconds. For example,
		// 0:1:5:3 gives " 1m 5s 300ms", with a leading space when hours are zero, and 0:0:0:0
		// gives an empty string.
		String tiempo = "";
		String[] partes = reloj.split(":");
		int horas = Integer.parseInt(partes[0]);
		if (horas > 0) tiempo = horas + "h";
		int minutos = Integer.parseInt(partes[1]);
		if (minutos > 0) tiempo = tiempo + " " + minutos + "m";
		int segundos = Integer.parseInt(partes[2]);
		if (segundos > 0) tiempo += " " + segundos + "s";
		int milisegundos = Integer.parseInt(partes[3]) * 100;
		if (milisegundos > 0) tiempo += " " + milisegundos + "ms";
		return tiempo;
	}


	/**
	 * Función para transformar el tiempo en milisegundos.
	 * 
	 * @param reloj
	 * @return
	 */
	protected long pasarAMilisegundos(String reloj) {
		String[] partes = reloj.split(":");
		int horas = Integer.parseInt(partes[0]);
		int minutos = Integer.parseInt(partes[1]);
		int segundos = Integer.parseInt(partes[2]);
		int milisegundos = Integer.parseInt(partes[3]) * 100;
		// For example, 0:1:5:3 gives 60000 + 5000 + 300 = 65300 ms; the sum is computed as an int
		// before it is widened to long.
		int total = horas * 3600000 + minutos * 60000 + segundos * 1000
				+ milisegundos;
		return total;
	}

	/**
	 * Método para desconectar el sensor de movimientos.
	 */
	protected void unRegisterSensorListener() {
		mSensorManager.unregisterListener(this);
	}

	private void registerSensorListener() {
		// The count is cleared before listening starts, so each round counts shakes from zero.
		contador = 0;
		txtContador.setText(String.valueOf(contador));
		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.inicio, menu);
		return true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// The first reading only sets the baseline and counts nothing. mInitialized is never
		// reset, so a later round compares against the last reading of the previous one.
		if (!mInitialized) {
			mLastX = x;
			mLastY = y;
			mLastZ = z;
			mInitialized = true;
		} else {
			float deltaX = Math.abs(mLastX - x);
			float deltaY = Math.abs(mLastY - y);
			@SuppressWarnings("unused")
			float deltaZ = Math.abs(mLastZ - z);
			if (deltaX < NOISE)
				deltaX = (float) 0.0;
			if (deltaY < NOISE)
				deltaY = (float) 0.0;
			mLastX = x;
			mLastY = y;
			mLastZ = z;
			// A reading counts as one shake only when the filtered X change exceeds the filtered Y
			// change. For example, deltaX 30 and deltaY 10 become 30 and 0 and count, while deltaX
			// 15 becomes 0 and can never count.
			if (deltaX > deltaY) {
				contador = contador + 1;
				txtContador.setText(String.valueOf(contador));
			}
		}

	}

	@Override
	protected void onStop() {
		// Releases the player created in onResume; the next onResume builds a new one.
		player1.stop();
		player1.release();
		// With no result dialog (a round in progress, or none played yet), leaving the screen
		// stops the clock and the sensor and closes the activity. After a round the activity is
		// kept, so the dialog survives.
		if (dialogo == null) {
			if (timer != null) {
				timer.cancel();
			}
			unRegisterSensorListener();
			finish();
		}

		super.onStop();
	}

	@Override
	protected void onResume() {
		player1 = MediaPlayer.create(this, R.raw.silbido);
		player1.setLooping(true);
		player1.start();
		super.onResume();
	}
	
	@Override
     public void onBackPressed() {
          super.onBackPressed();
          overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);
    }

	/*Comprobamos que se puede hacer una conexión a internet.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A connection that is still being set up counts as online.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
	/**
	 * 
	 * @param valor tiempo en milisegundos.
	 * @return tiempo que se mostrará en la interfaz.
	 */
	public String getTiempoFormateado(Long valor)
	{

        // Only whole seconds are kept. For example, 3725400 ms gives 1 hour, a remainder of 125400
        // gives 2 minutes, and a remainder of 5400 gives 5 seconds, so the result is "1h 2m 5s".
        // Zero parts are dropped, so anything under 1000 ms gives an empty string.
        long hora = valor/3600000;
        long restohora = valor%3600000;
        long minuto = restohora/60000;
        long restosegundotiempo=restohora%60000;
        long segundo = restosegundotiempo/1000;

        String horaS = String.valueOf(hora);
        String minutoS = String.valueOf(minuto);
        String segundoS = String.valueOf(segundo);
        String tiempo = "";

        if(!horaS.equals("0"))
        {
        	tiempo = horaS + "h"; 	
        }
        if(!minutoS.equals("0"))
        {
            tiempo = tiempo + " " + minutoS + "m";
        }
        if(!segundoS.equals("0"))
        {
        	tiempo = tiempo + " " + segundoS + "s";
        }		
        return tiempo;
	}
	
	/*Ponemos el cronómetro en marcha y empezamos una partida.
	 */
	private void pulsarImagen() {
		savingAnimation.stop();
		btnBoton.setBackgroundResource(R.drawable.child_pressed);
		// The waiting sound pauses for the whole round; soltarImagen starts it again.
		player1.pause();
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				JuegoActivity.this.timerMethod();
			}
		}, 1, 100);
		registerSensorListener();
		player2.start();
		// Marks a round as in progress for onStop.
		dialogo = null;
	}
	
	/*Una vez que se suelta la imagen el cronómetro para, se envía al servidor el tiempo y se significan los puntos extra realizados.
	 */
	private void soltarImagen() {
		timer.cancel();
		timer.purge();
		// Resets the shared counters so the next round starts at zero. The label still shows the
		// final time, which is read below.
		hour = 0;
		minutes = 0;
		second = 0;
		millis = 0;
		mCount = 0;
		dialogo = new fragmentDialog();
		Bundle b = new Bundle();
		// Both values are parsed from the displayed text, so this must happen before txtReloj is
		// reset to 0:0:0:0 further down.
		long milisegundos = pasarAMilisegundos(txtReloj.getText()
				.toString());
		String tiempo = mostrarTiempo(txtReloj.getText()
				.toString());
		b.putString("Tiempo",tiempo + " (" + txtContador.getText().toString() + ")");
		// The total adds one second per counted shake. For example, 65300 ms with 3 shakes gives
		// 68300 ms, shown as " 1m 8s".
		b.putString("Total", getTiempoFormateado(milisegundos + (Long.parseLong(txtContador.getText().toString()) * 1000)));
		dialogo.setArguments(b);
		dialogo.show(getFragmentManager(), "");
		unRegisterSensorListener();
		// The same time and count go to the server and to the local database independently; only
		// the server send depends on connectivity.
		enviarMarca(String.valueOf(milisegundos),
				txtContador.getText().toString());
		registrarMarca(String.valueOf(milisegundos),txtContador.getText().toString());
		crono = "0:0:0:0";
		txtReloj.setText(crono);
		txtContador.setText("0");
		player1.start();
		btnBoton.setBackgroundResource(R.drawable.animacion);
		savingAnimation = (AnimationDrawable) btnBoton.getBackground();
		savingAnimation.start();
	}
	
	/*Enviamos la marca al servidor.
	 */
	protected void enviarMarca(String tiempo, String marca) {
		// When offline, only a message is shown and nothing is kept for a later send;
		// registrarMarca still saves the local record.
		if (!isOnline(this.getApplicationContext())) {
			CustomToast miToast = new CustomToast(
					this.getApplicationContext(), Toast.LENGTH_SHORT);
			miToast.show(getResources().getString(
					R.string.mensajeConexion));
		} else {
			// La respuesta se comprueba en onPostExecute, sin parar la interfaz.
			new MyAsyncTask2().execute(
						pref.getString("usuario",""),tiempo,
						marca);
		}
	}

}
