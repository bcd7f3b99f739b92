/*
 * Builds one page of a five-page slide sequence. The static factory stores the page index in the
 * fragment's arguments and loads a shared font; onCreate reads the index back, and onCreateView
 * inflates the matching layout and applies the font. The last page has a start button that marks
 * the tutorial as seen in the "session" preferences, opens UserActivity and closes the hosting
 * activity. create must run before any view is built, because the static font is only assigned
 * there.
 */
package es.lanveto.csidos.cierraelpico;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class ScreenSlidePageFragment extends Fragment
{
	public static final String ARG_PAGE = "page";
	/**
	 * Static, so every page shares one font; it stays null until create has run in this process,
	 * and setTypeface then receives null.
	 */
	private static Typeface miPropiaTypeFace;
    private int mPageNumber;
    private SharedPreferences preferencias;

    /**
     * Devuelve un objeto Fragmento parametrizado con la página
     * 
     * @param pageNumber
     * @param c
     *            Contexto de la aplicación
     * @return Un objeto Fragmento
     */
    public static ScreenSlidePageFragment create(int pageNumber, Context c)
    {

        miPropiaTypeFace = Typeface.createFromAsset(c.getAssets(),
                "fonts/komika_uno.ttf");
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        // Kept in the arguments Bundle rather than only in a field, so the index survives when the
        // framework recreates the fragment; onCreate reads it back from there.
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mPageNumber = getArguments().getInt(ARG_PAGE);
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater,
    		ViewGroup container,
    		Bundle savedInstanceState)
    {
        // Inflate the layout containing a title and body text.
        ViewGroup rootView = null;

        // cada slide corresponde a una página.
        switch (mPageNumber)
        {
            case 0:
                rootView = (ViewGroup) inflater
                        .inflate(R.layout.fragment_1, container, false);

                TextView texto = (TextView) rootView
                        .findViewById(R.id.texto0);
                texto.setTypeface(miPropiaTypeFace);
                break;
            case 1:
                rootView = (ViewGroup) inflater
                        .inflate(R.layout.fragment_2, container, false);

                TextView texto2 = (TextView) rootView
                        .findViewById(R.id.texto1);
                texto2.setTypeface(miPropiaTypeFace);
                break;
            case 2:
                rootView = (ViewGroup) inflater
                        .inflate(R.layout.fragment_3, container, false);
                TextView texto3 = (TextView) rootView
                        .findViewById(R.id.texto2);
                texto3.setTypeface(miPropiaTypeFace);
                break;
            case 3:
                rootView = (ViewGroup) inflater
                        .inflate(R.layout.fragment_4, container, false);
                TextView texto4 = (TextView) rootView
                        .findViewById(R.id.texto3);
                texto4.setTypeface(miPropiaTypeFace);
                break;
            case 4:
                rootView = (ViewGroup) inflater
                        .inflate(R.layout.fragment_5, container, false);
                TextView texto5 = (TextView) rootView
                        .findViewById(R.id.texto4);
                texto5.setTypeface(miPropiaTypeFace);

                Button botonStart = (Button) rootView
                        .findViewById(R.id.botonStart);
                botonStart.setTypeface(miPropiaTypeFace);

                botonStart.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The preferences are fetched at click time through getActivity(), so the
                        // fragment must still be attached when the button is pressed.
                        preferencias = getActivity()
                                .getSharedPreferences(
                                        "session",
                                        Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferencias.edit();

                        // SplashActivity only checks contains("tutorial"), so the presence of the
                        // key, not the value "tuto", skips the tutorial on later launches.
                        editor.putString("tutorial", "tuto");
                        // commit writes synchronously, so the flag is saved before the activity
                        // finishes below.
                        editor.commit();

                        Intent i = new Intent(getActivity(),
                                UserActivity.class);
                        startActivity(i);
                        // Called after startActivity so that the zoom animation applies to this
                        // launch.
                        getActivity()
                                .overridePendingTransition(
                                        R.anim.zoom_forward_in,
                                        R.anim.zoom_forward_out);

                        // Finishing the host removes the tutorial from the back stack, so Back
                        // from UserActivity does not return to it.
                        getActivity().finish();
                    }
                });
                break;
        }

        return rootView;

    }

    /**
     * Devuelve el número de página del Fragmento
     * 
     * @return número de pag
     */
    public int getPageNumber()
    {
        // Holds the index read in onCreate; before onCreate runs it is still 0.
        return mPageNumber;
    }
}
