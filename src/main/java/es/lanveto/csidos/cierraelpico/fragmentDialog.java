/*
 * Builds a full-screen, untitled dialog with a transparent background that shows a time and offers
 * two share buttons. The caller must set an arguments bundle holding the strings "Tiempo", shown
 * in txtTiempo, and "Total", used in the shared text. Each share button first calls isOnline, then
 * builds the text from mensajeTweet and "Total" and opens either WebActivity with a tweet-intent
 * address or FacebookActivity with the plain text. The share icons are resized according to the
 * device's screen size class.
 */
package es.lanveto.csidos.cierraelpico;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class fragmentDialog extends DialogFragment {

	private ImageView imgTwitter;
	private ImageView imgFacebook;
	
	private TextView txtTiempo;
	private TextView txtSuTiempo;
	private TextView txtPublicarEn;
	
	private Typeface miPropiaTypeFace;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Custom Font

		miPropiaTypeFace = Typeface.createFromAsset(
				getActivity().getAssets(), "fonts/secretagent.ttf");

		Dialog dialog = new Dialog(getActivity());
		// requestFeature must run before setContentView adds the content, which is why the title
		// is removed first.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.fragment_dialog);
		// The transparent background means only what the layout itself draws is visible, not the
		// default dialog panel.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
		
		txtSuTiempo = (TextView)dialog.findViewById(R.id.txtSuTiempo);
		txtSuTiempo.setTypeface(miPropiaTypeFace);
	
		txtTiempo = (TextView)dialog.findViewById(R.id.txtTiempo);
		txtTiempo.setTypeface(miPropiaTypeFace);
		// getArguments() is read here and again in both click handlers, so the bundle must exist
		// for the dialog's whole life.
		txtTiempo.setText(getArguments().getString("Tiempo"));
		
		txtPublicarEn = (TextView)dialog.findViewById(R.id.txtPublicarEn);
		txtPublicarEn.setTypeface(miPropiaTypeFace);
		
		imgTwitter = (ImageView)dialog.findViewById(R.id.imgTwitter);
		imgTwitter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ENVIAR A TWITTER VIA WEB
				if(!isOnline(getActivity().getApplicationContext()))
				{
					CustomToast miToast = new CustomToast(getActivity().getApplicationContext(),Toast.LENGTH_SHORT);
					miToast.show(getResources().getString(R.string.mensajeConexion));
				}
				else{
					// For example, with "Total" set to "12", the text is mensajeTweet, a space,
					// 12, a space and the handle.
					String texto = getResources().getString(R.string.mensajeTweet) + " " + getArguments().getString("Total") + " " + "@sample_app";
					String url = "https://twitter.com/intent/tweet?text=" + texto + "&original_referer=https://dev.twitter.com/docs/intents";
					Intent i = new Intent(getActivity(), WebActivity.class);
					i.putExtra("url", url);
					// WebActivity gets the complete address in the "url" extra and is responsible
					// for loading it.
					startActivity(i);
					getActivity().overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);
				}
			
			}
		});
		
		imgFacebook = (ImageView)dialog.findViewById(R.id.imgFacebook);
		imgFacebook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Enviar a facebook via WEB.
				if(!isOnline(getActivity().getApplicationContext()))
				{
					CustomToast miToast = new CustomToast(getActivity().getApplicationContext(),Toast.LENGTH_SHORT);
					miToast.show(getResources().getString(R.string.mensajeConexion));
				}
				else{
					
					// The same text as the tweet but without the handle, passed to
					// FacebookActivity in the "texto" extra.
					String texto = getResources().getString(R.string.mensajeTweet) + " " + getArguments().getString("Total");
					Intent i = new Intent(getActivity(), FacebookActivity.class);
					i.putExtra("texto", texto);
					startActivity(i);
					getActivity().overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);
				}
			}
		});
		

		// Obtenemos el tamaño de la pantalla para ajustar las imagenes de las share.
		
		int pantallaTamano = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		
		// Masking screenLayout keeps only the size-class bits. Each case sets both icons square in
		// raw pixels, because layout params are in pixels: small gives 48, normal 100 and large
		// 150.
		switch(pantallaTamano) 
	    {
		    case Configuration.SCREENLAYOUT_SIZE_SMALL:
		    // Cambiar las imagenes de Tama.
		    	imgFacebook.getLayoutParams().height = 48;
		    	imgFacebook.getLayoutParams().width = 48;
		    	imgTwitter.getLayoutParams().height = 48;
		    	imgTwitter.getLayoutParams().width = 48;
		        break;
		    case Configuration.SCREENLAYOUT_SIZE_NORMAL:
		    	imgFacebook.getLayoutParams().height = 100;
		    	imgFacebook.getLayoutParams().width = 100;
		    	imgTwitter.getLayoutParams().height = 100;
		    	imgTwitter.getLayoutParams().width = 100;
		        break;
		    case Configuration.SCREENLAYOUT_SIZE_LARGE:
		    	imgFacebook.getLayoutParams().height = 150;
		    	imgFacebook.getLayoutParams().width = 150;
		    	imgTwitter.getLayoutParams().height = 150;
		    	imgTwitter.getLayoutParams().width = 150;
		    	break;
		    // Extra-large screens, and any size class not listed, keep the sizes defined in the
		    // layout file.
		    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
		        break;
	    }
		
		return dialog;

	}
	
	
	public static boolean isOnline(Context context) {
	    // Same rule as UserActivity.isOnline: true only for an active network that is connected or
	    // still connecting.
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	 }
	
}
